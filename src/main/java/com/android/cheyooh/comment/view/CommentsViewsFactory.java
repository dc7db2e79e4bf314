/*
 * Creates CommentView instances for top-level comments in one of two modes, chosen by the
 * constructor. With a model list and a container, addCommomtsView builds a view for each non-null
 * model, appends it to the container and keeps the CommentView in mCommontsView for later access.
 * With a single model, createCommontView returns a new CommentView that is not attached anywhere.
 */
package com.android.cheyooh.comment.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.android.cheyooh.Models.FatherCommontsModel;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.interfaces.CommentViewClickListener;

import java.util.ArrayList;
import java.util.List;

public class CommentsViewsFactory {

	private List<FatherCommontsModel> mCommonts;
	private LinearLayout mContainer;
	private LayoutInflater mInflater;
	private CommentViewClickListener mCommontClickListener;
	/**
	 * Filled only by addCommomtsView; views made by createCommontView are not recorded here.
	 */
	private List<CommentView> mCommontsView = new ArrayList<CommentView>();
	private FatherCommontsModel fatherCommontsModel;
	private boolean isSubNeedExtend = false;

	public CommentsViewsFactory() {
	}

	public CommentsViewsFactory(
			FatherCommontsModel fatherCommontsModel,
			LayoutInflater inflater, CommentViewClickListener commontViewClickListener, boolean isSubNeedExtend) {
		this.fatherCommontsModel = fatherCommontsModel;
		mInflater = inflater;
		mCommontClickListener = commontViewClickListener;
		this.isSubNeedExtend = isSubNeedExtend;
	}

	public CommentsViewsFactory(
			List<FatherCommontsModel> commonts, LinearLayout container,
			LayoutInflater inflater,
			CommentViewClickListener commontViewClickListener, boolean isSubNeedExtend) {
		this.mCommonts = commonts;
		mContainer = container;
		mInflater = inflater;
		mCommontClickListener = commontViewClickListener;
		this.isSubNeedExtend = isSubNeedExtend;

	}

	/**
	 * 添加评论
	 */
	public void addCommomtsView() {
		// Requires the list constructor, since mCommonts and mContainer are unset otherwise; null
		// models are skipped.
		for (FatherCommontsModel commontsModel : mCommonts) {
			if (commontsModel != null) {
				CommentView view = new CommentView(commontsModel, mInflater,
						mCommontClickListener, isSubNeedExtend);
				mCommontsView.add(view);
				mContainer.addView(view.createCommontView());
			}
		}
	}

	/**
	 * 创建更多评论的View
	 */
	public View createMoreView(LayoutInflater inflater) {
		// Uses the inflater passed in rather than the field, so it also works after the
		// no-argument constructor.
		View v = inflater.inflate(R.layout.layout_load_more, null);
		return v;
	}

	/**
	 * 创建单个的评论View
	 */
	public CommentView createCommontView() {
		return new CommentView(fatherCommontsModel, mInflater,
				mCommontClickListener, isSubNeedExtend);
	}

	/**
	 * 获取所有评论的View
	 */
	public List<CommentView> getCommontsView() {
		return mCommontsView;
	}

}
