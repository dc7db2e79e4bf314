/*
 * Builds one reply row by inflating the floor layout, writing the reply as coloured HTML text and
 * showing its like state. A tap on the like area asks the CommentViewClickListener to change the
 * like. It passes this object along so the listener can report back through updateLikeState, which
 * adjusts the count and redraws. A tap on the row reports the reply's id, author name and parent
 * id.
 */
package com.android.cheyooh.comment.view;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.cheyooh.Models.SubCommontsModel;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.interfaces.CommentViewClickListener;
import com.android.cheyooh.interfaces.IUpdateLikeState;

public class SubFloorView implements View.OnClickListener, IUpdateLikeState {
	private View view;
	private TextView name, likeNum;
	private LinearLayout likeLayout;
	private ImageView likeIcon;
	/**
	 * Local copy of the model's like flag; updateLikeState keeps the two in step.
	 */
	private boolean like;
	private SubCommontsModel subCommontsModel;
	private LayoutInflater mInflater;
	private CommentViewClickListener commontClickListener;

	public SubFloorView(SubCommontsModel subCommontsModel, LayoutInflater mInflater, CommentViewClickListener commontClickListener) {
		this.subCommontsModel = subCommontsModel;
		this.mInflater = mInflater;
		this.commontClickListener = commontClickListener;
	}


	public View crateSubFloorView() {
		view = mInflater.inflate(R.layout.layout_commont_floor, null);
		initView();
		initData();
		return view;
	}
	
	private void initView() {
		name = (TextView) view.findViewById(R.id.tv_name);
		likeLayout = (LinearLayout) view.findViewById(R.id.layout_like);
		likeNum = (TextView) view.findViewById(R.id.like_size);
		likeIcon = (ImageView) view.findViewById(R.id.iv_like);
		// Always set, but onClick does nothing when there is no listener.
		likeLayout.setOnClickListener(this);
		// Without a listener the row gets the normal background and no row click handler.
		if (commontClickListener == null) {
			view.setBackgroundResource(R.drawable.c_list_selector_normal);
		} else {
			view.setBackgroundResource(R.drawable.c_list_selector);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (commontClickListener != null) {
						commontClickListener.onSubCommentClick(subCommontsModel.getCommentId(), subCommontsModel.getName(), subCommontsModel.getFatherInfoId());
					}
				}
			});
		}
	}

	private void initData() {
		StringBuffer sb = new StringBuffer();
		// Gives "name:content" for a plain reply, or "name回复target:content" when it answers
		// someone, with names in one colour and the rest in another.
		if (subCommontsModel.getBeReplyName() == null || subCommontsModel.getBeReplyName().equals("")) {
			sb.append("<font color=\"#449dfb\">");
			// htmlEncode escapes user text so tags in a name or content show literally.
			// String.valueOf turns a null name or content into the text "null".
			sb.append(TextUtils.htmlEncode(String.valueOf(subCommontsModel.getName())));
			sb.append(":</font><font color=\"#262525\">");
		} else {
			sb.append("<font color=\"#449dfb\">");
			sb.append(TextUtils.htmlEncode(String.valueOf(subCommontsModel.getName())));
			sb.append("</font><font color=\"#262525\">回复</font><font color=\"#449dfb\">");
			sb.append(TextUtils.htmlEncode(subCommontsModel.getBeReplyName()));
			sb.append(":</font><font color=\"#262525\">");
		}
		sb.append(TextUtils.htmlEncode(String.valueOf(subCommontsModel.getContent())));
		sb.append("</font>");
		name.setText(Html.fromHtml(sb.toString()));
		like = subCommontsModel.isLike();
		initLikeState();
	}

	private void initLikeState() {
		likeIcon.setBackgroundResource(like ? R.drawable.like_ed : R.drawable.un_like);
		likeLayout.setBackgroundResource(like ? R.drawable.like : R.drawable.like_normal);
		likeNum.setTextColor(like ? mInflater.getContext().getResources().getColor(R.color.editcar_color2) : mInflater
				.getContext().getResources().getColor(R.color.color_828282));
		likeNum.setText(subCommontsModel.getLikeNum());
	}

	@Override
	public void onClick(View v) {
		if (commontClickListener != null) {
			// Sends 1 to ask for a like and 0 to remove one, chosen from the current state.
			commontClickListener.likeClick(subCommontsModel.getCommentId(), (like ? 0 : 1), this);
		}
	}

	@Override
	public void updateLikeState(boolean isSuccess) {
		if (isSuccess) {
			// abbreviated counts (containing "万") are left unchanged
			if (like) {
				if (!subCommontsModel.getLikeNum().contains("万")) {
					int likeNum = Integer.parseInt(subCommontsModel.getLikeNum());
					subCommontsModel.setLikeNum((--likeNum) + "");
				}
			} else {
				if (!subCommontsModel.getLikeNum().contains("万")) {
					int likeNum = Integer.parseInt(subCommontsModel.getLikeNum());
					subCommontsModel.setLikeNum((++likeNum) + "");
				}
			}
			like = !like;
			subCommontsModel.setLike(like);
		}
		initLikeState();
	}
}
