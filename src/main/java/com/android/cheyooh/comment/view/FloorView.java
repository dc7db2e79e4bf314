/*
 * Shows the replies under one comment as a vertical list of rows made by a SubCommentsViewFactory.
 * init needs the reply list, factory and listener set first. With folding on and more than two
 * replies, only two rows show and the rest wait in hideSubFloorList behind a toggle row that calls
 * changehideViewState. Every rebuild or toggle hides the divider of the last reply row.
 */
package com.android.cheyooh.comment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.android.cheyooh.Models.SubCommontsModel;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.interfaces.CommentViewClickListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class FloorView extends LinearLayout implements CommentHideView.HideViewState {
	private List<SubCommontsModel> subCommonts;
	/**
	 * Reply rows past the second, built once in init and moved in and out of the layout by
	 * changehideViewState.
	 */
	private List<View> hideSubFloorList = new ArrayList<View>();
	private CommentViewClickListener commontClickListener;
	private SubCommentsViewFactory subCommontsViewFactory;
	private View hideView;
	/**
	 * Not reset by addSubFloorView, so a list that was expanded is rebuilt expanded.
	 */
	private boolean isExtend = false;
	
	private boolean needExtendSubFloor = false;
	
    public FloorView(Context context) {
         super(context);
    }
 
    public FloorView(Context context, AttributeSet attrs) {
         super(context, attrs);
    }
    
    public void setCommontClickListener(CommentViewClickListener commontClickListener) {
		this.commontClickListener = commontClickListener;
	}

	public void setSubCommonts(List<SubCommontsModel> subCommonts) {
		this.subCommonts = subCommonts;
	}

	public void setSubCommontsViewFactory(SubCommentsViewFactory subCommontsViewFactory) {
		this.subCommontsViewFactory = subCommontsViewFactory;
	}
	
	public void setNeedExtendSubFloor(boolean needExtendSubFloor) {
		this.needExtendSubFloor = needExtendSubFloor;
	}

	/**
	 * Example with five replies, folded and collapsed: rows 0 and 1 are added, rows 2 to 4 go to
	 * hideSubFloorList, and the toggle is built with count 3. That gives three children, so the
	 * divider at index 1 is cleared.
	 */
	public void init() {
		int size = subCommonts.size();
		if (needExtendSubFloor) {
			if (size > 2) {
				addView(subCommontsViewFactory.createSubFoorView(subCommonts.get(0), this, commontClickListener));
				addView(subCommontsViewFactory.createSubFoorView(subCommonts.get(1), this, commontClickListener));
				
				for(int i = 2; i < subCommonts.size(); i++) {
					hideSubFloorList.add(subCommontsViewFactory.createSubFoorView(subCommonts.get(i), this, commontClickListener));
				}
				
				if (isExtend) {
					hideView = subCommontsViewFactory.createHideFoorView(this, this, size - 2, false);
					
					for(View view : hideSubFloorList) {
						addView(view);
					}
					
				} else {
					hideView = subCommontsViewFactory.createHideFoorView(this, this, size - 2, true);
				}
				
				addView(hideView);
				
				int childCount = this.getChildCount();
				if (childCount >= 2) {
					clearViewDivider(childCount - 2);
				}
			} else {
				addAllSubFloorAView();
			}
		}else {
			addAllSubFloorAView();
		}
	}

	private void addAllSubFloorAView() {
		for(int i = 0; i < subCommonts.size(); i++) {
			addView(subCommontsViewFactory.createSubFoorView(subCommonts.get(i), this, commontClickListener));
		}
		
		int childCount = this.getChildCount();
		if (childCount >= 1) {
			clearViewDivider(childCount - 1);
		}
	}

	/**
	 * Expanding takes the toggle off, shows the divider of the row that was last, then appends the
	 * hidden rows and puts the toggle back at the end. Collapsing only removes the hidden rows.
	 * Either way the row just above the toggle loses its divider, so collapsing back to rows 0, 1
	 * and the toggle clears row 1 again.
	 */
	@Override
	public void changehideViewState(boolean extend) {
		isExtend = extend;
		if (isExtend) {
			MobclickAgent.onEvent(getContext(), "2_3_3_11");
			removeView(hideView);
			View view = this.getChildAt(getChildCount() - 1);
			if (view != null) {
				view.findViewById(R.id.view_divider).setVisibility(View.VISIBLE);
			}
			for(View hideSubFloor : hideSubFloorList) {
				addView(hideSubFloor);
			}
				
			addView(hideView);
			
		} else {
			MobclickAgent.onEvent(getContext(), "2_3_3_11_1");
			for(View hideSubFloor : hideSubFloorList) {
				removeView(hideSubFloor);
			}
		}
		
		int childCount = this.getChildCount();
		if (childCount >= 2) {
			clearViewDivider(childCount - 2);
		}
		
	}
	
	private void clearViewDivider(int pos) {
		View view = this.getChildAt(pos);
		if (view != null) {
			view.findViewById(R.id.view_divider).setVisibility(View.GONE);
		}
	}

	/**
	 * Appends the reply, then drops all child views and runs init again, so the new row follows
	 * the same folding rules.
	 */
	public void addSubFloorView(SubCommontsModel subCommontsModel) {
		if (subCommonts == null) {
			subCommonts = new ArrayList<SubCommontsModel>();
		}
		subCommonts.add(subCommontsModel);
		Log.e("currentPoint", subCommonts.size() + "  添加");
		hideSubFloorList.clear();
		removeAllViews();
		init();
	}

	/**
	 * Only empties the list; rows already attached stay in the layout.
	 */
	public void clearHideViews() {
		hideSubFloorList.clear();
	}
}
