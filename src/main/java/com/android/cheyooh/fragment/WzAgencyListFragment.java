/*
 * Lists the traffic violations found for one agency request, lets the user tick the ones to hand
 * over, and keeps a running count and total price. The request id comes from the host activity's
 * intent; loadData fetches the list and onTaskRunSuccessful sorts it into an adapter, while a
 * LoadingView shows loading, error or empty states and calls back reloadData to retry. Every load
 * result and every row toggle runs checkStatus, which rebuilds the AgencyOrderInfo from the ticked
 * rows and enables the next button only when something is chosen. The next button stores that
 * order info on the host intent and swaps in the confirmation fragment.
 */
package com.android.cheyooh.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.android.cheyooh.Models.AgencyOrderInfo;
import com.android.cheyooh.Models.TrafficViolation;
import com.android.cheyooh.activity.WzAgencyMainActivity;
import com.android.cheyooh.adapter.SelectWzAgnetAdapter;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.network.engine.BaseNetEngine;
import com.android.cheyooh.network.engine.WzAgencyQueryNetEngine;
import com.android.cheyooh.network.resultdata.WzAgencyQueryResultData;
import com.android.cheyooh.network.task.NetTask;
import com.android.cheyooh.util.ActivityUtil;
import com.android.cheyooh.view.LoadingView;
import com.android.cheyooh.view.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WzAgencyListFragment extends WzAgencyBaseFragment implements
		NetTask.NetTaskListener, AdapterView.OnItemClickListener, LoadingView.IReloadDataDelegate {

	private Button btnNextStep;
	private PullToRefreshListView mPullToRefreshListView;
	private SelectWzAgnetAdapter mSelectWzAgnetAdapter;
	private String requestId;
	private View rootView;
	private TextView txtSelectedCount;
	private TextView txtTotalPrice;
	/**
	 * Bottom-bar texts, "0" until checkStatus has run.
	 */
	private String totalPriceStr = "0";
	private String selectedCountStr = "0";
	/**
	 * Setup and the first load run only on the first onActivityCreated; later calls keep the
	 * existing list and selection.
	 */
	private boolean isFirst = true;
	private AgencyOrderInfo agencyOrderInfo;
	private LoadingView mLoadingView;

	/**
	 * Background and text colour resources for the next button's enabled and disabled looks.
	 */
	int agency_btn_blue_selector = R.drawable.agency_btn_blue_selector;
	int btn_disable = R.drawable.btn_disable;
	int white = R.color.white;
	int text_grey = R.color.text_grey;

	@Override
	protected int getLayoutId() {
		return R.layout.agency_select;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (isFirst) {
			isFirst = false;
			btnNextStep = (Button) mFragmentView.findViewById(R.id.btnNextStep);
			rootView = mFragmentView.findViewById(R.id.layoutListView);
			txtSelectedCount = (TextView) mFragmentView
					.findViewById(R.id.txtSelectedCount);
			txtTotalPrice = (TextView) mFragmentView
					.findViewById(R.id.txtTotalPrice);
			mPullToRefreshListView = (PullToRefreshListView) mFragmentView
					.findViewById(R.id.agentListview);
			btnNextStep.setOnClickListener(this);
			mPullToRefreshListView.needToRefreshOnFooter(false);
			mPullToRefreshListView.needToRefreshOnHeader(false);
			mPullToRefreshListView.setOnItemClickListener(this);
			// Read once and reused by every load, including retries from the loading view.
			requestId = mActivity.getIntent().getStringExtra(
					WzAgencyMainActivity.REQUEST_ID);
			// The list stays hidden until a successful load shows it.
			rootView.setVisibility(View.GONE);
			mLoadingView = new LoadingView(mActivity, mFragmentView, this);
			loadData();
			// With no adapter yet, this yields zero counts and a disabled next button.
			checkStatus();
		}
	}

	private void setListViewVisibility(boolean isShowList, boolean isNetError,
			boolean isDataEmpty) {
		if (isShowList) {
			mLoadingView.hideLoadingView();
			rootView.setVisibility(View.VISIBLE);
		} else {
			// Callers pass at most one of the error and empty flags as true, so only one state
			// view is shown.
			if (isNetError) {
				mLoadingView.showErrorView(null, -1);
			}
			if (isDataEmpty) {
				mLoadingView.showEmptyView(
						mActivity
								.getString(R.string.agency_list_empty),
						R.drawable.agency_listview_empty);
			}
			rootView.setVisibility(View.GONE);
		}
	}

	private void checkStatus() {
		int criminalNum = 0;
		float serviceFee = 0.0f;
		int selectedCount = 0;
		List<TrafficViolation> checkedDataList = new ArrayList<TrafficViolation>();
		if (mSelectWzAgnetAdapter != null) {
			List<TrafficViolation> trafficViolationDataList = mSelectWzAgnetAdapter
					.getList();

			// Rows with status 1 are skipped even if ticked; for example ticked rows with penalty
			// 200/fee 30 and penalty 100/fee 30 give count 2 and a total formatted from 360.
			for (TrafficViolation trafficViolation : trafficViolationDataList) {
				if (trafficViolation.getStatus() != 1
						&& trafficViolation.isCheck) {
					checkedDataList.add(trafficViolation);
					criminalNum = criminalNum + trafficViolation.getPenalty();
					serviceFee = serviceFee + trafficViolation.getFee();
					selectedCount++;
				}
			}
		}
		selectedCountStr = ActivityUtil.formatIn2FractionDigits(selectedCount,
				0);
		totalPriceStr = ActivityUtil.formatIn2FractionDigits(criminalNum + serviceFee, 0);
		setTextViewPannable();
		// Rebuilt on every call so the object sent on the next step always matches the current
		// selection.
		agencyOrderInfo = new AgencyOrderInfo();
		agencyOrderInfo.orderCount = selectedCountStr;
		agencyOrderInfo.penalty = ActivityUtil.formatIn2FractionDigits(
				criminalNum, 0);
		agencyOrderInfo.fee = ActivityUtil.formatIn2FractionDigits(serviceFee,
				0);
		agencyOrderInfo.totalPrice = totalPriceStr;
		agencyOrderInfo.trafficViolationList = checkedDataList;
		// The next step is allowed only with at least one selected row.
		if (selectedCount > 0) {
			btnNextStep.setEnabled(true);
			btnNextStep.setBackgroundResource(agency_btn_blue_selector);
			btnNextStep.setTextColor(mActivity.getResources().getColor(white));
		} else {
			btnNextStep.setEnabled(false);
			btnNextStep.setBackgroundResource(btn_disable);
			btnNextStep.setTextColor(mActivity.getResources()
					.getColor(text_grey));
		}
	}

	private void setTextViewPannable() {
		txtTotalPrice.setText(totalPriceStr);
		txtSelectedCount.setText(selectedCountStr);
	}

	private void loadData() {
		mLoadingView.showLoadingView();
		WzAgencyQueryNetEngine engine = new WzAgencyQueryNetEngine(requestId);
		ActivityUtil.requestData(mActivity, engine, this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnNextStep:
			MobclickAgent.onEvent(mActivity, "1_9_1");
			// The order info travels to the confirmation fragment as the host intent's "orderInfo"
			// extra.
			mActivity.getIntent().putExtra("orderInfo",
					agencyOrderInfo);
			replaceFragment(new WzAgencyOrderConfirmFragment(this));
			break;
		default:
			break;
		}
	}

	public void onTaskRunSuccessful(int tag, BaseNetEngine engine) {
		closeProgressDlg();
		switch (tag) {
		case 0:
			WzAgencyQueryResultData resultData = (WzAgencyQueryResultData) engine
					.getResultData();
			if (resultData != null
					&& resultData.getErrorCode() == 0) {
				// A non-empty list is sorted by the natural order of TrafficViolation before it
				// becomes the adapter's data.
				if (resultData.mTrafficViolationList != null
						&& resultData.mTrafficViolationList.size() > 0) {
					List<TrafficViolation> mTrafficViolationList = resultData.mTrafficViolationList;
					if (mTrafficViolationList != null) {
						Collections.sort(mTrafficViolationList);
						mSelectWzAgnetAdapter = new SelectWzAgnetAdapter(
								mActivity, resultData.mTrafficViolationList);
						mPullToRefreshListView
								.setAdapter(mSelectWzAgnetAdapter);
					}
					setListViewVisibility(true, false, false);
				} else {
					// An empty list and a failed response both end in the empty view.
					setListViewVisibility(false, false, true);
				}
			} else {
				setListViewVisibility(false, false, true);
			}
			// Recomputes totals against the new adapter so the bar and button match the loaded
			// rows.
			checkStatus();
			break;
		default:
			break;
		}
	}

	public void onTaskRunError(int tag) {
		// Error and cancel both show the error view, from which the loading view can call
		// reloadData.
		setListViewVisibility(false, true, false);
		checkStatus();
	}

	public void onTaskRunCanceled(int tag) {
		setListViewVisibility(false, true, false);
		checkStatus();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TrafficViolation trafficViolation = mSelectWzAgnetAdapter
				.getItem(position);
		// Status 1 rows cannot be toggled. The event logged depends on the state before the flip,
		// and isImgChecked receives the negated flag to flip it.
		if (trafficViolation.getStatus() != 1) {
			if (trafficViolation.isCheck) {
				MobclickAgent.onEvent(mActivity, "1_9_4");
			} else {
				MobclickAgent.onEvent(mActivity, "1_9_3");
			}
			// Relies on each row's tag being the adapter's ViewHolder.
			SelectWzAgnetAdapter.ViewHolder holder = (SelectWzAgnetAdapter.ViewHolder) view.getTag();
			mSelectWzAgnetAdapter.isImgChecked(trafficViolation,
					holder.imgCheck, !trafficViolation.isCheck);
			checkStatus();
		}
	}

	public void reloadData() {
		loadData();
	}
}
