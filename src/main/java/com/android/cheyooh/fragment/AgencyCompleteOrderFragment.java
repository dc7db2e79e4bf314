/*
 * Lists completed agency orders through the base order fragment, reusing the paid-orders layout.
 * The root view is cached and reused across onCreateView calls, and data loads once, the first
 * time the tab becomes visible.
 */
package com.android.cheyooh.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.cheyooh.beijing.R;

public class AgencyCompleteOrderFragment extends BaseAgecnyOrderFragment {

	private View mView;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("currentPoint", " AgencyCompleteOrderFragment onCreateView");
		// The cached view must leave its old parent before it is returned again, because a view
		// can have only one parent.
		if(mView!=null){
			ViewGroup parent=(ViewGroup)mView.getParent();
			if (parent != null) parent.removeView(mView);
			Log.e("currentPoint", "UserVisible :"+mIsVisibleToUser);
			return mView;
		}
		mView = getView(inflater, R.layout.fragment_agency_aleady_pay);
		return mView;
	}

	@Override
	protected OrderType getOrderType() {
		return OrderType.O_COMPLETE;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		mIsVisibleToUser = isVisibleToUser;
		// mLoadedData stays true afterwards, so later visibility changes never reload; unlike the
		// paid-orders tab, there is no refresh check.
		if (mIsVisibleToUser&&!mLoadedData) {
			getNetData();
			mLoadedData = true;
		}
	}
}
