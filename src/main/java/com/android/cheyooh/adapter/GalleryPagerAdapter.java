/*
 * Supplies a ViewPager with one inflated page per picture, each filled by the shared
 * ProgressedImageLoader together with its progress view. Pages are added to the container as they
 * are made and removed when dropped, and the page view itself serves as the key object. Whenever
 * the pager reports a new primary page, the drag listener is told it cannot drag.
 */
package com.android.cheyooh.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.cheyooh.Models.PicModel;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.util.ProgressedImageLoader;
import com.android.cheyooh.view.ProgressImageView;
import com.android.cheyooh.view.scaleimageview.DragToBoundaryListener;

import java.util.ArrayList;

/**
 * One page per gallery picture, loaded with its progress shown. A tap on a picture goes to the
 * click listener; the pictures are shown fitted, never dragged, so the page in view tells the drag
 * listener that swipes are the pager's.
 */
public class GalleryPagerAdapter extends PagerAdapter {
    private final LayoutInflater mInflater;
    private final ArrayList<PicModel> mPics;
    private final View.OnClickListener mClickListener;
    private final DragToBoundaryListener mDragListener;
    private final ProgressedImageLoader mImageLoader;
    /**
     * The page last made primary, kept to detect a change.
     */
    private Object mPrimaryItem;

    public GalleryPagerAdapter(Context context, ArrayList<PicModel> pics, View.OnClickListener clickListener,
            DragToBoundaryListener dragListener, ProgressedImageLoader imageLoader) {
        mInflater = LayoutInflater.from(context);
        mPics = pics;
        mClickListener = clickListener;
        mDragListener = dragListener;
        mImageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        // A null list gives an empty pager.
        return mPics == null ? 0 : mPics.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = mInflater.inflate(R.layout.gallery_item_layout, container, false);
        ImageView imageView = (ImageView) page.findViewById(R.id.gallery_item_image);
        ProgressImageView progressView = (ProgressImageView) page.findViewById(R.id.gallery_item_progress);
        imageView.setOnClickListener(mClickListener);
        // Both the image and the page around it get the listener, so a tap anywhere on the page
        // reaches it.
        page.setOnClickListener(mClickListener);
        PicModel pic = mPics.get(position);
        // A null entry leaves its page without a picture.
        if (pic != null) {
            mImageLoader.displayImage(pic.getUrl(), imageView, progressView);
        }
        // The page view is returned as its own key, which isViewFromObject matches by identity.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager can call this repeatedly for the same page, so the listener is told only when
        // the primary page changes.
        if (object != mPrimaryItem) {
            mPrimaryItem = object;
            if (mDragListener != null) {
                mDragListener.onCanNotDrag();
            }
        }
    }
}
