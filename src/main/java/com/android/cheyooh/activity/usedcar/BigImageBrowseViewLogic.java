/*
 * Wraps one full-size image page: it inflates the page layout, passes the caller's click,
 * drag-to-boundary and drag-ability queries through to the gesture image view, and holds off
 * downloading until loadAndShowImage is called. The download goes through the given
 * ProgressedImageLoader, which is handed both the image view and the progress view.
 */
package com.android.cheyooh.activity.usedcar;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.android.cheyooh.beijing.R;
import com.android.cheyooh.util.ProgressedImageLoader;
import com.android.cheyooh.view.ProgressImageView;
import com.android.cheyooh.view.scaleimageview.DragToBoundaryListener;
import com.android.cheyooh.view.scaleimageview.GestureImageView;

/**
 * 大图浏览界面的业务逻辑类，用于加载大图并负责大图的展示。
 * 
 *
 */
public class BigImageBrowseViewLogic {

	private View mView;
	private GestureImageView mImageView;
	private ProgressImageView mProgressImageView;
	
	private String mBigImageUrl;
	/**
	 * Becomes true only once a load request has actually been issued, which makes later
	 * loadAndShowImage calls do nothing.
	 */
	private boolean mIsLoaded = false;
	
	private ProgressedImageLoader mImageLoader;
	
	
	public BigImageBrowseViewLogic(Context context, String bigImageUrl, ProgressedImageLoader imageLoader) {
		mBigImageUrl = bigImageUrl;
		mImageLoader = imageLoader;
		init(context);
	}
	
	
	private void init(Context context) {
		// Inflated with a null parent, so the root's layout parameters only take effect once the
		// caller adds the view to a container.
		mView = LayoutInflater.from(context).inflate(R.layout.big_image_browse_layout, null);
		mImageView = (GestureImageView) mView.findViewById(R.id.big_image_browse_gestureimageview);
		mProgressImageView = (ProgressImageView) mView.findViewById(R.id.big_image_browse_progress_view);
	}
	
	
	public View getView() {
		return mView;
	}
	
	
	public void setGestureImageViewClickListener(View.OnClickListener l) {
		mImageView.setOnClickListener(l);
	}
	
	
	public void setDragToBoundaryListener(DragToBoundaryListener l) {
		mImageView.setDragToBoundaryListener(l);
	}
	
	
	/**
	 * 横坐标方向上图片是否可以拖动
	 */
	public boolean isCanDragX() {
		// Delegates to the gesture view so an outer pager can decide whether a horizontal drag
		// belongs to the image or should page.
		return mImageView.isCanDragX();
	}
	
	
	public boolean isCanDragY() {
		return mImageView.isCanDragY();
	}
	
	
	/**
	 * 外层逻辑可以调用本方法来通知本类加载并显示图片。
	 */
	public void loadAndShowImage() {
		if (!mIsLoaded) {
			reloadImageView();
		}
	}
	
	
	public String getBigImageUrl() {
		return mBigImageUrl;
	}
	
	
	private void reloadImageView() {
		// With an empty URL or no loader nothing is requested and mIsLoaded stays false, so a
		// later call tries again.
		if (!TextUtils.isEmpty(mBigImageUrl) && mImageLoader != null) {
			mImageLoader.displayImage(mBigImageUrl, mImageView, mProgressImageView);
			mIsLoaded = true;
		}
	}
}
