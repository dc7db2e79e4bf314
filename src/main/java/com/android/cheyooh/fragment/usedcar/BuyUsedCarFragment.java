/*
 * Shows a paged list of used cars with pull-to-refresh, a sort dialog, search and filter buttons.
 * On first creation it reads a cached first page from disk on a worker thread and posts it to the
 * UI, or fetches from the network when no cache file exists. getCarList runs a NetTask on a new
 * thread, and onTaskRunSuccessful or onTaskRunError then update the list, the wait view and the
 * paging state. mNextPage and mbFooterRefreshing are shared between the refresh callbacks and the
 * result handlers, and they decide whether a response replaces the list or is appended to it.
 */
package com.android.cheyooh.fragment.usedcar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cheyooh.Models.UsedCarListItemModel;
import com.android.cheyooh.activity.usedcar.DetailActivity;
import com.android.cheyooh.activity.usedcar.FilterActivity;
import com.android.cheyooh.activity.usedcar.SearchActivity;
import com.android.cheyooh.adapter.UsedCarListAdapter;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.network.engine.BaseNetEngine;
import com.android.cheyooh.network.engine.NetCacheStrategy.CacheStrategy;
import com.android.cheyooh.network.engine.NetCacheStrategy.SaveOnlyCacheStrategy;
import com.android.cheyooh.network.engine.UsedCarNetEngine;
import com.android.cheyooh.network.resultdata.UsedCarListResultData;
import com.android.cheyooh.network.task.NetTask;
import com.android.cheyooh.network.task.NetTask.NetTaskListener;
import com.android.cheyooh.util.Config;
import com.android.cheyooh.util.LogUtil;
import com.android.cheyooh.util.UsedCarFilter;
import com.android.cheyooh.view.PullToRefreshListView;
import com.android.cheyooh.view.PullToRefreshListView.RefreshingListener;
import com.android.cheyooh.view.dialog.OptionDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class BuyUsedCarFragment extends Fragment implements NetTaskListener,
		RefreshingListener, OnItemClickListener {
	private final static String TAG = "BuyUsedCarFragment";
	/**
	 * First-page requests save their response to this file, and the next first creation reads it
	 * back before going to the network.
	 */
	private static final String CACHE_FILE_PATH = Config.CACHE_DIR
			+ File.separator + "UsedCarListCache";

	private UsedCarListAdapter mAdapter;
	private PullToRefreshListView mListView;
	private NetTask mNetTask;
	/**
	 * True from the start of a request until a success or error callback; the sort dialog ignores
	 * selections while it is set.
	 */
	private boolean mbConnecting = false;
	/**
	 * Page index sent with the next request; 0 means the first page, and after each success it
	 * becomes the server's current page plus one.
	 */
	private int mNextPage = 0;
	/**
	 * Keeps onActivityCreated from repeating the initial load when the fragment's view is
	 * recreated.
	 */
	private boolean mbGotData = false;
	/**
	 * Inflated view kept across onCreateView calls so list state and listeners survive view
	 * recreation.
	 */
	private View mBuyCarView = null;
	private TextView mSortText;
	/**
	 * Source value passed to the detail screen: 1 by default, and 4 once a filter result has been
	 * applied.
	 */
	private int mFrom = 1;
	private View mWaitView;
	private ProgressBar mProgressBar;
	private TextView mWaitTextView;
	private int mTotalPage;
	/**
	 * Whether the pending request is a load-more from the footer; this picks append versus replace
	 * and which completion call the list receives.
	 */
	private boolean mbFooterRefreshing;
	/**
	 * Bound to the looper of the thread that constructs the fragment; RefreshRunnable is posted
	 * through it from the cache thread.
	 */
	private Handler mHandler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view;
		if (mBuyCarView != null) {
			// A view can have only one parent, so the kept view is detached from its old container
			// before being returned again.
			ViewGroup vg = (ViewGroup) mBuyCarView.getParent();
			if (vg != null) {
				vg.removeView(mBuyCarView);
			}
			view = mBuyCarView;
		} else {
			view = inflater.inflate(R.layout.buy_usedcar_fragment, container,
					false);
			initTitle(view);
			// 初始工具栏的排序的显示文字
			mSortText = (TextView) view
					.findViewById(R.id.buy_usedcar_fragment_sort_type);
			// The label starts at the first sort option to match the initial state.
			mSortText.setText(getResources()
					.getStringArray(R.array.sort_type_array)[0]);
			view.findViewById(R.id.buy_usedcar_fragment_sort)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							popupSortOptions();
						}
					});
			mListView = (PullToRefreshListView) view
					.findViewById(R.id.pull_to_refresh_listview);
			// mAdapter is created in onCreate, which runs before onCreateView, so it is already
			// non-null here.
			mListView.setAdapter(mAdapter);
			mListView.setRefreshListener(this);
			mListView.setOnItemClickListener(this);
			mWaitView = view.findViewById(R.id.wait_view_layout);
			mProgressBar = (ProgressBar) view
					.findViewById(R.id.wait_view_layout_progress_bar);
			mWaitTextView = (TextView) view
					.findViewById(R.id.wait_view_layout_textview);

			mBuyCarView = view;
		}

		return view;
	}

	private void popupSortOptions() {
		final OptionDialog dlg = new OptionDialog(getActivity(),
				getString(R.string.select_sort_type), getResources()
						.getStringArray(R.array.sort_type_array));
		dlg.setOptionsItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				if (dlg != null) {
					dlg.dismiss();
				}

				// While a request is running, the selection is dropped entirely, so the order and
				// the label both stay unchanged.
				if (!mbConnecting) {
					// The order value is 1-based: the first option (position 0) sends 1.
					UsedCarFilter.instance().setOrderBy(position + 1);
					mNextPage = 0;
					mListView.startHeaderRefresh();
					String text = getResources().getStringArray(
							R.array.sort_type_array)[position];
					mSortText.setText(text);
				}
			}
		});
		dlg.show();
	}

	private void initTitle(View view) {
		Button left = (Button) view.findViewById(R.id.title_left_layout);
		left.setText(R.string.search);
		left.setBackgroundResource(R.drawable.simple_btn_bg);
		left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), SearchActivity.class);
				startActivity(it);
			}
		});
		((TextView)view.findViewById(R.id.title_text)).setText(R.string.buy_channel);
		Button right = (Button) view
				.findViewById(R.id.title_right_button);
		right.setText(R.string.filter);
		right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						FilterActivity.class);
				// The filter result arrives in onActivityResult under this request code.
				startActivityForResult(intent, FilterActivity.REQUEST_CODE);
			}
		});

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = new UsedCarListAdapter(getActivity());
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LogUtil.d(TAG, "onActivityCreated");
		if (mbGotData == false) {
			// The list stays hidden until a first non-empty page arrives.
			mListView.setVisibility(View.GONE);
			mNextPage = 0;

			if (cacheExists()) {
				// The file is read on a worker thread, and the parsed result is handed to the UI
				// thread through mHandler.
				new Thread(new Runnable() {

					@Override
					public void run() {
						UsedCarListResultData resultData = readCache();
						mHandler.post(new RefreshRunnable(resultData));
					}
				}).start();
			} else {
				getCarList(true);
			}

			// Set right after starting the load, not on success, so a failed first load is retried
			// through the wait view's button rather than on recreation.
			mbGotData = true;
		}
	}

	private boolean cacheExists() {
		File cache = new File(CACHE_FILE_PATH);
		return cache.exists();
	}

	/**
	 * Returns null when the file cannot be opened; an IOException from close is swallowed.
	 */
	private UsedCarListResultData readCache() {
		InputStream is = null;
		UsedCarListResultData resultData = null;

		try {
			is = new FileInputStream(CACHE_FILE_PATH);
			resultData = new UsedCarListResultData();
			resultData.parseData(is);
		} catch (FileNotFoundException fnfe) {
			resultData = null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}

		return resultData;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		LogUtil.d(TAG, "onDestroy");
		if (mNetTask != null) {
			// Cancelling the task and clearing its listener keeps late callbacks from touching
			// this destroyed fragment.
			mNetTask.cancel();
			mNetTask.setListener(null);
			mNetTask = null;
		}
	}

	@Override
	public void onHeaderRefreshing() {
		mbFooterRefreshing = false;
		// A header refresh always restarts from page 0 and replaces the list.
		mNextPage = 0;
		getCarList(true);
		LogUtil.e(TAG, "onHeaderRefreshing called...");
	}

	@Override
	public void onFooterRefreshing() {
		mbFooterRefreshing = true;
		// A footer load requests mNextPage as set by the last successful response.
		getCarList(false);
		LogUtil.e(TAG, "onFooterRefreshing called...");
	}

	@Override
	public void onTaskRunSuccessful(int requestFlag, BaseNetEngine engine) {
		mbConnecting = false;
		Context context = getActivity();

		// Flag 0 is the only request flag getCarList ever uses.
		if (requestFlag == 0) {
			UsedCarNetEngine usedCarNetEngine = (UsedCarNetEngine) engine;
			UsedCarListResultData resultData = (UsedCarListResultData) usedCarNetEngine
					.getResultData();
			if (resultData.getErrorCode() != 0) {
				String tip = resultData.getErrorTip();
				// With no attached activity, neither the toast nor any view update happens.
				if (context != null) {
					if (!TextUtils.isEmpty(tip)) {
						Toast.makeText(context, tip, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(context, R.string.bmap_network_error,
								Toast.LENGTH_LONG).show();
					}
					if (!mbFooterRefreshing) {
						// A visible wait view means the first load failed, so it becomes a retry
						// prompt; otherwise an ongoing header refresh is just closed.
						if (mWaitView.getVisibility() == View.VISIBLE) {
							mProgressBar.setVisibility(View.GONE);
							mWaitTextView
									.setText(R.string.loading_failed_retry);
							mWaitView.findViewById(R.id.wait_view_layout_button)
									.setVisibility(View.VISIBLE);
							mWaitView.findViewById(R.id.wait_view_layout_button)
									.setOnClickListener(mWaitViewClickListener);
						} else {
							mListView.headerRefreshingCompleted();
						}
					} else {
						mListView.footerRefreshError();
					}
				}
			} else {
				List<UsedCarListItemModel> datas = resultData.getCarList();
				if (datas != null && datas.size() > 0) {
					List<UsedCarListItemModel> carList = mAdapter.getList();

					// 由于列表在没有数据时，不显示，在有数据时才显示
					if (mListView.getVisibility() == View.GONE) {
						mListView.setVisibility(View.VISIBLE);
					}
					if (mWaitView.getVisibility() == View.VISIBLE) {
						mWaitView.setVisibility(View.GONE);
						mWaitView.setOnClickListener(null);
					}

					// 加载数据有可能在加了过滤条件后返回，这时要把以前的数据清空
					if (carList == null || carList.size() <= 0
							|| !mbFooterRefreshing) {
						mAdapter.setList(datas);
					} else {
						carList.addAll(datas);
					}
					if (mbFooterRefreshing) {
						mListView.footerRefreshingCompleted();
						mAdapter.notifyDataSetChanged();
					} else {
						mAdapter.notifyDataSetChanged();
						mListView.headerRefreshingCompleted();
						LogUtil.e(TAG, "headerRefreshingCompleted called...");
					}

					mTotalPage = resultData.getTotalPage();
					mNextPage = resultData.getCurrentPage() + 1;
					// Example: totalPage 3 and currentPage 2 give mNextPage 3, which equals the
					// total and disables the footer; currentPage 0 gives 1 and keeps the footer
					// enabled.
					if (mNextPage == mTotalPage) {
						mListView.needToRefreshOnFooter(false);
					} else {
						mListView.needToRefreshOnFooter(true);
					}
				} else {
					// An empty page hides the list and shows the empty message, also when it comes
					// from a footer load.
					showEmptyView();
				}
			}
		}
	}

	@Override
	public void onTaskRunError(int requestFlag) {
		mbConnecting = false;
		Context context = getActivity();

		if (context != null) {
			// A transport failure shows a fixed message, then handles the wait view and the list
			// the same way as a server error code.
			Toast.makeText(getActivity(),
					R.string.net_err_load_failed,
					Toast.LENGTH_LONG).show();

			if (requestFlag == 0) {
				if (!mbFooterRefreshing) {
					if (mWaitView.getVisibility() == View.VISIBLE) {
						mProgressBar.setVisibility(View.GONE);
						mWaitTextView.setText(R.string.loading_failed_retry);
						mWaitView.findViewById(R.id.wait_view_layout_button)
								.setVisibility(View.VISIBLE);
						mWaitView.findViewById(R.id.wait_view_layout_button)
								.setOnClickListener(mWaitViewClickListener);
					} else {
						mListView.headerRefreshingCompleted();
					}
				} else {
					mListView.footerRefreshError();
				}
			}
		}
	}

	@Override
	public void onTaskRunCanceled(int requestFlag) {

	}

	/**
	 * 加载二手车车辆列表
	 * 
	 * @param isFirstPage
	 *            是否请求第一页
	 */
	private void getCarList(boolean isFirstPage) {
		mbConnecting = true;
		UsedCarNetEngine engine = new UsedCarNetEngine(mNextPage);
		CacheStrategy cacheStrategy;
		if (isFirstPage) {
			// Only first-page requests write to CACHE_FILE_PATH; later pages use
			// CacheStrategy(false, null) with no path.
			cacheStrategy = new SaveOnlyCacheStrategy(CACHE_FILE_PATH);
		} else {
			cacheStrategy = new CacheStrategy(false, null);
		}
		engine.setCacheStrategy(cacheStrategy);

		// Request flag 0 is the value that the result callbacks check for.
		mNetTask = new NetTask(getActivity(), engine, 0);
		mNetTask.setListener(this);
		new Thread(mNetTask).start();
	}

	private View.OnClickListener mWaitViewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View paramView) {
			// The retry button restarts from the first page.
			mNextPage = 0;
			getCarList(true);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
		List<UsedCarListItemModel> carList = mAdapter.getList();
		if (carList != null) {
			UsedCarListItemModel car = carList.get(position);
			String carId = car.getId();
			Intent it = new Intent(getActivity(), DetailActivity.class);
			it.putExtra("carId", carId);
			it.putExtra("from", mFrom);
			startActivity(it);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.d(TAG, "onActivityResult requestCode:" + requestCode);
		if (FilterActivity.REQUEST_CODE == requestCode
				&& Activity.RESULT_OK == resultCode) {
			// 把来源设置成过滤页
			mFrom = 4;
			// 根据条件刷新
			mListView.startHeaderRefresh();
		}
	}

	/**
	 * Shows a cached list, then starts a header refresh so fresh data replaces it, and turns off
	 * footer loading because the cache only holds the first page. A null result, an error code or
	 * an empty list falls back to a network load.
	 */
	private class RefreshRunnable implements Runnable {
		UsedCarListResultData mResultData;

		public RefreshRunnable(UsedCarListResultData resultData) {
			mResultData = resultData;
		}

		@Override
		public void run() {
			if (mResultData != null && mResultData.getErrorCode() == 0) {
				List<UsedCarListItemModel> list = mResultData.getCarList();
				if (list != null && list.size() > 0) {
					mListView.setVisibility(View.VISIBLE);
					mWaitView.setVisibility(View.GONE);
					mAdapter.setList(list);
					mAdapter.notifyDataSetChanged();
					mListView.startHeaderRefresh();
					mListView.needToRefreshOnFooter(false);
				} else {
					getCarList(true);
				}
			} else {
				getCarList(true);
			}
		}
	};

	/**
	 * Shows the empty message without the retry button, so the user can only reload through a
	 * header pull or a new sort or filter.
	 */
	private void showEmptyView() {
		mListView.setVisibility(View.GONE);
		mWaitView.setVisibility(View.VISIBLE);
		mWaitView.setOnClickListener(null);

		ProgressBar progressBar = (ProgressBar) mBuyCarView
				.findViewById(R.id.wait_view_layout_progress_bar);
		TextView textView = (TextView) mBuyCarView
				.findViewById(R.id.wait_view_layout_textview);
		progressBar.setVisibility(View.GONE);
		textView.setText(R.string.buy_car_list_empty);
	}
}
