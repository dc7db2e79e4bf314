/*
 * Shows a ranked list of IllegalPointModel entries for one city and opens RankerDetailMapActivity
 * for the tapped row. initView binds the list and city label, then starts a request whose engine
 * getNetEngine builds from the city's code. A successful response is appended to mData, and
 * refreshView rebuilds the adapter over it. reloadData repeats this for another city, emptying the
 * list first. Outcomes report to the delegate's loadDataComplete with 3 first, then 4 when rows
 * were shown or 5 otherwise.
 */
package com.android.cheyooh.illegal.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cheyooh.Models.CityRule;
import com.android.cheyooh.Models.CityRuleList;
import com.android.cheyooh.Models.IllegalPointModel;
import com.android.cheyooh.activity.RankerDetailMapActivity;
import com.android.cheyooh.adapter.RankerAdapter;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.interfaces.IllegalDelegate;
import com.android.cheyooh.network.engine.BaseNetEngine;
import com.android.cheyooh.network.engine.IllegalSortNetEngine;
import com.android.cheyooh.network.resultdata.IllegalRankResultData;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class IllegalPointRankerView extends BaseHighIllegalView implements
		AdapterView.OnItemClickListener {

	private ListView mList;
	private IllegalSortNetEngine engine;
	private List<IllegalPointModel> mData = new ArrayList<IllegalPointModel>();
	private RankerAdapter mAdapter;
	private String mCity;
	private TextView mCityTv;

	public IllegalPointRankerView(View view, IllegalDelegate illegalDelegate,
			Activity activity, String city) {
		super(view, illegalDelegate, activity);
		mCity = city;
	}

	@Override
	public void initView() {
		initBaseView();
		initNetTask();
		getNetData();

	}

	@Override
	public void refreshView() {
		// A null or empty mData reports 5 and leaves the current adapter, which getNetData has
		// already emptied.
		if (mData != null && mData.size() > 0) {
			mIllegalDelegate.loadDataComplete(3, 4);
			// A fresh adapter is built over mData itself, so list positions match mData indexes in
			// onItemClick.
			mAdapter = new RankerAdapter(mActivity, mData);
			mList.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			mList.startAnimation(AnimationUtils.loadAnimation(mActivity,
					R.anim.popup_menu_entry));
		} else {
			mIllegalDelegate.loadDataComplete(3, 5);
		}
	}

	@Override
	protected BaseNetEngine getNetEngine() {
		// The city name is looked up in the rule list; an unknown city returns null, which leaves
		// engine null so getNetData shows the choose-city toast instead of sending a request.
		CityRuleList cl = new CityRuleList(mActivity, 1);
		CityRule cr = cl.getCityRule(mCity);
		if (cr != null) {
			engine = new IllegalSortNetEngine(mActivity, cr.getCityCode());
			return engine;
		} else {
			return null;
		}
	}

	private void initBaseView() {
		mList = (ListView) mView.findViewById(R.id.lv_rank);
		mList.setOnItemClickListener(this);
		mCityTv = (TextView) mView.findViewById(R.id.tv_city);
		mCityTv.setText("当前城市   " + mCity);
	}

	private void getNetData() {
		if (engine != null) {
			// Clearing and notifying empties the visible list before the request, so the new
			// city's rows replace the old ones rather than follow them.
			mData.clear();
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			mNetTask.setEngine(engine);
			new Thread(mNetTask).start();
		} else {
			Toast.makeText(mActivity, R.string.please_choose_query_city,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MobclickAgent.onEvent(mActivity, "3_6_3_1");
		IllegalPointModel model = mData.get(position);
		Intent i = new Intent(mActivity, RankerDetailMapActivity.class);
		i.putExtra("model", model);
		mActivity.startActivity(i);
	}

	@Override
	public void onTaskRunSuccessful(int tag, BaseNetEngine engine) {
		IllegalRankResultData resultData = (IllegalRankResultData) engine
				.getResultData();
		if (resultData != null && resultData.getErrorCode() == 0) {
			// Rows are appended, relying on getNetData having cleared mData before this request
			// started.
			mData.addAll(resultData.getIllegalPoints());
			refreshView();
		}
	}

	@Override
	public void onTaskRunError(int tag) {
		mIllegalDelegate.loadDataComplete(3, 5);
	}

	@Override
	public void onTaskRunCanceled(int tag) {
		mIllegalDelegate.loadDataComplete(3, 5);
	}

	/**
	 * The label changes and engine is rebuilt for the new city before the request is made.
	 */
	public void reloadData(String city) {
		mCity = city;
		mCityTv.setText("当前城市   " + city);
		// getNetEngine may return null for an unknown city, and getNetData turns that into the
		// toast.
		engine = (IllegalSortNetEngine) getNetEngine();
		getNetData();
	}
}
