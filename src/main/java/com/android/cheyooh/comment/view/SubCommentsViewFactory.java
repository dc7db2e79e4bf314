/*
 * Creates reply rows, the fold toggle row and divider views, and keeps no state between calls.
 * Each method takes a LayoutInflater from the parent's context. The parent supplies only that
 * context, and the returned view is not attached to it.
 */
package com.android.cheyooh.comment.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.cheyooh.Models.SubCommontsModel;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.interfaces.CommentViewClickListener;

public class SubCommentsViewFactory {
	public View createSubFoorView(SubCommontsModel subCommontsModel, ViewGroup parent, CommentViewClickListener commontClickListener) {
		LayoutInflater mInflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		SubFloorView subFloorView = new SubFloorView(subCommontsModel, mInflater, commontClickListener);
		return subFloorView.crateSubFloorView();
	}

	/**
	 * size is the number of folded replies, and showExtend is true when FloorView builds the
	 * toggle in its collapsed state. Both go unchanged to CommentHideView.
	 */
	public View createHideFoorView(ViewGroup parent, CommentHideView.HideViewState hideViewState, int size, boolean showExtend) {
		LayoutInflater mInflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		CommentHideView hideView = new CommentHideView(mInflater, hideViewState, size, showExtend);
		return hideView.crateHideView();
	}
	
	public View createDividerView(ViewGroup parent) {
		LayoutInflater mInflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.layout_divider_view, null);
		return view;
	}
	

	
}
