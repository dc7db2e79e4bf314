/*
 * Builds a titled, read-only row with a content TextView and an arrow icon. A click anywhere on
 * the row is forwarded to a CustomClickListener along with the content TextView and this row's
 * tag, so the receiver can fill in the chosen value.
 */
package com.android.cheyooh.activity.usedcar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.cheyooh.beijing.R;

public class PublishCarSimpleTextInfo implements View.OnClickListener {
	
	private int mTag = -1000;
	
	private View mView;
	
	private TextView mTextView;
	
	private ImageView mArrowIv;
	
	private CustomClickListener mListener;
	
	public PublishCarSimpleTextInfo(Context context, int titleResID, int tag) {
		mTag = tag;
		mView = LayoutInflater.from(context).inflate(R.layout.publish_car_simple_textview_layout, null);
		mTextView = (TextView) mView.findViewById(R.id.publish_car_simple_textview_layout_content_tv);
		mArrowIv = (ImageView) mView.findViewById(R.id.publish_car_simple_textview_layout_arrow);
		TextView titleTv = (TextView) mView.findViewById(R.id.publish_car_simple_textview_layout_title_tv);
		titleTv.setText(titleResID);
	}
	
	public View getView() {
		return mView;
	}
	
	public TextView getContentTextView() {
		return mTextView;
	}
	
	public void showDefaultHint() {
		mTextView.setHint(R.string.please_choose);
	}
	
	public void hideArrowImage() {
		mArrowIv.setVisibility(View.GONE);
	}
	
	/**
	 * Returns the int given to the constructor; this class is not a View.
	 */
	public int getTag() {
		return mTag;
	}
	
	/**
	 * The row's click listener is set only for a non-null listener. If null is passed later, the
	 * row stays clickable, but onClick does nothing because mListener is null.
	 */
	public void setCustomClickListener(CustomClickListener l) {
		if (l != null) {
			mView.setOnClickListener(this);
		}
		mListener = l;
	}
	
	@Override
	public void onClick(View v) {
		if (mListener != null) {
			mListener.onClick(mTextView, mTag);
		}
	}
	
	public static interface CustomClickListener {
		public void onClick(TextView tv, int tag);
	}
	
}
