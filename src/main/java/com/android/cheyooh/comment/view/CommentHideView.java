/*
 * Builds a toggle bar for a comment thread with two mutually exclusive links: one to expand,
 * labelled with the count passed in, and one to collapse. crateHideView must be called first,
 * because it inflates the layout and wires both links. After that each click swaps which link is
 * visible and reports the new state through the HideViewState callback, true meaning expanded.
 */
package com.android.cheyooh.comment.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.cheyooh.beijing.R;

public class CommentHideView implements View.OnClickListener {
	private LayoutInflater mInflater;
	private View view;
	private TextView extendCommonts;
	private TextView contractCommonts;
	private HideViewState hideViewState;
	private int size = 0;
	private boolean showExtend = false;

	public CommentHideView(LayoutInflater inflater,HideViewState hideViewState, int size,boolean showExtend) {
		this.mInflater = inflater;
		this.hideViewState = hideViewState;
		this.size = size;
		this.showExtend = showExtend;
	}

	public View crateHideView() {

		view = mInflater.inflate(R.layout.layout_commonts_hide, null);
		initView();
		return view;
	}

	private void initView() {
		extendCommonts = (TextView) view.findViewById(R.id.tv_extend_sub);
		contractCommonts = (TextView) view.findViewById(R.id.tv_contract_sub);
		// size is substituted into the more_commonts format string, so that resource must take one
		// argument.
		extendCommonts.setText(mInflater.getContext().getResources().getString(R.string.more_commonts,size));
		extendCommonts.setOnClickListener(this);
		contractCommonts.setOnClickListener(this);

		// showExtend chooses the starting state: true shows the expand link, false the collapse
		// link.
		if(showExtend){
			extendCommonts.setVisibility(View.VISIBLE);
			contractCommonts.setVisibility(View.GONE);
		}else{
			extendCommonts.setVisibility(View.GONE);
			contractCommonts.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_extend_sub:
			hideViewState.changehideViewState(true);
			extendCommonts.setVisibility(View.GONE);
			contractCommonts.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_contract_sub:
			hideViewState.changehideViewState(false);
			extendCommonts.setVisibility(View.VISIBLE);
			contractCommonts.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}

	/**
	 * Implemented by the owner, which expands or collapses the hidden comments when told.
	 */
	public interface HideViewState {
		void changehideViewState(boolean isExtend);
	}

}
