/*
 * Shows a swipeable full-screen gallery of pictures for one information id, which it fetches over
 * the network on a background thread. onCreate reads the id and a 1-based start index from the
 * Intent, builds the views, then starts the request. A successful result fills mPics and builds
 * the pager; a failure shows a retry view that starts the same request again. mCurrentIndex is
 * shared by the page-change listener, the title counter, save, share and the boundary callbacks
 * that decide whether the pager or the zoomable image gets a swipe.
 */
package com.android.cheyooh.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.cheyooh.Models.PicModel;
import com.android.cheyooh.adapter.GalleryPagerAdapter;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.network.engine.BaseNetEngine;
import com.android.cheyooh.network.engine.InfoGalleryNetEngine;
import com.android.cheyooh.network.resultdata.GalleryResultData;
import com.android.cheyooh.network.task.NetTask;
import com.android.cheyooh.util.Config;
import com.android.cheyooh.util.FileCache;
import com.android.cheyooh.util.LogUtil;
import com.android.cheyooh.util.ProgressedImageLoader;
import com.android.cheyooh.view.CustomViewPager;
import com.android.cheyooh.view.TitleBarLayout;
import com.android.cheyooh.view.scaleimageview.DragToBoundaryListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class GalleryActivity extends Activity implements NetTask.NetTaskListener, View.OnClickListener,
        DragToBoundaryListener, TitleBarLayout.TitleBarListener {
    private static final String TAG = "GalleryActivity";
    public static final String EXTRA_INFO_ID = "information_id";
    public static final String EXTRA_CUR_INDEX = "current_index";
    public static final String EXTRA_THREAD_ID = "thread_id";

    private GalleryPagerAdapter mAdapter;
    private CustomViewPager mViewPager;
    private int mCurrentIndex;
    private String mInfoId;
    private View mToolbar;
    private ArrayList<PicModel> mPics = new ArrayList<PicModel>();
    private TitleBarLayout mTitleLayout;
    private View mWaitView;
    private ProgressedImageLoader mImageLoader;
    /**
     * True means the next tap on a page hides the title bar and toolbar; onClick flips it after
     * each toggle.
     */
    private boolean mIsNeedHideControler = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gallery_layout);
        getData();
        initViews();
        mImageLoader = ProgressedImageLoader.getInstance(this);
        if (!TextUtils.isEmpty(mInfoId)) {
            startGetInfoGallery();
        }
    }

    private void initViews() {
        initTitle();
        mWaitView = findViewById(R.id.wait_view_layout);
        mViewPager = (CustomViewPager) findViewById(R.id.gallery_layout_pager);
        mToolbar = findViewById(R.id.gallery_layout_toolbar);
        findViewById(R.id.gallery_layout_save).setOnClickListener(this);
        findViewById(R.id.gallery_layout_share).setOnClickListener(this);
    }

    private void initTitle() {
        LogUtil.e(TAG, " -- init Title ---");
        mTitleLayout = (TitleBarLayout) findViewById(R.id.title_layout);
        mTitleLayout.showBackIndicator(true);
        mTitleLayout.showNavigation(false);
        mTitleLayout.setTitleBarListener(this);
        mTitleLayout.setTitleText(R.string.gallery);
    }

    /**
     * Builds a new adapter over the current mPics each time a result arrives. The title counts
     * from one, so index 2 of 10 pictures reads "3/10".
     */
    private void showContent() {
        mWaitView.setVisibility(View.GONE);
        mViewPager.setVisibility(View.VISIBLE);
        mAdapter = new GalleryPagerAdapter(this, mPics, this, this, mImageLoader);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(new ViewPagerPageChangeListener());
        mViewPager.setCurrentItem(mCurrentIndex);
        mTitleLayout.setTitleText((mCurrentIndex + 1) + "/" + mPics.size());
    }

    /**
     * Saves a copy of the picture already held in FileCache for the current URL; if that cached
     * file does not exist yet, copyFile returns false and the failure toast is shown.
     */
    private void savePic() {
        MobclickAgent.onEvent(this, "PhotoStorage");
        // Rejects a missing list or an index outside it, including the -1 that getData leaves when
        // no index extra was passed.
        if (mPics == null || mCurrentIndex < 0 || mPics.size() <= mCurrentIndex) {
            return;
        }

        if (mPics.get(mCurrentIndex) != null) {
            String url = mPics.get(mCurrentIndex).getUrl();
            FileCache fileCache = new FileCache(this);
            File f = fileCache.getFile(url);
            String fileName = URLUtil.guessFileName(url, null, null);
            if (TextUtils.isEmpty(fileName)) {
                fileName = "unknown.jpg";
            }
            // A file of the same guessed name already in Config.ROOT_DIR is overwritten, since
            // FileOutputStream truncates it.
            File dest = new File(Config.ROOT_DIR + "/" + fileName);
            boolean ret = copyFile(dest, f);
            if (ret) {
                String text = String.format(getString(R.string.save_file_success_at), dest.getAbsolutePath());
                Toast.makeText(this, text, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, R.string.save_fail, Toast.LENGTH_SHORT).show();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending request and detaches the listener so it no longer calls back into
        // this activity after it is destroyed.
        if (mNetTask != null) {
            mNetTask.cancel();
            mNetTask.setListener(null);
            mNetTask = null;
        }

        // The loader comes from getInstance, so its queue of pending loads outlives this activity
        // unless cleared here.
        mImageLoader.clearWaitQuque();
    }

    /**
     * Streams f into dest through a 256 KB buffer. Returns true only after every read chunk was
     * written and both streams closed; a null or absent source, a null dest or any IOException
     * gives false.
     */
    private boolean copyFile(File dest, File f) {
        boolean copied = false;
        if (f != null && f.exists() && dest != null) {
            InputStream fis;
            try {
                fis = new FileInputStream(f);
                FileOutputStream fos = new FileOutputStream(dest);
                byte[] buffer = new byte[1024 * 256];
                int readed = -1;
                while ((readed = fis.read(buffer)) != -1) {
                    fos.write(buffer, 0, readed);
                }
                fis.close();
                fos.close();
                copied = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            LogUtil.d(TAG, "param error");
        }
        return copied;
    }

    /**
     * EXTRA_CUR_INDEX is read as 1-based and turned into a pager position: an extra of 3 gives
     * index 2, and a missing extra gives 0 - 1 = -1.
     */
    private void getData() {
        Intent intent = getIntent();
        mInfoId = intent.getStringExtra(EXTRA_INFO_ID);
        mCurrentIndex = intent.getIntExtra(EXTRA_CUR_INDEX, 0);
        mCurrentIndex--;
    }

    private NetTask mNetTask;

    /**
     * Shows the spinner and loading text, hides the retry button while keeping its space, and
     * clears the wait view's click listener so taps do nothing while loading. The request runs on
     * its own thread with tag 0 and reports back through the NetTaskListener methods below.
     */
    private void startGetInfoGallery() {
        mWaitView.setVisibility(View.VISIBLE);
        findViewById(R.id.wait_view_layout_progress_bar).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.wait_view_layout_textview)).setText(R.string.loading_wait);
        mWaitView.findViewById(R.id.wait_view_layout_button).setVisibility(View.INVISIBLE);
        mWaitView.setOnClickListener(null);
        mViewPager.setVisibility(View.GONE);
        InfoGalleryNetEngine engine = new InfoGalleryNetEngine(mInfoId);
        mNetTask = new NetTask(this, engine, 0);
        mNetTask.setListener(this);
        new Thread(mNetTask).start();
    }

    /**
     * Hides the pager and toolbar but not the title bar, and wires the retry button to onClick,
     * which starts the request again.
     */
    private void showError() {
        mViewPager.setVisibility(View.GONE);
        mToolbar.setVisibility(View.GONE);
        mWaitView.setVisibility(View.VISIBLE);
        findViewById(R.id.wait_view_layout_progress_bar).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.wait_view_layout_textview)).setText(R.string.load_faild_please_try_again);
        mWaitView.findViewById(R.id.wait_view_layout_button).setVisibility(View.VISIBLE);
        mWaitView.findViewById(R.id.wait_view_layout_button).setOnClickListener(this);
    }

    /**
     * Both panels animate together, but visibility follows only the bottom animation's listener.
     * On show they become visible at its start so the entry animation can be seen; on hide they
     * become INVISIBLE at its end so they stay hidden once the exit animation finishes.
     */
    private void hideOrShowControler(final boolean isNeedHide) {
        Animation topAnim, bottomAnim;
        if (isNeedHide) {
            topAnim = AnimationUtils.loadAnimation(this, R.anim.top_panel_exit);
            bottomAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_panel_exit);
        } else {
            topAnim = AnimationUtils.loadAnimation(this, R.anim.top_panel_entry);
            bottomAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_panel_entry);
        }
        bottomAnim.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationStart(Animation animation) {
                if (!isNeedHide) {
                    mTitleLayout.setVisibility(View.VISIBLE);
                    mToolbar.setVisibility(View.VISIBLE);
                }
            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationEnd(Animation animation) {
                if (isNeedHide) {
                    mTitleLayout.setVisibility(View.INVISIBLE);
                    mToolbar.setVisibility(View.INVISIBLE);
                }
            }
        });
        mTitleLayout.startAnimation(topAnim);
        mToolbar.startAnimation(bottomAnim);
    }

    @Override
    public void onTaskRunSuccessful(int tag, BaseNetEngine engine) {
        // An error code of 0 is the only success case; any other code shows the retry view.
        GalleryResultData result = (GalleryResultData) engine.getResultData();
        if (result.getErrorCode() == 0) {
            mPics = result.getPics();
            showContent();
            // showError hides the toolbar while leaving the title bar, so after a retry the
            // toolbar is brought back in line with the title bar's current state.
            if (mToolbar.getVisibility() != mTitleLayout.getVisibility()) {
                mToolbar.setVisibility(mTitleLayout.getVisibility());
            }
        } else {
            showError();
        }

    }

    @Override
    public void onTaskRunError(int tag) {
        showError();
    }

    @Override
    public void onTaskRunCanceled(int tag) {

    }

    /**
     * Called by the zoomable image when its left edge is reached. Except on the first page, the
     * pager takes the touch back so the swipe can turn to the previous page; on page 0 it stays
     * with the image.
     */
    public void onGetToLeftBoundary() {
        if (mCurrentIndex != 0) {
            mViewPager.setIsNeedHandleEvent(true);
            mViewPager.setReverseTouchNotHandleEvent(CustomViewPager.TouchOrientation.RIGHT);
        } else {
            mViewPager.setIsNeedHandleEvent(false);
        }
    }

    /**
     * Mirror of the left case: the pager takes the touch unless mCurrentIndex equals the adapter's
     * count.
     */
    public void onGetToRightBoundary() {
        if (mCurrentIndex != mViewPager.getAdapter().getCount()) {
            mViewPager.setIsNeedHandleEvent(true);
            mViewPager.setReverseTouchNotHandleEvent(CustomViewPager.TouchOrientation.LEFT);
        } else {
            mViewPager.setIsNeedHandleEvent(false);
        }
    }

    public void onGetToTopBoundary() {
    }

    public void onGetToBottomBoundary() {
    }

    /**
     * When the image cannot be dragged, the pager handles every swipe.
     */
    public void onCanNotDrag() {
        mViewPager.setIsNeedHandleEvent(true);
    }

    /**
     * Leaving a boundary or scaling gives touches back to the image, so panning and zooming are
     * not taken as page swipes.
     */
    public void onLeaveBoundary() {
        mViewPager.setIsNeedHandleEvent(false);
    }

    public void onScale() {
        mViewPager.setIsNeedHandleEvent(false);
    }

    /**
     * The share and save buttons, the retry button and the back area are matched by id. Any other
     * view that has this activity as its click listener falls to the default branch.
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.gallery_layout_share:
            sharePic(mCurrentIndex);
            break;
        case R.id.gallery_layout_save:
            savePic();
            break;
        case R.id.wait_view_layout_button:
            if (!TextUtils.isEmpty(mInfoId)) {
                startGetInfoGallery();
            }
            break;
        case R.id.title_left_layout:
            finish();
            break;
        default:
            // Taps toggle the panels only while the pager is visible, not during loading or on the
            // error view.
            if (mViewPager.getVisibility() == View.VISIBLE) {
                hideOrShowControler(mIsNeedHideControler);
                mIsNeedHideControler = !mIsNeedHideControler;
            }
            break;
        }
    }

    private void sharePic(int index) {
        // Same range check as savePic, so an index of -1 or one past the list shares nothing.
        if (mPics == null || index < 0 || mPics.size() <= index) {
            return;
        }
        PicModel picModel = mPics.get(index);
        OnekeyShare oks = OnekeyShare.getInstance(this);
        oks.setTitle(getString(R.string.share_pic_from_cheyooh));
        oks.setSite(getString(R.string.share_pic_from_cheyooh));
        // The picture URL is used for every link and image field, so each share target gets the
        // same address.
        oks.setSiteUrl(picModel.getUrl());
        oks.setUrl(picModel.getUrl());
        oks.setTitleUrl(picModel.getUrl());
        oks.setText(getString(R.string.share_pic_from_cheyooh));
        oks.setImageUrl(picModel.getUrl());
        MobclickAgent.onEvent(this, "SharePhoto");
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {

            // Gives WeChat, WeChat Moments and QQ the same text as the default before the share is
            // sent.
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                String name = platform.getName();
                if (name.equals(Wechat.NAME) || name.equals(WechatMoments.NAME)) {
                    paramsToShare.text = getString(R.string.share_pic_from_cheyooh);
                } else if (QQ.NAME.equals(name)) {
                    paramsToShare.text = getString(R.string.share_pic_from_cheyooh);
                }
            }
        });
        // A failure while opening the share UI is only logged, so the gallery stays open.
        try {
            oks.show(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below so usage time is recorded only while this screen
        // is in front.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private class ViewPagerPageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageScrollStateChanged(int arg0) {

        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Keeps mCurrentIndex in step with swipes, so save, share and the boundary callbacks act
         * on the visible page, and refreshes the "n/total" title.
         */
        public void onPageSelected(int index) {
            mCurrentIndex = index;
            mTitleLayout.setTitleText((mCurrentIndex + 1) + "/" + mPics.size());
        }
    }

    /**
     * Back from the title bar closes the gallery, as the title_left_layout case in onClick does.
     */
    public void onBackClick() {
        LogUtil.e(TAG, " -- back ---");
        finish();
    }

    public void onNaviItemClick(int pos) {

    }
}
