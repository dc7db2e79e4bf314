/*
 * Builds the header view for the parent comment. buildHeadView inflates the header layout, looks
 * up its widgets and fills them from the FatherCommontsModel passed to the constructor, including
 * the look of the like button.
 */
package com.android.cheyooh.comment.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.cheyooh.Models.FatherCommontsModel;
import com.android.cheyooh.beijing.R;

public class OriginThreadHeaderViewFactory {
	private View view;
	private ImageView icon;
	private TextView name, date, content, likeNum;
	private LinearLayout likeLayout;
	private ImageView likeIcon;
	private boolean like;
	private LayoutInflater mInflater;
	private FatherCommontsModel fatherCommontsModel;

	public OriginThreadHeaderViewFactory(LayoutInflater inflater, FatherCommontsModel fatherCommontsModel) {
		mInflater = inflater;
		this.fatherCommontsModel = fatherCommontsModel;
	}
	/**
	 * Each call inflates a new view with no parent and overwrites the widget fields, so the fields
	 * point at the latest view.
	 */
	public View buildHeadView() {
		view = mInflater.inflate(R.layout.layout_origin_header, null);
		initView();
		initData();
		return view;
	}

	private void initView() {
		icon = (ImageView) view.findViewById(R.id.iv_commonts_icon);
		name = (TextView) view.findViewById(R.id.tv_name);
		date = (TextView) view.findViewById(R.id.tv_date);
		content = (TextView) view.findViewById(R.id.comments_content);
		likeLayout = (LinearLayout) view.findViewById(R.id.layout_like);
		likeNum = (TextView) view.findViewById(R.id.like_size);
		likeIcon = (ImageView) view.findViewById(R.id.iv_like);
	}

	private void initData() {
		// A null name or time shows as empty text, while content is passed through as it is.
		name.setText(fatherCommontsModel.getName() != null ? fatherCommontsModel.getName() : "");
		date.setText(fatherCommontsModel.getTime() != null ? fatherCommontsModel.getTime() : "");
		content.setText(fatherCommontsModel.getContent());
		like = fatherCommontsModel.isLike();
		// Gender "1" picks the man icon and any other non-null value picks the girl icon. A null
		// gender leaves the layout's default background.
		if (fatherCommontsModel.getGender() != null) {
			icon.setBackgroundResource(fatherCommontsModel.getGender().equals("1") ? R.drawable.icon_man : R.drawable.icon_girl);
		}
		initLikeState();
	}
	/**
	 * The background, icon and count colour all follow the like flag that initData read from the
	 * model.
	 */
	private void initLikeState() {
		likeLayout.setBackgroundResource(like ? R.drawable.like : R.drawable.like_normal);
		likeIcon.setBackgroundResource(like ? R.drawable.like_ed : R.drawable.un_like);
		likeNum.setTextColor(like ? mInflater.getContext().getResources().getColor(R.color.editcar_color2) : mInflater
				.getContext().getResources().getColor(R.color.color_828282));
		likeNum.setText(fatherCommontsModel.getLikeNum());
	}
}
