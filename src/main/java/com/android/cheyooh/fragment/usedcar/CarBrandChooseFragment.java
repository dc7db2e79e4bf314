/*
 * Shows a pinned-header list of car brands loaded over the network and reports the brand the user
 * taps to a registered listener. onCreate reads the brand id argument. onActivityCreated shows the
 * wait view and starts a NetTask on a new thread unless a load has already succeeded. The task's
 * success callback stores the result list, builds the adapter and swaps the wait view for the
 * list; an error code or network error shows a retry button that repeats the load. mList outlives
 * the view, so onCreateView can rebuild the list from it without fetching again. onDestroy cancels
 * the task and notifies the listener.
 */
package com.android.cheyooh.fragment.usedcar;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cheyooh.Models.CarBrandInfoData;
import com.android.cheyooh.adapter.CarBrandListAdapter;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.network.engine.BaseNetEngine;
import com.android.cheyooh.network.engine.CarBrandNetEngine;
import com.android.cheyooh.network.engine.NetCacheStrategy.CacheStrategy;
import com.android.cheyooh.network.resultdata.CarBrandResultData;
import com.android.cheyooh.network.task.NetTask;
import com.android.cheyooh.util.AsyncImageLoader;
import com.android.cheyooh.util.LogUtil;
import com.android.cheyooh.view.PinnedHeaderListView;

import java.util.ArrayList;

public class CarBrandChooseFragment extends Fragment implements
		NetTask.NetTaskListener, AdapterView.OnItemClickListener,
		View.OnClickListener {
	private static final String TAG = "CarBrandChooseFragment";
	public static final String KEY_BRANDID = "brandId";

	/**
	 * Set only from a successful result; onItemClick indexes it by the clicked position, so its
	 * order must match the adapter's rows.
	 */
	private ArrayList<CarBrandInfoData> mList = null;

	private PinnedHeaderListView mListView = null;
	private CarBrandListAdapter mAdapter = null;
	private View mWaitView = null;
	private ProgressBar mProgressBar = null;
	private TextView mHintTv = null;
	/**
	 * Becomes true only after a successful load, so a recreated view does not fetch again; after
	 * an error it stays false and the next onActivityCreated retries.
	 */
	private boolean mIsLoaded = false;
	private String mBrandId = null;

	private NetTask mNetTask = null;

	private CarBrandChooseFragmentListener mListener = null;

	public interface CarBrandChooseFragmentListener {
		public void onSelectedBrand(CarBrandInfoData info);

		public void onFragmentDestroy();
	}

	public void setCarBrandChooseFragmentListener(
			CarBrandChooseFragmentListener listener) {
		this.mListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.i(TAG, "onCreate");

		// getArguments() must not be null, so the fragment has to be created with an arguments
		// Bundle; a missing brandId key yields null, which is passed to the engine as it is.
		this.mBrandId = getArguments().getString(KEY_BRANDID);
		LogUtil.i(TAG, "mBrandId=" + mBrandId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtil.i(TAG, "onCreateView");

		View v = inflater.inflate(R.layout.car_brand_choose_fragment_layout,
				null);

		mListView = (PinnedHeaderListView) v
				.findViewById(R.id.car_brand_choose_listview);
		mWaitView = v.findViewById(R.id.wait_view_layout);
		mProgressBar = (ProgressBar) v
				.findViewById(R.id.wait_view_layout_progress_bar);
		mHintTv = (TextView) v.findViewById(R.id.wait_view_layout_textview);

		// When the view is rebuilt after data was already loaded, the kept list is shown at once
		// instead of the wait view.
		if (this.mList != null && this.mList.size() != 0) {
			showListView();
			reloadListView();
		}

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		LogUtil.i(TAG, "onActivityCreated");

		if (!mIsLoaded) {
			showWaitView();
			loadData();
		}
	}

	private void showWaitView() {
		mHintTv.setText(R.string.loading_wait);
		mHintTv.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.VISIBLE);
		mWaitView.setVisibility(View.VISIBLE);
		mWaitView.findViewById(R.id.wait_view_layout_button).setVisibility(
				View.INVISIBLE);
		// Only the wait view's own listener is cleared; the retry button keeps its listener but
		// stays invisible until showErrorView.
		mWaitView.setOnClickListener(null);
		mListView.setVisibility(View.GONE);
	}

	private void showListView() {
		mWaitView.setVisibility(View.GONE);
		mWaitView.setOnClickListener(null);
		mListView.setVisibility(View.VISIBLE);
	}

	private void showErrorView() {
		mHintTv.setText(R.string.loading_failed_retry);
		mHintTv.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
		mWaitView.setVisibility(View.VISIBLE);
		mWaitView.findViewById(R.id.wait_view_layout_button).setVisibility(
				View.VISIBLE);
		// The retry button routes to onClick, which shows the wait view again and restarts
		// loadData.
		mWaitView.findViewById(R.id.wait_view_layout_button)
				.setOnClickListener(this);
		mListView.setVisibility(View.GONE);
	}

	private void reloadListView() {
		mAdapter = new CarBrandListAdapter(getActivity(), mList,
				AsyncImageLoader.getInstance(getActivity()));
		// The header is inflated against mListView without attaching it, so its layout params
		// resolve for the list.
		mListView.setPinnedHeaderView(getActivity().getLayoutInflater()
				.inflate(R.layout.car_list_section, mListView, false));
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// On each scroll the pinned header is updated for the first visible row, but only
				// while the list is shown.
				if (view.getVisibility() != View.GONE
						&& view instanceof PinnedHeaderListView) {
					((PinnedHeaderListView) view)
							.configureHeaderView(firstVisibleItem);
				}
			}
		});
		mListView.setOnItemClickListener(this);
	}

	private void loadData() {
		CarBrandNetEngine engine = new CarBrandNetEngine(this.mBrandId);
		// The cache lifetime is 7 * 24 * 3600 * 1000 ms, which is 604,800,000 ms, or one week.
		engine.setCacheStrategy(new CacheStrategy(true,
				7 * 24 * 3600 * 1000L, null));
		// Tag 0 identifies this request; onTaskRunSuccessful ignores any other tag.
		mNetTask = new NetTask(getActivity(), engine, 0);
		mNetTask.setListener(this);

		new Thread(mNetTask).start();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		LogUtil.i(TAG, "onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		LogUtil.i(TAG, "onDestroy");

		if (mNetTask != null) {
			// Cancelling and detaching the listener keeps a late result from reaching this
			// destroyed fragment.
			mNetTask.cancel();
			mNetTask.setListener(null);
			mNetTask = null;
		}

		if (mListener != null) {
			mListener.onFragmentDestroy();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mListener != null) {
			// The click position indexes mList directly, so this relies on the list matching the
			// adapter's rows.
			mListener.onSelectedBrand(mList.get(position));
		}
	}

	@Override
	public void onTaskRunSuccessful(int tag, BaseNetEngine engine) {
		if (tag == 0) {
			CarBrandResultData result = (CarBrandResultData) engine
					.getResultData();
			// A nonzero code means the server rejected the request: the server's tip is shown, or
			// a generic message when the tip is empty, followed by the retry view.
			if (result.getErrorCode() != 0) {
				String errorTip = result.getErrorTip();

				if (TextUtils.isEmpty(errorTip)) {
					Toast.makeText(getActivity(),
							R.string.load_faild_please_try_again,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(), errorTip, Toast.LENGTH_SHORT)
							.show();
				}

				this.showErrorView();
			} else {
				this.mList = result.getResultList();
				reloadListView();
				showListView();
				// The flag is set only after the list is displayed; it stops later
				// onActivityCreated calls from loading again.
				this.mIsLoaded = true;
			}
		}
	}

	@Override
	public void onTaskRunError(int tag) {
		// On a network failure a toast is shown and the retry view follows; mIsLoaded stays false.
		Toast.makeText(getActivity(), R.string.bmap_network_error,
				Toast.LENGTH_SHORT).show();
		this.showErrorView();
	}

	@Override
	public void onTaskRunCanceled(int tag) {

	}

	@Override
	public void onClick(View v) {
		showWaitView();
		loadData();
	}
}
