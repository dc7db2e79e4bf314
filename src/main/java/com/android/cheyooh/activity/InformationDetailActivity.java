/*
 * Shows one news article. The article id from the launching intent drives a background detail
 * request, and on success the detail's web URL is loaded into a WebView with a toolbar for
 * commenting, favoriting and sharing. Network results arrive through onTaskRunSuccessful and
 * onTaskRunError, told apart by task tag: 0 for the detail and 1 for a posted comment. Posting a
 * comment and favoriting need a logged-in user; otherwise a login screen opens, and
 * onActivityResult repeats the action when login succeeds. The comment count label lives in
 * mCommentCount and is handed back to the caller on exit when the page was opened from a list.
 */
package com.android.cheyooh.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatHelper;

import com.android.cheyooh.Models.InfoDetailData;
import com.android.cheyooh.Models.UserInfo;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.database.ReadNewsDatabase;
import com.android.cheyooh.listener.EditTextWatcher;
import com.android.cheyooh.network.engine.BaseNetEngine;
import com.android.cheyooh.network.engine.InfoDetailNetEngine;
import com.android.cheyooh.network.engine.PublishComment;
import com.android.cheyooh.network.resultdata.InfoDetailResultData;
import com.android.cheyooh.network.resultdata.PublishCommentResultData;
import com.android.cheyooh.network.task.NetTask;
import com.android.cheyooh.util.ActivityUtil;
import com.android.cheyooh.util.CommentSizeUtils;
import com.android.cheyooh.util.LogUtil;
import com.android.cheyooh.view.CommentEditText;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;

/**
 * 文章详情页面
 */
public class InformationDetailActivity extends Activity implements NetTask.NetTaskListener, View.OnClickListener {
    private static final String TAG = "InformationDetailActivity";

    /**
     * Extra key under which the comment count label is exchanged with the comment list screen.
     */
    public static final String COMMONTS_SIZE = "size";

    /**
     * Origin markers set in getData; only FROM_INFO_LISE makes finishWithData return a result.
     */
    private static final int FROM_INFO_LISE = 1;

    private static final int FROM_CENTER = 2;

    /**
     * Request codes that onActivityResult uses to tell which action resumes after login, or that
     * the comment list has closed.
     */
    private static final int REQUEST_CODE_LOGIN = 102;

    private static final int REQUEST_CODE_LIST = 103;

    private static final int REQUEST_FAVORITE_LOGIN = 104;

    private NetTask mNetTask;

    private View mWaitView;

    private View mToolbar;

    private WebView mWebview;

    private RelativeLayout mEditLayout;

    private RelativeLayout mShareLayout;

    private CommentEditText mCommentEt;

    TextView mEditCommentBt;

    TextView mCommentCountTv;

    private ImageView mShareIv;

    private ImageView mFavorIv;

    /**
     * Display label for the comment count. It starts from the intent extra and is replaced after
     * the detail loads, after a post succeeds and after the comment list returns.
     */
    private String mCommentCount = "";

    private String mInfoId;

    /**
     * Set in onTaskRunSuccessful when the detail request succeeds; showContent and sharing read
     * it.
     */
    private InfoDetailData mDetail;

    private TextView mSendTV;

    /**
     * Task for posting a comment, run with tag 1.
     */
    private NetTask mPushCommentNetTask;

    /**
     * Overlay view attached straight to the window manager in initViews, kept invisible there and
     * removed in onDestroy.
     */
    private View mScoreView;

    private WindowManager mWindowManager;

    /**
     * Favorite state as reported by the loaded detail, flipped after each successful
     * FavoriteOperate.
     */
    private boolean mIsFavorite = false;

    private int mFromWhere;

    /**
     * List position from the launching intent; finishWithData uses it as the result code.
     */
    private int mInfoModelPos;

    /**
     * Handler used to delay switching the bottom bar until the keyboard has closed.
     */
    private static Handler myHander = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window feature cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.information_detail_layout);

        // getData runs first so that initTitle can show the intent's comment count and the detail
        // request has mInfoId.
        getData();
        initViews();

        getInformationDetail();
    }

    /**
     * Switches the bottom bar between the comment editor and the share bar and shows or hides the
     * soft keyboard to match. Showing takes effect at once; hiding waits 100 ms, so the share bar
     * appears after the keyboard has gone.
     */
    private void showEditLayout(boolean isShow) {
        LogUtil.e(TAG, "visiable " + isShow);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isShow) {
            mShareLayout.setVisibility(View.GONE);
            mEditLayout.setVisibility(View.VISIBLE);
            // Focus goes to the editor before showSoftInput, which opens the keyboard for a
            // focused view.
            mCommentEt.requestFocus();
            LogUtil.e(TAG, "imm.isActive() " + imm.isActive());
            imm.showSoftInput(mCommentEt, 0);
        } else {
            LogUtil.e(TAG, "imm.isActive() " + imm.isActive());
            imm.hideSoftInputFromWindow(mCommentEt.getWindowToken(), 0);

            // 等输入法收起后再切换回分享栏
            myHander.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mEditLayout.setVisibility(View.GONE);
                    mShareLayout.setVisibility(View.VISIBLE);
                }
            }, 100);
        }
    }

    private void initViews() {
        initTitle();

        mEditLayout = (RelativeLayout) findViewById(R.id.rl_edit);
        mShareLayout = (RelativeLayout) findViewById(R.id.rl_share);

        mEditCommentBt = (TextView) findViewById(R.id.info_detail_comment_tv);
        mEditCommentBt.setOnClickListener(this);

        View parent = findViewById(R.id.ll_comment);
        parent.setOnClickListener(this);

        mWebview = (WebView) findViewById(R.id.info_detail_webview);
        mWebview.getSettings().setJavaScriptEnabled(true);

        mToolbar = findViewById(R.id.info_detail_toolbar);
        mShareIv = (ImageView) findViewById(R.id.info_detail_share);
        mFavorIv = (ImageView) findViewById(R.id.info_detail_favor);

        mCommentEt = (CommentEditText) findViewById(R.id.info_detail_comment);
        // When the editor reports that the keyboard was dismissed, the bar collapses back to
        // sharing, but only while the input method is active.
        mCommentEt.setInputMethodHideListener(new CommentEditText.InputMethodHideListener() {

            @Override
            public void hideInputMethod() {
                InputMethodManager imm = (InputMethodManager) InformationDetailActivity.this
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    showEditLayout(false);
                }
            }
        });

        // Focus drives the bar state: gaining focus on the editor opens the edit layout, and
        // losing it closes the layout.
        mCommentEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                showEditLayout(hasFocus);
            }
        });

        mSendTV = (TextView) findViewById(R.id.info_comment_send);
        mSendTV.setOnClickListener(this);

        mCommentEt.addTextChangedListener(new EditTextWatcher(this, mCommentEt, mSendTV));
        mWaitView = findViewById(R.id.wait_view_layout);
        mShareIv.setOnClickListener(this);
        mFavorIv.setOnClickListener(this);

        mWebview.setWebViewClient(new MyWebViewClient());

        // The score overlay is inflated without a parent and added to the window manager as a
        // separate window.
        mScoreView = getLayoutInflater().inflate(R.layout.add_score, null);
        mScoreView.setVisibility(View.INVISIBLE);

        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        // 设置window flags
        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        wmParams.gravity = Gravity.CENTER_VERTICAL;
        // 设置悬浮窗口长宽数据
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mWindowManager.addView(mScoreView, wmParams);

        // Starts in the share-bar state; the layout switch lands after the 100 ms delay.
        showEditLayout(false);
        // Downloads started from the page are passed to ActivityUtil.downloadApk with their URL.
        mWebview.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                    String mimetype, long contentLength) {
                ActivityUtil.downloadApk(InformationDetailActivity.this, url);
            }
        });
    }

    private void initTitle() {
        findViewById(R.id.title_left_layout).setOnClickListener(this);
        TextView textView = (TextView) findViewById(R.id.title_text);
        textView.setText(R.string.information_detail);
        mCommentCountTv = (TextView) findViewById(R.id.title_comment_count);
        // mCommentCount already holds the intent value here, because getData runs before
        // initViews.
        mCommentCountTv.setText(mCommentCount);
        mCommentCountTv.setOnClickListener(this);
    }

    /**
     * 获取数据
     */
    private void getData() {
        Intent it = getIntent();
        // The raw extra may be null; it is passed to CommentSizeUtils.modifyComment below as it
        // is.
        mCommentCount = it.getStringExtra("comments_size");
        // A list position in the intent marks a launch from the article list; any other launch
        // counts as FROM_CENTER.
        if (it.hasExtra("information_model_pos")) {
            mInfoModelPos = it.getIntExtra("information_model_pos", 0);
            mFromWhere = FROM_INFO_LISE;
        } else {
            mFromWhere = FROM_CENTER;
        }
        mCommentCount = CommentSizeUtils.modifyComment(this, mCommentCount);
        mInfoId = it.getStringExtra("information_id");

        // With no id there is nothing to request, so the activity closes. finish only schedules
        // the close, and onCreate still runs its later steps.
        if (TextUtils.isEmpty(mInfoId)) {
            LogUtil.d(TAG, "information id is empty");
            finish();
        }
    }

    /**
     * 联网获取数据
     */
    private void getInformationDetail() {
        // Used at creation and by the retry button. Each call builds a new engine and a new task
        // with tag 0 and runs it on a new thread, and the result comes back through the listener
        // callbacks.
        showWait();
        InfoDetailNetEngine engine = new InfoDetailNetEngine(mInfoId);
        mNetTask = new NetTask(this, engine, 0);
        mNetTask.setListener(this);
        new Thread(mNetTask).start();
    }

    /**
     * 显示等待界面
     */
    private void showWait() {
        mWebview.setVisibility(View.GONE);
        mToolbar.setVisibility(View.GONE);
        mWaitView.setVisibility(View.VISIBLE);
        mWaitView.findViewById(R.id.wait_view_layout_progress_bar).setVisibility(View.VISIBLE);
        final TextView textView = (TextView) mWaitView.findViewById(R.id.wait_view_layout_textview);
        textView.setText(R.string.loading_wait);
        mWaitView.setOnClickListener(null);
    }

    /**
     * 隐藏等待界面显示内容
     */
    private void showContent() {
        // The page URL is the detail's web URL with "0" appended.
        mWebview.loadUrl(mDetail.getWeburl() + "0");
        mWebview.setVisibility(View.VISIBLE);
        mToolbar.setVisibility(View.VISIBLE);
        mWaitView.setVisibility(View.GONE);
    }

    /**
     * 显示错误
     */
    private void showError() {

        // Replaces the content with the wait view in its failed state and turns the wait view's
        // button into a retry control, which onClick handles.
        mWebview.setVisibility(View.GONE);
        mToolbar.setVisibility(View.GONE);
        mWaitView.setVisibility(View.VISIBLE);
        final View bar = mWaitView
                .findViewById(R.id.wait_view_layout_progress_bar);
        bar.setVisibility(View.GONE);
        final TextView textView = (TextView) mWaitView.findViewById(R.id.wait_view_layout_textview);
        textView.setText(R.string.load_faild_please_try_again);
        mWaitView.findViewById(R.id.wait_view_layout_button).setVisibility(View.VISIBLE);
        mWaitView.findViewById(R.id.wait_view_layout_button).setBackgroundResource(
                R.drawable.wait_view_retry);
        mWaitView.findViewById(R.id.wait_view_layout_button).setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        // Cancels and detaches the detail task, so a late result does not reach a destroyed
        // activity.
        if (mNetTask != null) {
            mNetTask.cancel();
            mNetTask.setListener(null);
            mNetTask = null;
        }

        // Matches the addView in initViews; the overlay window belongs to the window manager, not
        // to the activity layout.
        mWindowManager.removeView(mScoreView);

        super.onDestroy();
    }

    @Override
    public void onTaskRunSuccessful(int tag, BaseNetEngine engine) {
        // Tag 0 is the detail request. A non-zero error code and a missing detail both show the
        // error view with its retry button.
        if (tag == 0) {
            InfoDetailResultData result = (InfoDetailResultData) engine.getResultData();
            if (result.getErrorCode() != 0) {
                showError();
            } else {
                mDetail = result.getInformationDetail();
                if (mDetail == null) {
                    showError();
                } else {

                    // The article is recorded as read in the local database only after its detail
                    // has loaded.
                    ReadNewsDatabase database = ReadNewsDatabase
                            .newInstance(InformationDetailActivity.this);
                    database.saveReadNewsId(mDetail.getId());

                    showContent();
                    updateFavoriteState(mDetail.isCollected());
                    // The label is rebuilt from the server count plus the suffix and normalized by
                    // CommentSizeUtils, replacing the value from the intent.
                    mCommentCount = mDetail.getComments() + "评论";
                    mCommentCount = CommentSizeUtils.modifyComment(this, mCommentCount);
                    mCommentCountTv.setText(mCommentCount);
                }
            }

        } else if (tag == 1) { // 发表评论
            // Tag 1 is a posted comment. On failure a toast shows the error code and the editor
            // text stays, so the user can send it again.
            PublishCommentResultData result = (PublishCommentResultData) engine.getResultData();
            if (result.getErrorCode() != 0) { // 失败
                Toast.makeText(this,
                        getString(R.string.publish_comment_fail) + result.getErrorCode(),
                        Toast.LENGTH_SHORT).show();
                return;
            }

            // 发表成功
            MobclickAgent.onEvent(this, "2_3_4_1");
            Toast.makeText(this, getString(R.string.publish_comment_successful), Toast.LENGTH_SHORT)
                    .show();
            // On success the editor is cleared, the label is increased through
            // CommentSizeUtils.getAddCommontSize, and the comment list opens with the new count.
            mCommentEt.setText("");
            updateCommentView();
            gotoCommontListActivity();

        }
    }

    private void updateCommentView() {
        mCommentCount = CommentSizeUtils.getAddCommontSize(this, mCommentCount);
        mCommentCountTv.setText(mCommentCount);
    }

    @Override
    public void onTaskRunError(int tag) {
        // Only a failed detail load shows the error view; a failed comment post is ignored here.
        if (tag == 0) {
            showError();
        }

    }

    @Override
    public void onTaskRunCanceled(int tag) {

    }

    /**
     * Stores the state and chooses the checked or the normal star drawable for it.
     */
    private void updateFavoriteState(boolean isFavorite) {
        mIsFavorite = isFavorite;
        int resId = R.drawable.info_detail_favorite_btn_normal_star;
        if (mIsFavorite) {
            resId = R.drawable.info_detail_favorite_btn_check_star;
        }

        mFavorIv.setImageResource(resId);
    }

    /**
     * Sends a favorite or unfavorite request for this article, depending on mIsFavorite. Without a
     * login it opens the login screen with REQUEST_FAVORITE_LOGIN, and after a successful login
     * onActivityResult calls this method again.
     */
    private void favoriteOperate() {
        if (UserInfo.isLogin(InformationDetailActivity.this)) {
            FavoriteOperate operate = new FavoriteOperate(this, "information", mInfoId,
                    mIsFavorite);
            operate.setOperateListener(new FavoriteOperate.FavoriteOperateListener() {

                @Override
                public void operateSuccess() {
                    // The event name is chosen from the state before the flip, so it matches the
                    // action just performed.
                    String event = "";
                    if (mIsFavorite) {
                        event = "2_3_6_1";
                    } else {
                        event = "2_3_5_1";
                    }
                    MobclickAgent.onEvent(InformationDetailActivity.this, event);
                    // The local state flips only after the server call succeeds, and the toast
                    // reflects the new state.
                    mIsFavorite = !mIsFavorite;
                    updateFavoriteState(mIsFavorite);
                    int resId = R.string.cancel_collect_success;
                    if (mIsFavorite) {
                        resId = R.string.collect_success;
                        MobclickAgent.onEvent(InformationDetailActivity.this,
                                "CollectionInformation");
                    }
                    Toast.makeText(InformationDetailActivity.this, resId, Toast.LENGTH_SHORT)
                            .show();
                }

                @Override
                public void operateFailed() {
                    Toast.makeText(InformationDetailActivity.this, R.string.cancel_collect_failed,
                            Toast.LENGTH_SHORT).show();
                }
            });
            operate.startOperate();
        } else {
            gotoLogin(REQUEST_FAVORITE_LOGIN);
        }
    }

    private void gotoLogin(int requestCode) {
        Intent intent = new Intent(this, UserLoginActivity.class);
        // Started for result, so onActivityResult can resume the pending action when login returns
        // RESULT_OK.
        intent.putExtra("forward", 1);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_layout:
                // The title bar's back button uses the same result path as the system back key.
                finishWithData();
                break;

            case R.id.title_comment_count:
            case R.id.ll_comment:
                MobclickAgent.onEvent(this, "2_3_3");
                gotoCommontListActivity();
                break;

            case R.id.info_detail_comment_tv:
                LogUtil.d(TAG, "info_detail_comment_tv");
                MobclickAgent.onEvent(this, "2_3_4");
                showEditLayout(true);
                break;

            case R.id.info_comment_send:
                // If login,then send comment, else go to login page:
                if (mCommentEt.getText().length() > 0) {
                    // Without a login the text stays in the editor, and after a successful login
                    // onActivityResult calls sendComment to post it.
                    if (UserInfo.isLogin(this)) {
                        sendComment();
                    } else {
                        showEditLayout(false);
                        gotoLogin(REQUEST_CODE_LOGIN);
                    }
                }

                break;

            case R.id.info_detail_favor:
                String event = "2_3_5";
                // The event name depends on whether this click adds or removes the favorite.
                if (mIsFavorite) {
                    event = "2_3_6";
                }
                MobclickAgent.onEvent(this, event);
                favoriteOperate();
                break;

            case R.id.info_detail_share:
                MobclickAgent.onEvent(this, "2_3_7");
                MobclickAgent.onEvent(this, "ShareInformation");
                // Shares the loaded detail, which stays null until the detail request succeeds.
                ActivityUtil.showShare(this, mDetail);
                break;

            case R.id.wait_view_layout_button:
                // Retry: restores the loading state of the wait view, hides the button and
                // requests the detail again.
                findViewById(R.id.wait_view_layout_progress_bar).setVisibility(View.VISIBLE);
                final TextView textView = (TextView) findViewById(R.id.wait_view_layout_textview);
                textView.setText(R.string.loading_wait);
                mWaitView.findViewById(R.id.wait_view_layout_button).setVisibility(View.INVISIBLE);
                getInformationDetail();
                break;
        }
    }

    private void gotoCommontListActivity() {
        // Started for result, so onActivityResult can read the updated count under COMMONTS_SIZE.
        Intent intent = new Intent(this, CommontsListActivity.class);
        intent.putExtra("information_id", mInfoId);
        intent.putExtra(InformationDetailActivity.COMMONTS_SIZE, mCommentCount);
        startActivityForResult(intent, REQUEST_CODE_LIST);
    }

    /**
     * Empty text is skipped. Otherwise the editor collapses and a tag-1 task posts the comment on
     * a new thread.
     */
    private void sendComment() {
        String comment = mCommentEt.getText().toString();
        if (!TextUtils.isEmpty(comment)) {
            showEditLayout(false);
            PublishComment engine = new PublishComment(mInfoId, comment);
            mPushCommentNetTask = new NetTask(this, engine, 1);
            mPushCommentNetTask.setListener(this);
            new Thread(mPushCommentNetTask).start();
        }
    }

    /**
     * 分享
     */
    @SuppressWarnings("unused")
    private void showShare() {
        // Builds a one-key share dialog from the loaded detail: title, share URL, optional image
        // and per-platform text.
        OnekeyShare oks = OnekeyShare.getInstance(this);

        // 设置分享的通知栏，选中后状态栏出现的通知
        oks.setNotification(R.drawable.ic_launcher_new, getString(R.string.app_name));

        // 标题（QQ空间，微信朋友圈，微信收藏需要）
        oks.setTitle(mDetail.getTitle());
        // 标题跳转链接（sina，QQ空间需要）
        oks.setTitleUrl(mDetail.getShareurl());
        // 内容（qq空间不用填写）
        oks.setText(mDetail.getTitle());
        // 链接（微信朋友圈，微信收藏，qq空间需要）
        oks.setUrl(mDetail.getShareurl());
        oks.setComment(getString(R.string.share));
        oks.setSite(getString(R.string.app_name));
        oks.setSiteUrl(mDetail.getShareurl());
        // This second setText replaces the title-only text with the title followed by the share
        // URL.
        oks.setText(mDetail.getTitle() + mDetail.getShareurl());
        if (!TextUtils.isEmpty(mDetail.getShareimage())) {
            oks.setImageUrl(mDetail.getShareimage());
        }

        MobclickAgent.onEvent(this, "ShareInformation");

        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // For WeChat, WeChat Moments and QQ the text is reset to the title alone. WeChat
                // parameters also get shareType 4 and the share detail as their text.
                String name = platform.getName();
                if (name.equals(Wechat.NAME) || name.equals(WechatMoments.NAME)
                        || name.equals(QQ.NAME)) {
                    paramsToShare.text = mDetail.getTitle();
                    if (paramsToShare instanceof WechatHelper.ShareParams) {
                        WechatHelper.ShareParams sp = (WechatHelper.ShareParams) paramsToShare;
                        sp.shareType = 4;
                        sp.text = mDetail.getSharedetail();
                    }
                }
            }
        });

        oks.setSilent(false);
        // Exceptions thrown while showing the share UI are only printed.
        try {
            oks.show(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK continues; a cancelled login or list screen changes nothing.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_LOGIN) {
                sendComment();
            } else if (requestCode == REQUEST_CODE_LIST) {
                // The list screen sends back its count under COMMONTS_SIZE, and that count
                // replaces the label.
                mCommentCount = data.getStringExtra(InformationDetailActivity.COMMONTS_SIZE);
                mCommentCount = CommentSizeUtils.modifyComment(this, mCommentCount);
                mCommentCountTv.setText(mCommentCount);
            } else if (requestCode == REQUEST_FAVORITE_LOGIN) {
                favoriteOperate();
            }
        }
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        /**
         * Routes link clicks. Gallery action links open GalleryActivity. APK links and non-http
         * schemes get the default handling. Any other http or https link opens ActivitiesActivity.
         * Returning true keeps the WebView from loading the link itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean ret = false;
            // The prefix check needs at least 36 characters, the length of the gallery action
            // prefix, and matches it case-insensitively.
            if ((url != null) && (url.length() > 35)) {
                String head = url.substring(0, 36);
                if (head.equalsIgnoreCase("cheyoohaction:showInformationGallery")) { // 图集链接
                    LogUtil.d(TAG, "show gallery");

                    Intent it = new Intent(InformationDetailActivity.this, GalleryActivity.class);
                    try {
                        // The arguments sit inside the parentheses as URL-encoded "id,index". For
                        // example, "(123,%205)" decodes to "123, 5" and gives id 123 and index 5.
                        // Any other argument count opens nothing, and parse failures are printed,
                        // but the link is consumed either way.
                        int startp = url.indexOf("(") + 1;
                        int endp = url.indexOf(")");
                        String str = url.substring(startp, endp);
                        str = URLDecoder.decode(str, "UTF-8");
                        String[] params = str.split(",");
                        if (params != null && params.length == 2) {
                            final String id = params[0].trim();
                            final int index = Integer.valueOf(params[1].trim());

                            it.putExtra("current_index", index);
                            it.putExtra("information_id", id);
                            startActivity(it);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ret = true;
                    return ret;
                }
            }

            // APK links are left to the WebView, whose download listener from initViews handles
            // the download.
            if ((url != null && url.indexOf("cyh_url_type=apk") > -1)
                    || (url != null && url.indexOf(".apk") > -1)) {
                return super.shouldOverrideUrlLoading(view, url);
            } else if ((URLUtil.isHttpUrl(url)) || (URLUtil.isHttpsUrl(url))) {
                // 打开一个WebViewActivity来展示活动详情或者下载功能：
                Intent i = new Intent(InformationDetailActivity.this, ActivitiesActivity.class);
                i.putExtra("url", url);
                startActivity(i);
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
            return true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Only a launch from the list sets a result. The list position becomes the result code, and
     * the possibly updated count goes back under "comments_size" on the original intent.
     */
    private void finishWithData() {
        if (mFromWhere == FROM_INFO_LISE) {
            Intent it = getIntent();
            it.putExtra("comments_size", mCommentCount);
            setResult(mInfoModelPos, it);
        }

        finish();
    }

    @Override
    public void onBackPressed() {
        // 结果须在finish之前设置，finishWithData内部会调用finish
        finishWithData();
    }
}
