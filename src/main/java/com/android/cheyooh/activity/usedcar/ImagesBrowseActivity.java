/*
 * Shows the ImageModel list passed in the intent extra "data" as a swipeable pager of large
 * images, with a thumbnail gallery and an "n/total" counter. Each page is built by a
 * BigImageBrowseViewLogic, but a page's big image is only requested when that page becomes
 * current. Tapping an image slides the title bar and gallery out or back in. The zoomable image
 * reports drag and scale events through DragToBoundaryListener. The activity answers by switching
 * whether the pager itself consumes touches, so a zoomed image pans to its edge before a swipe
 * changes page.
 */
package com.android.cheyooh.activity.usedcar;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.cheyooh.Models.ImageModel;
import com.android.cheyooh.adapter.ImagesBrowseGalleryAdapter;
import com.android.cheyooh.adapter.SimplePagerAdapter;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.util.ProgressedImageLoader;
import com.android.cheyooh.view.CustomViewPager;
import com.android.cheyooh.view.CustomViewPager.TouchOrientation;
import com.android.cheyooh.view.scaleimageview.DragToBoundaryListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ImagesBrowseActivity extends Activity implements OnClickListener, DragToBoundaryListener {

    public final static String KEY = "data";

    /**
     * True means the next tap on an image hides the title and gallery panels; onClick flips it
     * after each toggle.
     */
    private boolean mIsNeedHideControler = true;

    private RelativeLayout mTitleLayout;
    private RelativeLayout mGalleryLayout;
    private Gallery mGallery;
    private CustomViewPager mViewPager;
    private TextView mCountTv;

    private ArrayList<ImageModel> mImagesList;
    private ArrayList<View> mViewList;
    private ArrayList<BigImageBrowseViewLogic> mBigImageLogicList;

    private ProgressedImageLoader mImageLoader;
    /**
     * Index of the page on screen, kept in step with the pager by onPageSelected and read by the
     * boundary callbacks.
     */
    private int mCurrentIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.images_browse_layout);

        getData();
        initViews();
        loadViewsData();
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
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mImageLoader.clearWaitQuque();
    };

    private void getData() {
        mImagesList = (ArrayList<ImageModel>) getIntent().getSerializableExtra(KEY);
    }

    private void initViews() {
        mImageLoader = ProgressedImageLoader.getInstance(this);
        mViewPager = (CustomViewPager) findViewById(R.id.images_layout_viewpager);
        mTitleLayout = (RelativeLayout) findViewById(R.id.images_layout_title_layout);
        mGalleryLayout = (RelativeLayout) findViewById(R.id.images_layout_gallery_layout);
        mGallery = (Gallery) findViewById(R.id.images_layout_gallery);
        mCountTv = (TextView) findViewById(R.id.images_layout_count_tv);

        Button backButton = (Button) findViewById(R.id.title_left_layout);
        backButton.setText(R.string.back);
        backButton.setOnClickListener(this);
        findViewById(R.id.title_right_button).setVisibility(View.GONE);

        ((TextView) findViewById(R.id.title_text)).setText(R.string.image_browse);
    }

    private void loadViewsData() {
        // With no images the gallery is hidden and the pager gets no adapter, so only the title
        // bar shows.
        if (mImagesList == null || mImagesList.size() == 0) {
            mGalleryLayout.setVisibility(View.GONE);
            return;
        }
        loadGalleryData();
        loadViewPagerData();
    }

    private void loadGalleryData() {
        mGallery.setAdapter(new ImagesBrowseGalleryAdapter(this, mImagesList));
        mGallery.setOnItemClickListener(new GalleryItemClickListener());
    }

    private void loadViewPagerData() {
        mViewList = new ArrayList<View>();
        mBigImageLogicList = new ArrayList<BigImageBrowseViewLogic>();
        // Builds one view logic per image at the same index as its view, so position p in the
        // pager, the gallery and mBigImageLogicList all refer to the same image. Each logic sends
        // taps and boundary events back to this activity.
        for (int i = 0; i < mImagesList.size(); ++i) {
            BigImageBrowseViewLogic viewLogic = new BigImageBrowseViewLogic(this,
                    mImagesList.get(i).getBigImageUrl(), mImageLoader);
            View view = viewLogic.getView();
            viewLogic.setGestureImageViewClickListener(this);
            viewLogic.setDragToBoundaryListener(this);
            mBigImageLogicList.add(viewLogic);
            mViewList.add(view);
        }
        mViewPager.setAdapter(new SimplePagerAdapter(mViewList));
        mViewPager.setOnPageChangeListener(new ViewPagerPageChangeListener());
        // The first page is loaded here directly rather than through onPageSelected; for five
        // images the counter starts at "1/5".
        mViewPager.setCurrentItem(mCurrentIndex);
        mBigImageLogicList.get(mCurrentIndex).loadAndShowImage();
        mCountTv.setText((mCurrentIndex + 1) + "/" + mImagesList.size());
    }
    
    private void hideOrShowControler(final boolean isNeedHide) {
        Animation titleLayoutAnim = null;
        Animation galleryLayoutAnim = null;
        
        if (isNeedHide) {
            titleLayoutAnim = AnimationUtils.loadAnimation(this, R.anim.top_panel_exit);
            galleryLayoutAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_panel_exit);
        } else {
            titleLayoutAnim = AnimationUtils.loadAnimation(this, R.anim.top_panel_entry);
            galleryLayoutAnim = AnimationUtils.loadAnimation(this, R.anim.bottom_panel_entry);
        }
        
        // Only the gallery animation carries a listener, and it switches both panels. On show they
        // become visible when the animation starts, so the entry is seen; on hide they go GONE
        // when it ends, so the exit plays first.
        galleryLayoutAnim.setAnimationListener(new AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
                if (isNeedHide == false) {
                    mTitleLayout.setVisibility(View.VISIBLE);
                    mGalleryLayout.setVisibility(View.VISIBLE);
                }
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {}
            
            @Override
            public void onAnimationEnd(Animation animation) {
                if (isNeedHide) {
                    mTitleLayout.setVisibility(View.GONE);
                    mGalleryLayout.setVisibility(View.GONE);
                }
            }
        });
        mTitleLayout.startAnimation(titleLayoutAnim);
        mGalleryLayout.startAnimation(galleryLayoutAnim);
    }

    private void exit() {
        finish();
    }

    private class GalleryItemClickListener implements OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Moving the pager triggers onPageSelected, which loads the image and updates the
            // counter; its gallery check then finds the positions already equal.
            mViewPager.setCurrentItem(position);
        }
    }

    private class ViewPagerPageChangeListener implements OnPageChangeListener {

        @Override
        public void onPageSelected(int position) {
            mCurrentIndex = position;
            mBigImageLogicList.get(position).loadAndShowImage();
            mCountTv.setText((mCurrentIndex + 1) + "/" + mImagesList.size());
            // A page whose image can be dragged sideways takes horizontal touches itself, so the
            // pager stops handling events; otherwise the pager swipes as usual.
            if (mBigImageLogicList.get(position).isCanDragX()) {
                mViewPager.setIsNeedHandleEvent(false);
            } else {
                mViewPager.setIsNeedHandleEvent(true);
            }
            // Skips re-selecting the gallery when it already shows this position, as after a
            // gallery click.
            if (mGallery.getSelectedItemPosition() != position) {
                mGallery.setSelection(position);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageScrollStateChanged(int state) {}
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_left_layout:
                exit();
                break;
            default:
                // Any other clicked view, in practice the image views registered in
                // loadViewPagerData, toggles the panels.
                hideOrShowControler(mIsNeedHideControler);
                mIsNeedHideControler = !mIsNeedHideControler;
                break;
        }
    }

    /* 拖拽边界监听 */
    @Override
    public void onGetToLeftBoundary() {
        // At the image's left edge on any page but the first, the pager takes touches again so the
        // user can swipe back. On the first page there is no previous page, so the pager leaves
        // events to the image.
        if (mCurrentIndex != 0) {
            mViewPager.setIsNeedHandleEvent(true);
            mViewPager.setReverseTouchNotHandleEvent(TouchOrientation.RIGHT);
        } else {
            mViewPager.setIsNeedHandleEvent(false);
        }
    }

    @Override
    public void onGetToRightBoundary() {
        // The last index is count minus one: 5 pages give index 4, where there is no next page and
        // the pager leaves events to the image.
        if (mCurrentIndex != mViewPager.getAdapter().getCount() - 1) {
            mViewPager.setIsNeedHandleEvent(true);
            mViewPager.setReverseTouchNotHandleEvent(TouchOrientation.LEFT);
        } else {
            mViewPager.setIsNeedHandleEvent(false);
        }
    }

    @Override
    public void onGetToTopBoundary() {}

    @Override
    public void onGetToBottomBoundary() {}

    @Override
    public void onCanNotDrag() {
        // An image that cannot be dragged never pans, so the pager handles all swipes.
        mViewPager.setIsNeedHandleEvent(true);
    }

    @Override
    public void onLeaveBoundary() {
        // Once the image moves away from an edge, touches go back to the image and the pager stays
        // still.
        mViewPager.setIsNeedHandleEvent(false);
    }

    @Override
    public void onScale() {
        // Pinch gestures must reach the image, so the pager is kept out of them.
        mViewPager.setIsNeedHandleEvent(false);
    }
    /* 拖拽边界监听 */
}
