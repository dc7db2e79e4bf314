/*
 * Shows the paged comment list for one information item, and lets the user post a top-level
 * comment, reply to a comment and toggle likes. Each request wraps an engine in a NetTask tagged
 * with one of the TAG constants and runs it on a new thread. onTaskRunSuccessful and
 * onTaskRunError branch on that tag. Three flags (first load, header pull, footer pull) decide
 * whether the list is cleared and which refresh indicator is closed. A successful post is inserted
 * locally from the edit box text rather than by reloading, and the title count is bumped and
 * handed back as the activity result on back.
 */
package com.android.cheyooh.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cheyooh.Models.FatherCommontsModel;
import com.android.cheyooh.Models.SubCommontsModel;
import com.android.cheyooh.Models.UserInfo;
import com.android.cheyooh.adapter.CommontListAdapter;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.interfaces.CommentViewClickListener;
import com.android.cheyooh.interfaces.IUpdateLikeState;
import com.android.cheyooh.listener.EditTextWatcher;
import com.android.cheyooh.network.engine.BaseNetEngine;
import com.android.cheyooh.network.engine.CommontsNetEngine;
import com.android.cheyooh.network.engine.PublishCommentNewNet;
import com.android.cheyooh.network.engine.UserLikeNetEngine;
import com.android.cheyooh.network.resultdata.CommontsResultData;
import com.android.cheyooh.network.resultdata.PublishCommentNewResultData;
import com.android.cheyooh.network.resultdata.PublishCommentResultData;
import com.android.cheyooh.network.task.NetTask;
import com.android.cheyooh.util.CommentSizeUtils;
import com.android.cheyooh.view.CommentEditText;
import com.android.cheyooh.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CommentListActivity extends Activity implements
        NetTask.NetTaskListener, View.OnClickListener, CommentViewClickListener
        , PullToRefreshListView.RefreshingListener {
    /**
     * Request tags given to each NetTask and passed back to the listener callbacks, so one handler
     * can tell loads, posts, replies and likes apart.
     */
    private static final int TAG_LOAD_COMMENTS = 0;
    private static final int TAG_PUBLISH_COMMENT = 1;
    private static final int TAG_REPLY = 2;
    private static final int TAG_LIKE = 3;
    /**
     * Request code for the login screen; a RESULT_OK answer to it makes onActivityResult retry
     * sendComment.
     */
    private static final int REQUEST_CODE_LOGIN = 102;

    private LinearLayout mBackLayout;
    private TextView mTitle;
    private TextView mCommontSizeTv;
    private LinearLayout editTextLayout;
    private TextView editTextConverTv;

    private PullToRefreshListView mListView;
    /**
     * Total page count from the last successful load, compared with mPageIndex to decide whether
     * footer loading stays enabled.
     */
    private int mPageSize;
    /**
     * Index of the next page to request: a header pull resets it to 0, and each non-empty load
     * sets it to the server's current page plus one.
     */
    private int mPageIndex = 0;

    /**
     * The same list object is given to the adapter at construction and passed again by
     * updateAdapter; new top-level comments go in front with addFirst.
     */
    private LinkedList<FatherCommontsModel> mCommonts = new LinkedList<FatherCommontsModel>();
    private CommontListAdapter mAdapter;

    private CommontsNetEngine mCommontsNetEngine;
    private NetTask mGetCommontsNetWork;
    private String mInfoId;
    /**
     * Comment count kept as a string, read from the "size" extra, incremented after each
     * successful post and returned under the same key in onBack.
     */
    private String mCommentCount;

    /**
     * Overlay shown while the input box is open; touching or clicking it hides both the keyboard
     * and the box.
     */
    private View mConverLayout;

    private NetTask mPushCommentNetTask;
    private NetTask mReplyCommentNetTask;

    private CommentEditText mCommontEditText;
    private TextView mSendTv;
    private String mUserName;
    /**
     * When true, the next send is a reply to mCommentInfoId rather than a new top-level comment.
     */
    private boolean isSubCommont = false;
    private String mReplyName;
    private String mCommentInfoId;
    private NetTask mLikeCommentNetTask;
    /**
     * Id from the most recent like click, matched against top-level comments when the like result
     * arrives.
     */
    private String likeCommentId = "";

    private View mWaitView;
    private ProgressBar mWaitPgb;
    private TextView mWaitTv;
    private ImageView mWaitIcon;

    /**
     * Tell the result handlers where a load came from: a header pull clears the list, and a footer
     * pull only closes the footer indicator.
     */
    private boolean mIsHeaderRefresh = false;
    private boolean mIsFooterRefresh = false;
    private boolean mIsFirstRefreshPage = false;

    /**
     * Only used to post the delayed hide of the input box.
     */
    private static Handler myHandler = new Handler();

    /**
     * Action names given to PublishCommentNewNet; REPLY_COMMONTS goes with a comment id,
     * PUBLISH_COMMENTS with the information id.
     */
    public static final String REPLY_COMMONTS = "info_child_comment";
    public static final String PUBLISH_COMMENTS = "information_pub_comment_new";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commet);
        // Both extras are read before initView, because initTitleView formats mCommentCount and
        // initNetEngine uses mInfoId.
        mInfoId = getIntent().getStringExtra("information_id");
        mCommentCount = getIntent().getStringExtra("size");
        initView();
        initNetEngine();
        showWait();
        // Set before the first request so its result clears the list, and a failure shows the
        // retry view instead of a toast.
        mIsFirstRefreshPage = true;
        loadCommontsData(true);

    }

    private void initView() {
        initTitleView();
        editTextConverTv = (TextView) findViewById(R.id.info_detail_comment_tv);
        editTextConverTv.setOnClickListener(this);
        editTextLayout = (LinearLayout) findViewById(R.id.rl_edit);
        mListView = (PullToRefreshListView) findViewById(R.id.infomation_layout_listview);
        initWatiView();

        mConverLayout = findViewById(R.id.layout_conver);

        mConverLayout.setOnClickListener(this);
        // Returning false lets the overlay's click listener still receive the event after keyboard
        // and box are hidden.
        mConverLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard();
                hideEditText();
                return false;
            }
        });
        mCommontEditText = (CommentEditText) findViewById(R.id.info_detail_comment);
        mCommontEditText.setInputMethodHideListener(new CommentEditText.InputMethodHideListener() {
            @Override
            public void hideInputMethod() {
                hideSoftKeyboard();
                hideEditText();
            }
        });
        mSendTv = (TextView) findViewById(R.id.info_comment_send);
        mSendTv.setOnClickListener(this);
        mCommontEditText.addTextChangedListener(new EditTextWatcher(this,
                mCommontEditText, mSendTv));

        // The activity is passed as the comment click listener, so taps in rows come back through
        // onCommentViewClick, onSubCommentClick and likeClickNew.
        mAdapter = new CommontListAdapter(this, mCommonts, this, true);
        mListView.setAdapter(mAdapter);
        mListView.needToRefreshOnFooter(true);
        mListView.needToRefreshOnHeader(true);
        mListView.setRefreshListener(this);
    }

    private void initWatiView() {
        mWaitView = findViewById(R.id.wait_view_layout);
        mWaitPgb = (ProgressBar) mWaitView.findViewById(R.id.wait_view_layout_progress_bar);
        mWaitTv = (TextView) mWaitView.findViewById(R.id.wait_view_layout_textview);
        mWaitIcon = (ImageView) mWaitView.findViewById(R.id.wait_view_layout_button);
    }

    private void showWait() {
        mListView.setVisibility(View.GONE);
        mWaitView.setVisibility(View.VISIBLE);
        mWaitTv.setText(R.string.loading_wait);
        // Clears any listener left by showError, so taps on the wait view do nothing while
        // loading.
        mWaitView.setOnClickListener(null);
        mWaitPgb.setVisibility(View.VISIBLE);
        mWaitTv.setVisibility(View.VISIBLE);
    }

    private void showContent() {
        mListView.setVisibility(View.VISIBLE);
        mWaitView.setVisibility(View.GONE);
    }

    /**
     * The retry icon's clicks come back to onClick under wait_view_layout_button, which restarts a
     * first-page load.
     */
    private void showError() {
        mListView.setVisibility(View.GONE);
        mWaitView.setVisibility(View.VISIBLE);
        mWaitPgb.setVisibility(View.GONE);
        mWaitTv.setText(R.string.load_faild_please_try_again);
        mWaitIcon.setVisibility(View.VISIBLE);
        mWaitIcon.setOnClickListener(this);
        mWaitIcon.setBackgroundResource(R.drawable.wait_view_retry);
    }

    /**
     * Unlike showError, the icon gets no listener here, so the no-data picture cannot trigger a
     * reload.
     */
    private void showNoData() {
        mListView.setVisibility(View.GONE);
        mWaitView.setVisibility(View.VISIBLE);
        mWaitPgb.setVisibility(View.GONE);
        mWaitTv.setText(R.string.no_comment);
        mWaitIcon.setVisibility(View.VISIBLE);
        mWaitIcon.setOnClickListener(null);
        mWaitIcon.setBackgroundResource(R.drawable.no_data);
    }

    private void initTitleView() {
        mBackLayout = (LinearLayout) findViewById(R.id.title_left_layout);
        mBackLayout.setOnClickListener(this);

        mTitle = (TextView) findViewById(R.id.title_text);
        mTitle.setText(R.string.follow_thread_title);


        mCommontSizeTv = (TextView) findViewById(R.id.title_comment_count);
        mCommontSizeTv.setText(CommentSizeUtils.modifyComment(this, mCommentCount));
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    private void initNetEngine() {
        mCommontsNetEngine = new CommontsNetEngine(mInfoId, mPageIndex);
    }

    private void loadCommontsData(boolean loadFirstPage) {
        // One engine is reused for every page; only its page index changes, while each request
        // gets a new NetTask and thread.
        mCommontsNetEngine.setPageIndex(mPageIndex);
        mGetCommontsNetWork = new NetTask(this, mCommontsNetEngine, TAG_LOAD_COMMENTS);
        mGetCommontsNetWork.setListener(this);

        new Thread(mGetCommontsNetWork).start();
    }

    @Override
    public void onTaskRunSuccessful(int tag, BaseNetEngine engine) {
        if (tag == TAG_LOAD_COMMENTS) {
            CommontsResultData commontsResultData = (CommontsResultData)engine.getResultData();
            if (commontsResultData != null && commontsResultData.getErrorCode() == 0) {
                // Re-enabled on every good response because a header pull turns it off; it is
                // turned off again below once the last page is reached.
                mListView.needToRefreshOnFooter(true);
                showContent();
                List<FatherCommontsModel> newList = commontsResultData.getCommonts();
                if(newList != null) {
                    // A header pull replaces the list, so the old items are cleared before the new
                    // page is appended.
                    if(mIsHeaderRefresh)   {
                        mIsHeaderRefresh = false;
                        mListView.headerRefreshingCompleted();
                        mCommonts.clear();
                    }
                    if(mIsFooterRefresh)   {
                        mIsFooterRefresh = false;
                        mListView.footerRefreshingCompleted();
                    }

                    // The first load, and a retry from the error view, also start from an empty
                    // list.
                    if (mIsFirstRefreshPage) {
                        mIsFirstRefreshPage = false;
                        mCommonts.clear();
                    }

                    mCommonts.addAll(newList);
                    mPageSize = commontsResultData.getTotalPages();
                    mPageIndex = commontsResultData.getCurrentPage();
                    // Only an empty page 0 counts as no data; for example currentPage 0 with zero
                    // items shows the no-comments view and leaves the list hidden.
                    if(mPageIndex == 0 && newList.size() == 0 ){
                        showNoData();
                    }else {
                        // Turns the server's current page into the next one to fetch: with
                        // currentPage 2 and totalPages 3, mPageIndex becomes 3, 3 >= 3, and footer
                        // loading is switched off.
                        mPageIndex++;

                        updateAdapter();
                        Log.e("currentPoint", "mPageIndex:" + mPageIndex + "   mPageSize:" + mPageSize);
                        if (mPageIndex >= mPageSize) {
                            mListView.needToRefreshOnFooter(false);
                        }
                    }
                }else {
                    // A success code with a null list is handled like a failed request.
                    showRequestErrorState();
                }
            } else {
                showRequestErrorState();
            }
        } else if (tag == TAG_PUBLISH_COMMENT) {
            PublishCommentNewResultData publishCommentNewResultData =
                    (PublishCommentNewResultData) engine.getResultData();
            if (publishCommentNewResultData != null && publishCommentNewResultData.getErrorCode() == 0) {
                // addFatherComment reads the edit box, so the box is cleared only afterwards.
                addFatherComment(publishCommentNewResultData.getInfoId());
                Toast.makeText(this, getString(R.string.publish_comment_successful),
                        Toast.LENGTH_SHORT).show();
                updateCommentView();
                mCommontEditText.setText("");
            }
        } else if (tag == TAG_REPLY) {
            PublishCommentNewResultData publishCommentNewResultData =
                    (PublishCommentNewResultData) engine.getResultData();
            if (publishCommentNewResultData != null && publishCommentNewResultData.getErrorCode() == 0) {
                // addSubComment also reads the edit box text and mReplyName, so the text is
                // cleared only after it runs.
                addSubComment(publishCommentNewResultData.getFatherInfoId(),
                        publishCommentNewResultData.getInfoId());
                mCommontEditText.setText("");
                Toast.makeText(this, getString(R.string.publish_comment_successful),
                        Toast.LENGTH_SHORT).show();
                updateCommentView();
            }
        } else if (tag == TAG_LIKE) {
            PublishCommentResultData result = (PublishCommentResultData) engine.getResultData();
            FatherCommontsModel fatherCommontsModel = null;
            // Searches top-level comments only; a liked id that matches none of them leaves
            // everything unchanged.
            for (int i = 0; i < mCommonts.size(); i++) {
                if (mCommonts.get(i).getCommentId().equals(likeCommentId)) {
                    fatherCommontsModel = mCommonts.get(i);
                    break;
                }
            }
            // only toggle the comment that was actually liked
            if (fatherCommontsModel != null && result.getErrorCode() == 0) {
                boolean like = fatherCommontsModel.isLike();
                int likeNum;
                if (like) {
                    // Counts containing 万 are abbreviated and cannot be parsed, so they stay as
                    // they are while the like flag still flips. For example "12" with like true
                    // becomes "11" and like false.
                    if (!fatherCommontsModel.getLikeNum().contains("万")) {
                        likeNum = Integer.parseInt(fatherCommontsModel.getLikeNum()) - 1;
                        fatherCommontsModel.setLikeNum(likeNum + "");
                    }
                } else {
                    if (!fatherCommontsModel.getLikeNum().contains("万")) {
                        likeNum = Integer.parseInt(fatherCommontsModel.getLikeNum()) + 1;
                        fatherCommontsModel.setLikeNum(likeNum + "");
                    }
                }
                fatherCommontsModel.setLike(like ? false : true);
                updateAdapter();
            }
        }
    }

    /**
     * Each flag is handled and reset on its own: a first load shows the retry view, a header pull
     * shows a toast and closes its indicator, and a footer pull shows the footer error.
     */
    private void showRequestErrorState() {
        if(mIsFirstRefreshPage) {
            mIsFirstRefreshPage = false;
            showError();
        }
        if(mIsHeaderRefresh)   {
            Toast.makeText(this, R.string.load_failed, Toast.LENGTH_SHORT).show();
            mIsHeaderRefresh = false;
            mListView.headerRefreshingCompleted();
        }
        if(mIsFooterRefresh)   {
            mListView.footerRefreshError();
            mIsFooterRefresh = false;
        }
    }

    private void updateAdapter() {
        // Passes the same list the adapter already holds, then notifies it so rows are rebuilt.
        mAdapter.setFatherComments(mCommonts);
        mAdapter.notifyDataSetChanged();
        mAdapter.notifyDataSetInvalidated();
    }

    private void updateCommentView() {
        // The incremented string from CommentSizeUtils becomes the new stored count and is shown
        // as is; initTitleView instead shows it through modifyComment.
        mCommentCount = CommentSizeUtils.getAddCommontSize(this, mCommentCount);
        mCommontSizeTv.setText(mCommentCount);
    }

    @Override
    public void onTaskRunError(int tag) {
        // Only loads change the screen state; post and reply failures show a toast, and like
        // failures give no feedback.
        if (tag == TAG_LOAD_COMMENTS) {
            showRequestErrorState();
        } else if (tag == TAG_PUBLISH_COMMENT) {
            Toast.makeText(this, getString(R.string.publish_comment_fail),
                    Toast.LENGTH_SHORT).show();
        } else if (tag == TAG_REPLY) {
            Toast.makeText(this, getString(R.string.publish_comment_fail),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onTaskRunCanceled(int tag) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left_layout:
                onBack();
                break;
            case R.id.layout_conver:
                hideSoftKeyboard();
                hideEditText();
                break;
            case R.id.info_detail_comment_tv:
                // The bottom bar always starts a top-level comment, clearing any reply target
                // chosen earlier.
                showEditText();
                isSubCommont = false;
                showSoftKeyboard();
                mCommontEditText.setHint(getString(R.string.reply_hint));
                break;
            case R.id.info_comment_send:
                // Empty input is ignored. A user who is not logged in goes to login, and the text
                // stays in the box so onActivityResult can send it.
                if (mCommontEditText.getText().length() >= 1) {
                    if (UserInfo.isLogin(this)) {
                        sendComment();
                    } else {
                        hideSoftKeyboard();
                        hideEditText();
                        gotoLogin();
                    }
                }
                break;
            case R.id.wait_view_layout_button:
                // Retry from the error view repeats the steps of onCreate's first load.
                showWait();
                mIsFirstRefreshPage = true;
                loadCommontsData(true);
                break;
        }
    }

    private void showEditText() {
        editTextLayout.setVisibility(View.VISIBLE);
        editTextConverTv.setVisibility(View.GONE);
        mConverLayout.setVisibility(View.VISIBLE);
    }

    private void hideEditText() {
        // The views change 100 ms after the call rather than at once.
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                editTextLayout.setVisibility(View.GONE);
                editTextConverTv.setVisibility(View.VISIBLE);
                mConverLayout.setVisibility(View.GONE);
            }
        }, 100);

    }

    private void onBack() {
        // The count goes back under "size", the key onCreate read it from.
        Intent intent = new Intent(this, InformationDetailActivity.class);
        intent.putExtra("size", mCommentCount);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // onBack sets the result carrying the updated count before the base call finishes the
        // activity.
        onBack();
        // onBack has already set the result with the updated count and finished the activity
        // before the base call runs.
        super.onBackPressed();
    }

    /**
     * send the comment.
     *
     */
    private void sendComment() {
        // isSubCommont picks the request type and is cleared only after a reply. The box text is
        // not cleared here, since the success callback still reads it.
        if (!isSubCommont)
            sendPublishComment(mCommontEditText.getEditableText().toString());
        else {
            sendReplyComment(mCommontEditText.getEditableText().toString());
            isSubCommont = false;
        }
        hideSoftKeyboard();
        hideEditText();
    }

    private void gotoLogin() {
        Intent intent = new Intent(this, UserLoginActivity.class);
        intent.putExtra("forward", 1);
        startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }

    private void sendPublishComment(String comment) {
        // A top-level comment targets the information id, while a reply, below, targets
        // mCommentInfoId.
        PublishCommentNewNet engine = new PublishCommentNewNet(mInfoId, comment, PUBLISH_COMMENTS);
        mPushCommentNetTask = new NetTask(this, engine, TAG_PUBLISH_COMMENT);
        mPushCommentNetTask.setListener(this);

        new Thread(mPushCommentNetTask).start();
    }

    private void sendReplyComment(String comment) {
        PublishCommentNewNet engine = new PublishCommentNewNet(mCommentInfoId, comment, REPLY_COMMONTS);
        mReplyCommentNetTask = new NetTask(this, engine, TAG_REPLY);
        mReplyCommentNetTask.setListener(this);

        new Thread(mReplyCommentNetTask).start();
    }


    private void likeComment(String id, int isLike) {

        // The like state comes straight from the adapter callback; the local flag is flipped only
        // when the request succeeds.
        UserLikeNetEngine engine = new UserLikeNetEngine(id, isLike);
        mLikeCommentNetTask = new NetTask(this, engine, TAG_LIKE);
        mLikeCommentNetTask.setListener(this);

        new Thread(mLikeCommentNetTask).start();
    }

    @Override
    public void onCommentViewClick(String infoId) {
        // Opens the box for a reply to the given comment; onSubCommentClick calls this too, then
        // replaces the hint.
        showEditText();
        showSoftKeyboard();
        mCommontEditText.setHint(getString(R.string.reply_hint1));
        isSubCommont = true;
        mCommentInfoId = infoId;
    }

    @Override
    public void onSubCommentClick(String infoId, String replyName, String fatherId) {
        // mReplyName is kept for addSubComment, which puts it on the new sub-comment and then
        // clears it.
        isSubCommont = true;
        mReplyName = replyName;
        onCommentViewClick(infoId);
        // Set after onCommentViewClick so this named hint replaces the generic reply hint.
        mCommontEditText.setHint(getString(R.string.reply_text, mReplyName));
    }

    @Override
    public void likeClick(String id, int isLike, IUpdateLikeState state) {

    }

    private void showSoftKeyboard() {
        // Both focusable flags are set before requestFocus, so the edit text can take focus and
        // the keyboard attaches to it.
        mCommontEditText.setFocusable(true);
        mCommontEditText.setFocusableInTouchMode(true);
        mCommontEditText.requestFocus();

        InputMethodManager inputManager = (InputMethodManager) mCommontEditText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(mCommontEditText, 0);
    }

    private void hideSoftKeyboard() {
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        // Without a focused view there is no window token to hide the keyboard from.
        if (focus == null) {
            return;
        }
        im.hideSoftInputFromWindow(focus.getApplicationWindowToken(), 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent arg2) {
        // After a successful login the pending text is sent, using the isSubCommont value from
        // before login.
        if (requestCode == REQUEST_CODE_LOGIN && resultCode == RESULT_OK) {
            sendComment();
        }
    }

    private void addFatherComment(String commentId) {
        // Builds the new top-level row locally: the author's alias, not liked, count "0", a fixed
        // time label and the id returned by the server, placed first in the list.
        mUserName = UserInfo.getUserInfo(this).getAlias();

        FatherCommontsModel fatherCommontsModel = new FatherCommontsModel();
        fatherCommontsModel.setContent(mCommontEditText.getEditableText().toString());
        fatherCommontsModel.setLike(false);
        fatherCommontsModel.setTime("刚刚");
        fatherCommontsModel.setLikeNum("0");
        fatherCommontsModel.setCommentId(commentId);
        fatherCommontsModel.setName(mUserName);
        mCommonts.addFirst(fatherCommontsModel);
        updateAdapter();
    }

    private void addSubComment(String fatherInfoId, String commentId) {
        mUserName = UserInfo.getUserInfo(this).getAlias();
        // Appends the reply to every top-level comment whose id equals fatherInfoId; a comment
        // with no sub-list gets a new ArrayList, and no match changes nothing.
        for (int i = 0; i < mCommonts.size(); i++) {
            FatherCommontsModel fatherCommontsModel = mCommonts.get(i);
            if (fatherCommontsModel.getCommentId().equals(fatherInfoId)) {
                SubCommontsModel sub = new SubCommontsModel();
                sub.setContent(mCommontEditText.getEditableText().toString());
                sub.setLike(false);
                sub.setTime("刚刚");
                sub.setBeReplyName(mReplyName);
                sub.setLikeNum("0");
                sub.setCommentId(commentId);
                sub.setFatherInfoId(fatherInfoId);
                sub.setName(mUserName);
                sub.setBeReplyName(mReplyName);
                // Cleared so a later direct reply, which never sets mReplyName, does not carry the
                // old name.
                mReplyName = "";

                List<SubCommontsModel> subList = fatherCommontsModel.getSubCommonts();
                if (subList != null) {
                    subList.add(sub);
                } else {
                    subList = new ArrayList<SubCommontsModel>();
                    subList.add(sub);
                }
                fatherCommontsModel.setSubCommonts(subList);
                updateAdapter();
            }
        }
    }

    @Override
    public void likeClickNew(String id, int isLike) {
        // The id is stored before the request starts, so the TAG_LIKE result can find the comment.
        likeCommentId = id;
        likeComment(id, isLike);
    }

    @Override
    public void onHeaderRefreshing() {
        // A header pull stops footer loading and its indicator and restarts from page 0; the list
        // is cleared only when the new page arrives.
        mListView.needToRefreshOnFooter(false);
        mListView.footerRefreshingCompleted();
        mIsHeaderRefresh = true;
        mPageIndex = 0;
        loadCommontsData(true);
    }

    @Override
    public void onFooterRefreshing() {
        // mPageIndex already points past the last loaded page, so this requests the next one.
        mIsFooterRefresh = true;
        loadCommontsData(false);
    }
}
