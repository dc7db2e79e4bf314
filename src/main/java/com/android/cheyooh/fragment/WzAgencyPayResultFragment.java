/*
 * Shows the outcome of an agency payment and offers two follow-up actions. onActivityCreated reads
 * the result code from the host activity's "buy_result" extra and sets the text, icon and button
 * visibility from it. onClick then either swaps back to the fragment given to the constructor or
 * opens the order manager on a tab chosen by that same code. onActivityCreated must run before any
 * click, since it is the only place mPayResult is set.
 */
package com.android.cheyooh.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.cheyooh.activity.AgencyOrderManagerActivity;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.util.ActivityUtil;

@SuppressLint("ValidFragment")
public class WzAgencyPayResultFragment extends WzAgencyBaseFragment {
	
	/**
	 * Result code from the intent: 1 is success, 2 is failure, and any other value, including the
	 * -1 used when the extra is absent, takes the last display branch.
	 */
	private int mPayResult;
	
	/**
	 * Fragment that the rebuy button swaps back to, supplied through the non-default constructor
	 * that the ValidFragment lint suppression allows.
	 */
	private WzAgencyBaseFragment backFragment;
	
	public WzAgencyPayResultFragment(WzAgencyBaseFragment fragment) {
		backFragment = fragment;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRebuy:
			replaceFragment(backFragment);
			break;
		case R.id.btnQueryOrder:
			int fragmentTag = AgencyOrderManagerActivity.PAGE_ALEADY_PAY;
			// Only code 2 opens the wait-pay tab; success and unknown codes open the already-paid
			// tab.
			if (mPayResult == 2) {
				fragmentTag = AgencyOrderManagerActivity.PAGE_WAIT_PAY;
			}
			AgencyOrderManagerActivity.gotoAgencyOrderManagerActivity(mActivity, fragmentTag);
			mActivity.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.agency_pay_result;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		TextView txtResult = (TextView) mFragmentView.findViewById(R.id.txtResult);
		Button btnQueryOrder = (Button) mFragmentView.findViewById(R.id.btnQueryOrder);
		btnQueryOrder.setOnClickListener(this);
		Button btnRebuy = (Button) mFragmentView.findViewById(R.id.btnRebuy);
		btnRebuy.setOnClickListener(this);
		mPayResult = mActivity.getIntent().getIntExtra("buy_result", -1);
		if (mPayResult == 1) {
			// After a success there is nothing to rebuy, so only the query button stays.
			btnRebuy.setVisibility(View.GONE);
			txtResult.setText(mActivity.getString(R.string.buy_success));
			ActivityUtil.setTextViewDrawable(mActivity, txtResult, R.drawable.buy_success, ActivityUtil.TOP);
		} else if (mPayResult == 2){
			txtResult.setText(mActivity.getString(R.string.buy_failed));
			ActivityUtil.setTextViewDrawable(mActivity, txtResult, R.drawable.buy_failed, ActivityUtil.TOP);
		} else {
			txtResult.setText(mActivity.getString(R.string.buy_failed));
			ActivityUtil.setTextViewDrawable(mActivity, txtResult, R.drawable.buy_wait, ActivityUtil.TOP);
		}
	}

}
