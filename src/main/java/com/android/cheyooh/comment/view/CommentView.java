/*
 * Builds and manages the view for one top-level comment: author, time, text, gender icon, a like
 * button with count, and a FloorView holding its replies. createCommontView inflates the layout,
 * binds child views, fills in data and finally configures the reply floor, which also settles
 * divider visibility. Clicks on the comment body and the like area go to a
 * CommentViewClickListener. The like request passes this object back as IUpdateLikeState, and
 * updateLikeState later flips the local like flag, adjusts the count stored in the model and
 * redraws the button.
 */
package com.android.cheyooh.comment.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.cheyooh.Models.FatherCommontsModel;
import com.android.cheyooh.Models.SubCommontsModel;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.interfaces.CommentViewClickListener;
import com.android.cheyooh.interfaces.IUpdateLikeState;

import java.util.List;

public class CommentView implements View.OnClickListener,IUpdateLikeState {
	private FatherCommontsModel fatherCommontsModel;
	private CommentViewClickListener commontClickListener;
	private LayoutInflater mInflater;
	private View view;
	private LinearLayout fatherCommontView;
	private ImageView icon;
	private TextView name;
	private TextView date;
	private TextView content;
	private LinearLayout likeLayout;
	private TextView likeNum;
	private ImageView likeIcon;
	private FloorView floorView;
	/**
	 * Local like state, seeded from the model in initData and flipped only after a successful like
	 * or unlike.
	 */
	private boolean like;
	private boolean isSubFloorNeedExtend = false;



	
	public CommentView(FatherCommontsModel fatherCommontsModel, LayoutInflater inflater,
			CommentViewClickListener commontClickListener,boolean isSubFloorNeedExtend) {
		this.fatherCommontsModel = fatherCommontsModel;
		mInflater = inflater;
		this.commontClickListener = commontClickListener;
		this.isSubFloorNeedExtend = isSubFloorNeedExtend;
	}

	/**
	 * 构建评论对于的View
	 */
	public View createCommontView() {
		// initView must run before initData because it looks up the views that initData fills;
		// addFloorView runs last because it overrides the divider visibility that initView set.
		view = mInflater.inflate(R.layout.layout_connonts, null);
		initView();
		initData();
		addFloorView();
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_like:
			// Sends 0 when the comment is already liked, asking to unlike, and 1 otherwise, with
			// this view as the callback that updates the display.
			if (commontClickListener != null)
				commontClickListener.likeClick(fatherCommontsModel
						.getCommentId(), like == true ? 0 : 1, this);
			break;
		case R.id.layout_father_commont:
			// Not null-checked, but initView registers this click handler only when a listener
			// exists.
			commontClickListener.onCommentViewClick(fatherCommontsModel.getCommentId());
			break;
		}
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		icon = (ImageView) view.findViewById(R.id.iv_commonts_icon);
		name = (TextView) view.findViewById(R.id.tv_name);
		date = (TextView) view.findViewById(R.id.tv_date);
		content = (TextView) view.findViewById(R.id.comments_content);
		likeLayout = (LinearLayout) view.findViewById(R.id.layout_like);
		likeNum = (TextView) view.findViewById(R.id.like_size);
		likeIcon = (ImageView) view.findViewById(R.id.iv_like);
		floorView = (FloorView) view.findViewById(R.id.layout_floor_view);
		fatherCommontView = (LinearLayout) view.findViewById(R.id.layout_father_commont);

		// Without a listener the comment is shown as non-clickable: plain background, no click
		// handlers and the divider hidden.
		if (commontClickListener == null) {
			fatherCommontView.setBackgroundResource(R.drawable.c_list_selector_normal);
			fatherCommontView.setOnClickListener(null);
			likeLayout.setOnClickListener(null);
			view.findViewById(R.id.view_divider).setVisibility(View.GONE);
		}else{
			fatherCommontView.setBackgroundResource(R.drawable.c_list_selector);
			fatherCommontView.setOnClickListener(this);
			likeLayout.setOnClickListener(this);
			view.findViewById(R.id.view_divider).setVisibility(View.VISIBLE);
		}
			
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		name.setText(fatherCommontsModel.getName() != null ? fatherCommontsModel
				.getName() : "");
		date.setText(fatherCommontsModel.getTime() != null ? fatherCommontsModel
				.getTime() : "");
		content.setText(fatherCommontsModel.getContent());
		like = fatherCommontsModel.isLike();
		// Gender "1" gets the male icon and any other non-null value the female icon; null leaves
		// the icon as inflated.
		if(fatherCommontsModel.getGender() != null)//1=male
			icon.setBackgroundResource(fatherCommontsModel.getGender().equals("1")?R.drawable.icon_man:R.drawable.icon_girl);
		initLikeState();
	}

	/**
	 * 据like属性，显示相应的样式
	 */
	private void initLikeState() {

		likeLayout.setBackgroundResource(like == true ? R.drawable.like
				: R.drawable.like_normal);
		likeIcon.setBackgroundResource(like == true ? R.drawable.like_ed
				: R.drawable.un_like);
		likeNum.setTextColor(like == true ? mInflater.getContext()
				.getResources().getColor(R.color.editcar_color2) : mInflater
				.getContext().getResources().getColor(R.color.color_828282));
		likeNum.setText(fatherCommontsModel.getLikeNum());
	}

	/**
	 * 添加二楼评论
	 */
	private void addFloorView() {
		List<SubCommontsModel> subCommonts = fatherCommontsModel
				.getSubCommonts();
		SubCommentsViewFactory subCommentsViewFactory = new SubCommentsViewFactory();
		floorView.setSubCommontsViewFactory(subCommentsViewFactory);
		floorView.setCommontClickListener(commontClickListener);
		floorView.setNeedExtendSubFloor(isSubFloorNeedExtend);
		// With no replies the floor is hidden and the top divider shown. Otherwise the floor is
		// filled and initialised after its factory, listener and extend flag are set, and the two
		// dividers swap.
		if (subCommonts == null || subCommonts.size() == 0){
			floorView.setVisibility(View.GONE);
			view.findViewById(R.id.view_divider).setVisibility(View.VISIBLE);
			view.findViewById(R.id.view_divider_bottom).setVisibility(View.GONE);
		}
		else {
			floorView.setVisibility(View.VISIBLE);
			floorView.setSubCommonts(subCommonts);
			floorView.init();
			hideDividerView();
		}
	}

	/**
	 * 获得二楼评论
	 */
	public FloorView getFloorView() {
		return floorView;
	}

	/**  
	 *  显示二楼的评论
	 */
	public void showFloorView() {
		floorView.setVisibility(View.VISIBLE);
	}

	/*
	 * 喜欢状态改变的回调函数，success=true 成功后更新界面
	 */
	@Override
	public void updateLikeState(boolean success) {
		// On success the stored count moves opposite to the old state, e.g. a liked comment with
		// "12" becomes "11" and unliked. Counts containing 万 are not plain integers and are left
		// unchanged. The button is redrawn either way, so a failed request simply restores the
		// current look.
		if (success) {
			if (like) {
				if(!fatherCommontsModel.getLikeNum().contains("万")){
					int likeNum = Integer.parseInt(fatherCommontsModel
							.getLikeNum()) - 1;
					fatherCommontsModel.setLikeNum(likeNum + "");
				}
			}else{
				if(!fatherCommontsModel.getLikeNum().contains("万")){
				int likeNum = Integer
						.parseInt(fatherCommontsModel.getLikeNum()) + 1;
				fatherCommontsModel.setLikeNum(likeNum + "");
				}
			}
			like = !like;
		}
		initLikeState();
	}

	public void hideDividerView() {
		view.findViewById(R.id.view_divider).setVisibility(View.GONE);
		view.findViewById(R.id.view_divider_bottom).setVisibility(View.VISIBLE);
	}
}
