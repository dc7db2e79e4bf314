/*
 * A used-car search screen: it shows a list of hot-search cars when it opens and switches to paged
 * search results once a keyword is submitted. Each request is a NetTask run on a new thread. Its
 * outcome comes back through onTaskRunSuccessful or onTaskRunError, and an int tag tells which
 * request it answers. The fields mKeyword, mNextPage and mbFooterRefreshing are shared by the
 * search button, the pull-refresh callbacks and the result handlers. Together they decide whether
 * a page replaces the list or is appended to it, and how a failure is shown. One wait view stands
 * in for the list as the loading, retry and empty-result display.
 */
package com.android.cheyooh.activity.usedcar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cheyooh.Models.UsedCarListItemModel;
import com.android.cheyooh.adapter.HotSearchAdapter;
import com.android.cheyooh.adapter.SimpleBaseAdapter;
import com.android.cheyooh.adapter.UsedCarListAdapter;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.database.SearchHistoryTB;
import com.android.cheyooh.network.engine.BaseNetEngine;
import com.android.cheyooh.network.engine.HotSearchNetEngine;
import com.android.cheyooh.network.engine.NetCacheStrategy.CacheStrategy;
import com.android.cheyooh.network.engine.SearchResultNetEngine;
import com.android.cheyooh.network.resultdata.HotSearchResultData;
import com.android.cheyooh.network.resultdata.SearchResultData;
import com.android.cheyooh.network.task.NetTask;
import com.android.cheyooh.util.LogUtil;
import com.android.cheyooh.util.UITools;
import com.android.cheyooh.view.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class SearchActivity extends Activity implements NetTask.NetTaskListener,
		AdapterView.OnItemClickListener, PullToRefreshListView.RefreshingListener {

    private static final String TAG = SearchActivity.class
            .getSimpleName();

	/**
	 * Tags passed to each NetTask and handed back in the callbacks, so one listener can tell the
	 * hot-search reply from a search-result reply.
	 */
	private final static int NET_TASK_TAG_HOT_SEARCH = 0;
	
	private final static int NET_TASK_TAG_SEARCH_RESULT = 1;
	
	private String mKeyword;
	
	/**
	 * Zero-based page to request next. A value of 0 means the first page is being loaded, which
	 * the error handlers use to choose between the full-screen and header paths. After each
	 * successful page it is set to currentPage + 1.
	 */
	private int mNextPage;
	
	/**
	 * True while a load-more request from the footer is pending, which makes its results append to
	 * the list rather than replace it.
	 */
	private boolean mbFooterRefreshing;
	
	private View mWaitView;
	
	private PullToRefreshListView mListView;
	
	/**
	 * Starts as a HotSearchAdapter and is swapped for a UsedCarListAdapter on the first non-empty
	 * search result; the instanceof check in onTaskRunSuccessful relies on that swap happening
	 * once.
	 */
	private SimpleBaseAdapter<UsedCarListItemModel> mAdapter;
	
	/**
	 * Each new request overwrites this reference, so the back button can cancel only the most
	 * recently started task.
	 */
	private NetTask mNetTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set first because every init step below looks up views in it.
		setContentView(R.layout.search_page_activity_layout);
		
		super.onCreate(savedInstanceState);
		
		initTitle();
		initWaitView();
		initSearchBar();
		initListView();
		// Runs last because its callbacks use the list, adapter and wait view created by the steps
		// above.
		loadHotSearch();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void initWaitView() {
		mWaitView = findViewById(R.id.wait_view_layout);
	}

	private void initListView() {
		mListView = (PullToRefreshListView) findViewById(
				R.id.pull_to_refresh_listview);
		mListView.setOnItemClickListener(this);
		mAdapter = new HotSearchAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setRefreshListener(this);
		// Pull-to-refresh is off at both ends while hot-search items are shown; it is turned on
		// when the first search results arrive.
		mListView.needToRefreshOnFooter(false);
		mListView.needToRefreshOnHeader(false);
	}
	
	private void initTitle() {
		LinearLayout backLayout = (LinearLayout) findViewById(
				R.id.title_left_layout);
		TextView titleTv = (TextView) findViewById(R.id.title_text);
		titleTv.setText(R.string.search);
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				if (mNetTask != null) {
					mNetTask.cancel();
					mNetTask = null;
				}
				finish();
			}
		});
		TextView titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText(R.string.search);
		findViewById(R.id.title_right_button).setVisibility(View.GONE);
	}

	private void initSearchBar() {
		final AutoCompleteTextView editor = (AutoCompleteTextView) findViewById(
				R.id.search_page_activity_layout_editor);
		// History is read once here; each new keyword is also added to this adapter so it appears
		// as a suggestion without re-reading the table.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.simple_item_layout, SearchHistoryTB.instance(this)
						.getSearchHistory().toArray(new String[0]));
		editor.setAdapter(adapter);
		
		View searchBtn = findViewById(R.id.search_page_activity_layout_search);
		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mKeyword = editor.getText().toString();
				// TextUtils.isEmpty checks only for null or zero length, so an empty box shows the
				// hint toast and sends nothing, while a space-only keyword is still searched.
				if (TextUtils.isEmpty(mKeyword)) {
					Toast.makeText(SearchActivity.this,
							R.string.search_hint, Toast.LENGTH_SHORT).show();
				} else {
					UITools.hideSoftInput(view);
					editor.clearFocus();
					SearchHistoryTB.instance(SearchActivity.this)
							.insert(mKeyword);
					adapter.add(mKeyword);
					// a new search replaces the list instead of appending to it
					mbFooterRefreshing = false;
					// Page 0 together with the cleared footer flag makes the reply replace the
					// list and lets the error path use the full-screen retry view.
					mNextPage = 0;
					showWaitView();
					search(mNextPage);
				}
			}
		});
	}
	
	private void search(int pageIndex) {
		SearchResultNetEngine engine = new SearchResultNetEngine(mKeyword,
				pageIndex);
        mNetTask = new NetTask(this, engine, NET_TASK_TAG_SEARCH_RESULT);
        mNetTask.setListener(this);
        new Thread(mNetTask).start();
	}
	
	private void loadHotSearch() {
		HotSearchNetEngine engine = new HotSearchNetEngine();
        engine.setCacheStrategy(new CacheStrategy(true));
        mNetTask = new NetTask(this, engine, NET_TASK_TAG_HOT_SEARCH);
        mNetTask.setListener(this);
        new Thread(mNetTask).start();
	}

	@Override
	public void onTaskRunSuccessful(int tag, BaseNetEngine engine) {
		LogUtil.d(TAG, "onTaskRunSuccessful tag:" + tag);
		if (tag == NET_TASK_TAG_HOT_SEARCH) {
			HotSearchResultData resultData
					= (HotSearchResultData) engine.getResultData();

			LogUtil.d(TAG, "onTaskRunSuccessful errorCode:"
                    + resultData.getErrorCode());
			
			// A non-zero error code is a server-side failure; the server's own tip is preferred,
			// with a generic load-failed message as the fallback.
			if (resultData.getErrorCode() != 0) {
				String tip = resultData.getErrorTip();
				if (!TextUtils.isEmpty(tip)) {
					Toast.makeText(this, tip, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this, R.string.net_err_load_failed, 
							Toast.LENGTH_LONG).show();
				}

				showErrorView(tag);
			} else {
				List<UsedCarListItemModel> datas = resultData.getCarList();
				if (mListView.getVisibility() == View.GONE) {
					mListView.setVisibility(View.VISIBLE);
				}
				if (mWaitView.getVisibility() == View.VISIBLE) {
					mWaitView.setVisibility(View.GONE);
					mWaitView.setOnClickListener(null);
				}
				
				// The adapter is set again after its list changes, in addition to notifying it.
				mAdapter.setList(datas);
				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			}
		} else if (tag == NET_TASK_TAG_SEARCH_RESULT) {
			SearchResultData resultData
					= (SearchResultData) engine.getResultData();

			LogUtil.d(TAG, "onTaskRunSuccessful errorCode:"
                    + resultData.getErrorCode());
			
			if (resultData.getErrorCode() != 0) {
				String tip = resultData.getErrorTip();
				if (!TextUtils.isEmpty(tip)) {
					Toast.makeText(this, tip, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(this, R.string.net_err_load_failed, 
							Toast.LENGTH_LONG).show();
				}
				
				// mNextPage of 0 means the first page was requested. If the full-screen wait view
				// is showing, the error replaces it with a retry view. Otherwise the list stays
				// and the header refresh is closed.
				if (mNextPage == 0) {
					if (mWaitView.getVisibility() == View.VISIBLE) {
						showErrorView(tag);
					} else {
						mListView.headerRefreshingCompleted();
					}
				} else {
					// A non-zero page means a load-more request failed, so only the footer reports
					// the error and the loaded rows stay.
					mListView.footerRefreshError();
				}
			} else {
				List<UsedCarListItemModel> datas = resultData.getCarList();
				// A null or empty result list shows the no-results view instead of the list.
				if (datas != null && datas.size() > 0) {
					if (mListView.getVisibility() == View.GONE) {
						mListView.setVisibility(View.VISIBLE);
					}
					if (mWaitView.getVisibility() == View.VISIBLE) {
						mWaitView.setVisibility(View.GONE);
						mWaitView.setOnClickListener(null);
					}
					// The first successful search swaps the adapter type and turns on refresh at
					// both ends, which leaves the hot-search mode.
					if (mAdapter instanceof HotSearchAdapter) {
						mAdapter = new UsedCarListAdapter(this);
						mListView.needToRefreshOnFooter(true);
						mListView.needToRefreshOnHeader(true);
						mListView.setAdapter(mAdapter);
					}
					List<UsedCarListItemModel> oriList = mAdapter.getList();
					// The new page replaces the list unless this is a footer load onto a non-empty
					// list. For example, 20 rows plus a footer page of 10 gives 30 rows, while a
					// header refresh leaves only the new 10.
					if (oriList == null || oriList.size() <= 0 
							|| !mbFooterRefreshing) {
						mAdapter.setList(datas);
					} else {
						oriList.addAll(datas);
					}
					if (mbFooterRefreshing) {
						mListView.footerRefreshingCompleted();
						mAdapter.notifyDataSetChanged();
					} else {
                        mAdapter.notifyDataSetChanged();
						mListView.headerRefreshingCompleted();
						LogUtil.e(TAG, "headerRefreshingCompleted called...");
					}
					// For example, if currentPage is 0 and totalPage is 3, mNextPage becomes 1 and
					// the footer stays on. When currentPage 2 arrives, mNextPage becomes 3, which
					// equals totalPage, so load-more is turned off.
					int totalPage = resultData.getTotalPage();
					mNextPage = resultData.getCurrentPage() + 1;
					if (mNextPage == totalPage) {
						mListView.needToRefreshOnFooter(false);
					} else {
						mListView.needToRefreshOnFooter(true);
					}
				} else {
					showEmptyView();
				}
			}
		}
	}

	@Override
	public void onTaskRunError(int tag) {
		// When the wait view is already hidden, hot items are on screen, so only a toast is shown;
		// otherwise the full-screen retry view replaces the spinner.
		if (tag == NET_TASK_TAG_HOT_SEARCH) {
			if (mWaitView.getVisibility() == View.GONE) {
				Toast.makeText(this, R.string.net_err_load_failed, 
						Toast.LENGTH_LONG).show();
			} else {
				showErrorView(tag);
			}
		} else if (tag == NET_TASK_TAG_SEARCH_RESULT) {
			// Follows the same page-0 versus load-more split as the error-code branch above.
			if (mNextPage == 0) {
				if (mWaitView.getVisibility() == View.VISIBLE) {
					showErrorView(tag);
				} else {
					Toast.makeText(this, R.string.net_err_load_failed, 
							Toast.LENGTH_LONG).show();
					mListView.headerRefreshingCompleted();
				}
			} else {
				mListView.footerRefreshError();
			}
		}
	}

	@Override
	public void onTaskRunCanceled(int tag) {
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {
		// The position is used directly as an index into the adapter's list; the selected car's id
		// and a "from" value of 2 go to DetailActivity.
		List<UsedCarListItemModel> carList = mAdapter.getList();
		if (carList != null) {
			UsedCarListItemModel car = carList.get(position);
			String carId = car.getId();
			Intent it = new Intent(this, DetailActivity.class);
			it.putExtra("carId", carId);
			it.putExtra("from", 2);
			startActivity(it);
		}
	}

	@Override
	public void onHeaderRefreshing() {
		// A header pull restarts from page 0 and clears the footer flag, so the reply replaces the
		// whole list.
		mbFooterRefreshing = false;
		mNextPage = 0;
		search(mNextPage);
	}

	@Override
	public void onFooterRefreshing() {
		// Requests the page stored by the last successful result; the set flag makes that page
		// append to the list.
		mbFooterRefreshing = true;
		search(mNextPage);
	}
	
	/**
	 * Hides the list and turns the wait view into a spinner with a loading message. The retry
	 * button is made INVISIBLE, so it keeps its space in the layout.
	 */
	private void showWaitView() {
		mListView.setVisibility(View.GONE);
		mWaitView.setVisibility(View.VISIBLE);
		mWaitView.setOnClickListener(null);
		ProgressBar progressBar = (ProgressBar) 
				findViewById(R.id.wait_view_layout_progress_bar);
		TextView textView = (TextView)
				findViewById(R.id.wait_view_layout_textview);
		progressBar.setVisibility(View.VISIBLE);
		textView.setText(R.string.loading_wait);
		mWaitView.findViewById(R.id.
				wait_view_layout_button).setVisibility(View.INVISIBLE);
	}
	
	/**
	 * The retry button reruns whichever request failed. A search retry restarts at page 0 with the
	 * current mKeyword, and showWaitView is called first so that later error handling sees the
	 * wait view as visible.
	 */
	private void showErrorView(final int tag) {
		mListView.setVisibility(View.GONE);
		mWaitView.setVisibility(View.VISIBLE);
		ProgressBar progressBar = (ProgressBar) 
				findViewById(R.id.wait_view_layout_progress_bar);
		TextView textView = (TextView)
				findViewById(R.id.wait_view_layout_textview);
		progressBar.setVisibility(View.GONE);
		textView.setText(R.string.loading_failed_retry);
		mWaitView.findViewById(R.id.wait_view_layout_button).setVisibility(
				View.VISIBLE);
		mWaitView.findViewById(R.id.wait_view_layout_button)
				.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showWaitView();
				if (tag == NET_TASK_TAG_HOT_SEARCH) {
					loadHotSearch();
				} else if (tag == NET_TASK_TAG_SEARCH_RESULT) {
					mNextPage = 0;
					search(mNextPage);
				}
			}
		});
	}
	
	/**
	 * Reuses the wait view with its spinner hidden and a no-results message. The retry button's
	 * visibility is not touched here.
	 */
	private void showEmptyView() {
		mListView.setVisibility(View.GONE);
		mWaitView.setVisibility(View.VISIBLE);
		mWaitView.setOnClickListener(null);
		ProgressBar progressBar = (ProgressBar) 
				findViewById(R.id.wait_view_layout_progress_bar);
		TextView textView = (TextView)
				findViewById(R.id.wait_view_layout_textview);
		progressBar.setVisibility(View.GONE);
		textView.setText(R.string.no_results);
	}
}
