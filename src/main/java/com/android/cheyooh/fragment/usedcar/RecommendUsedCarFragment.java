/*
 * Shows a paged, pull-to-refresh list of recommended used cars for a chosen city, and opens a
 * detail screen when a row is tapped. On first creation it reads the city from preferences, shows
 * a wait view, and then either parses a cached first page on a new thread or fetches page 0 from
 * the network. Cached data is shown at once and then refreshed from the header. Each network page
 * runs as a NetTask on its own thread and reports back through the NetTaskListener callbacks,
 * tagged as a first-page reload or a next-page append. mCurrentPage is shared state: it is reset
 * to zero for the first page, advanced before a next-page fetch, and rolled back when that fetch
 * fails.
 */
package com.android.cheyooh.fragment.usedcar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cheyooh.Models.UsedCarListItemModel;
import com.android.cheyooh.activity.usedcar.CityChooseActivity;
import com.android.cheyooh.activity.usedcar.DetailActivity;
import com.android.cheyooh.adapter.UsedCarListAdapter;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.network.engine.BaseNetEngine;
import com.android.cheyooh.network.engine.HotRecommendUsedCarNetEngine;
import com.android.cheyooh.network.engine.NetCacheStrategy.CacheStrategy;
import com.android.cheyooh.network.engine.NetCacheStrategy.SaveOnlyCacheStrategy;
import com.android.cheyooh.network.resultdata.HotRecommendUsedCarResultData;
import com.android.cheyooh.network.task.NetTask;
import com.android.cheyooh.util.Config;
import com.android.cheyooh.view.PullToRefreshListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 热门推荐车辆（首页）
 * 
 */
public class RecommendUsedCarFragment extends Fragment implements
		NetTask.NetTaskListener, PullToRefreshListView.RefreshingListener {
	private static final String TAG = "RecommendUsedCarFragment";
	/**
	 * Tags passed to each NetTask and handed back in the callbacks, so a first-page reload can be
	 * told apart from a next-page append.
	 */
	private static final int FIRST_PAGE_TASK = 0;
	private static final int NEXT_PAGE_TASK = 1;
	/**
	 * Static, so every instance of this fragment shares it; it posts the parsed cache back from
	 * the reader thread.
	 */
	private static Handler mHandler = new Handler();
	/**
	 * Holds the city shown on the title button; mCityCode is sent with each page request.
	 */
	private class CityModel {
		public String mCityName;
		public String mCityCode;
	}
	/**
	 * Kept across view recreations so onCreateView can reuse the inflated tree instead of
	 * inflating it again.
	 */
	private View mContentView = null;
	/**
	 * Makes onActivityCreated do the city lookup and first load only once per fragment instance,
	 * even when the view is reattached.
	 */
	private boolean mIsActivityCreated = false;
	private CityModel mCurrentCity = null;
	private PullToRefreshListView mListView = null;
	private View mWaitView = null;
	/**
	 * Zero-based index of the last requested page; getNetEngine reads it to choose both the page
	 * and the cache strategy.
	 */
	private int mCurrentPage = 0;
	private NetTask mFirstPageNetTask = null;
	private NetTask mNextPageNetTask = null;
	private UsedCarListAdapter mListAdpter = null;
	/**
	 * Runs on mHandler once the cache has been read. It falls back to the network when the cache
	 * is null or empty; otherwise it shows the cached list and starts a header refresh so fresh
	 * data replaces it.
	 */
	private class ReadCacheRunnable implements Runnable {
		HotRecommendUsedCarResultData mResultData = null;
		public ReadCacheRunnable(HotRecommendUsedCarResultData resultData) {
			mResultData = resultData;
		}
		
		@Override
		public void run() {
			if (mResultData == null) {
				getFirstPageFromNet();
				return;
			}
			
			List<UsedCarListItemModel> datas = mResultData.getCarList();
			if (datas == null || datas.size() == 0) {
				getFirstPageFromNet();
				return;
			}
			
			// Cached data is always page 0, so footer loading is enabled only when more than one
			// page exists: totalPage 3 enables it, and 1 disables it.
			int totalPage = mResultData.getTotalPage();
			if (totalPage <= 1) {
				mListView.needToRefreshOnFooter(false);
			}
			else {
				mListView.needToRefreshOnFooter(true);
			}
			
			mListView.setVisibility(View.VISIBLE);
			mWaitView.setVisibility(View.GONE);

			// Creating the adapter here means that when the refresh result arrives,
			// onTaskRunSuccessful finds mListAdpter non-null and updates it in place.
			mListAdpter = new UsedCarListAdapter(getActivity());
			mListAdpter.setList(datas);
			mListView.setAdapter(mListAdpter);

			mListView.startHeaderRefresh(); // 立即刷新
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// On recreation the reused view is still attached to its former parent, and Android
		// rejects adding a view that already has a parent, so it is detached first.
		if (mContentView != null) {
			ViewGroup p = (ViewGroup) mContentView.getParent();
			if (p != null) {
				p.removeView(mContentView);
			}
		}
		else {
			mContentView = inflater.inflate(R.layout.recommend_usedcar_fragment, container, false);
			this.initViews(mContentView);
		}
		return mContentView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		if (!mIsActivityCreated) {
			mIsActivityCreated = true;
			// getCityInfo falls back through two preference files and then a default, so it yields
			// a city whenever it is given a context.
			mCurrentCity = this.getCityInfo(this.getActivity());
			Button btnCity = (Button)mContentView.findViewById(R.id.title_right_button);
			btnCity.setText(mCurrentCity.mCityName);
			this.initCarList();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if (mFirstPageNetTask != null) {
			mFirstPageNetTask.cancel();
			mFirstPageNetTask.setListener(null);
		}
		if (mNextPageNetTask != null) {
			mNextPageNetTask.cancel();
			mNextPageNetTask.setListener(null);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result is applied only when both the name and the code are present and at least one
		// differs from the current city.
		if (requestCode == CityChooseActivity.REQUEST_CODE) {
			String[] cityResult = 
					CityChooseActivity.
						getCityChooseResult(requestCode, resultCode, data);
			if (cityResult != null 
					&& cityResult.length == 2 
					&& cityResult[0] != null
					&& cityResult[1] != null) {
				if (cityResult[0].equals(mCurrentCity.mCityName)
						&& cityResult[1].equals(mCurrentCity.mCityCode)) {
					return;
				}
				// The city is saved to this fragment's own preference file, which getCityInfo
				// checks before the home setting.
				this.saveCityInfo(getActivity(), cityResult[0], cityResult[1]);
				mCurrentCity.mCityCode = cityResult[1];
				mCurrentCity.mCityName = cityResult[0];
				
				Button btnCity = (Button)mContentView.findViewById(R.id.title_right_button);
				btnCity.setText(cityResult[0]);
				
				// Running tasks for the old city are cancelled and detached so their results
				// cannot overwrite the list for the new city. A pending footer load also has its
				// footer state closed.
				if (mFirstPageNetTask != null
						&& mFirstPageNetTask.isTaskRunning()) {
					mFirstPageNetTask.cancel();
					mFirstPageNetTask.setListener(null);
				}
				if (mNextPageNetTask != null
						&& mNextPageNetTask.isTaskRunning()) {
					mNextPageNetTask.cancel();
					mNextPageNetTask.setListener(null);
					mListView.footerRefreshingCompleted();
				}
				
				// If the list is showing, a header refresh reloads it; otherwise the wait or error
				// view is up, so page 0 is fetched directly.
				if (mListView.getVisibility() == View.VISIBLE) {
					mListView.startHeaderRefresh(); // 立即刷新
				}
				else {
					showWaitView();
					getFirstPageFromNet();
				}
			}
		}
	}
	
	private void initTitle(View view) {
		Button btnLeft = (Button)view.findViewById(R.id.title_left_layout);
		btnLeft.setVisibility(View.GONE);
		
		TextView titleTextView = (TextView)view.findViewById(R.id.title_text);
		titleTextView.setText(R.string.hot_recommend);
		
		Button btnCity = (Button)view.findViewById(R.id.title_right_button);
		btnCity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CityChooseActivity.
					startCityChoose(RecommendUsedCarFragment.this.getActivity(),
							RecommendUsedCarFragment.this, "", CityChooseActivity.FROM_OTHRER);
			}
		});
	}
	
	/**
	 * Lookup order is the "usedCarHotCommend" prefs, then the "home_setting" city, then a fixed
	 * default that is also saved. A source is used only if it has both a name and a code.
	 */
	private CityModel getCityInfo(Context c) {
		if (c == null) {
			return null;
		}
		CityModel cityModel = null;
		
		SharedPreferences sp = c.getSharedPreferences("usedCarHotCommend", Context.MODE_PRIVATE);
		String cityName = sp.getString("cityName", null);
		String cityCode = sp.getString("cityCode", null);
		
		if (cityName == null || cityCode == null) {
			// 二手车热门推荐没有保存城市时，取首页设置的城市
			SharedPreferences sp2 = c.getSharedPreferences("home_setting", Context.MODE_PRIVATE);
			cityName = sp2.getString("currentCity", null);
			cityCode = sp2.getString("currentCityCode", null);
			
			if (cityName == null || cityCode == null) {
				cityName = "深圳";
				cityCode = "95";
				this.saveCityInfo(c, cityName, cityCode);
			}
		}
		
		cityModel = new CityModel();
		cityModel.mCityName = cityName;
		cityModel.mCityCode = cityCode;
		return cityModel;
	}
	
	private void saveCityInfo(Context c, String cityName, String cityCode) {
		SharedPreferences sp = c.getSharedPreferences("usedCarHotCommend", Context.MODE_PRIVATE);
		// commit writes synchronously, so the values are stored before this returns.
		sp.edit().putString("cityName", cityName).putString("cityCode", cityCode).commit();
	}
	
	private void initViews(View parent) {
		this.initTitle(parent);
		mListView = (PullToRefreshListView)parent.findViewById(R.id.pull_to_refresh_listview);
		mListView.setRefreshListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				List<UsedCarListItemModel> list = mListAdpter.getList();
				if (list != null) {
					UsedCarListItemModel itemModel = list.get(arg2);
					String id = itemModel.getId();
					Intent itDetail = new Intent(getActivity(), DetailActivity.class);
					itDetail.putExtra("carId", id);
					itDetail.putExtra("from", 3);
					startActivity(itDetail);
				}
			}
		});
		mWaitView = parent.findViewById(R.id.wait_view_layout);
	}
	
	/**
	 * The wait, error and empty states share one layout. Each show method swaps the list out for
	 * it and sets the progress bar, text and retry button differently.
	 */
	private void showWaitView() {
		mListView.setVisibility(View.GONE);
		mWaitView.setVisibility(View.VISIBLE);
		mWaitView.setOnClickListener(null);
		
		ProgressBar bar = (ProgressBar)mContentView.findViewById(R.id.wait_view_layout_progress_bar);
		TextView textView = (TextView)mContentView.findViewById(R.id.wait_view_layout_textview);
		bar.setVisibility(View.VISIBLE);
		textView.setText(R.string.loading_wait);
		mWaitView.findViewById(R.id.wait_view_layout_button).setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Shows the retry button, which returns to the wait state and fetches page 0 again.
	 */
	private void showErrorView() {
		mListView.setVisibility(View.GONE);
		mWaitView.setVisibility(View.VISIBLE);
		mWaitView.setOnClickListener(null);
		
		ProgressBar bar = (ProgressBar)mContentView.findViewById(R.id.wait_view_layout_progress_bar);
		TextView textView = (TextView)mContentView.findViewById(R.id.wait_view_layout_textview);
		bar.setVisibility(View.GONE);
		textView.setText(R.string.loading_failed_retry);
		mWaitView.findViewById(R.id.wait_view_layout_button).setVisibility(View.VISIBLE);
		mWaitView.findViewById(R.id.wait_view_layout_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				showWaitView();
				getFirstPageFromNet();
			}
		});
	}
	
	/**
	 * Used when the first page loads successfully but holds no cars.
	 */
	private void showEmptyView() {
		mListView.setVisibility(View.GONE);
		mWaitView.setVisibility(View.VISIBLE);
		mWaitView.setOnClickListener(null);
		
		ProgressBar bar = (ProgressBar)mContentView.findViewById(R.id.wait_view_layout_progress_bar);
		TextView textView = (TextView)mContentView.findViewById(R.id.wait_view_layout_textview);
		bar.setVisibility(View.GONE);
		textView.setText(R.string.hot_recommend_no_data);
	}
	
	private String getCacheFilePath() {
		// A single cache file named after TAG. It holds only page 0 and is not keyed by city.
		return Config.CACHE_DIR + File.separator + TAG;
	}
	
	private boolean cacheFileExists() {
		File f = new File(this.getCacheFilePath());
		return f.exists();
	}
	
	private HotRecommendUsedCarNetEngine getNetEngine() {
		CacheStrategy cs;
		// Only page 0 is written to the cache file, because readCache restores only the first
		// page.
		if (mCurrentPage == 0) {
			// 首页需要保存缓存文件
			cs = new SaveOnlyCacheStrategy(this.getCacheFilePath());
		}
		else {
			// 非首页不需要保存缓存文件
			cs = new CacheStrategy(false, null);
		}
		
		HotRecommendUsedCarNetEngine netEngine = 
				new HotRecommendUsedCarNetEngine(mCurrentPage, mCurrentCity.mCityCode, cs);
		return netEngine;
	}
	
	private void getFirstPageFromNet() {
		// Resetting to page 0 here covers both the initial load and header refreshes. The result
		// arrives through the listener methods tagged FIRST_PAGE_TASK.
		mCurrentPage = 0;
		HotRecommendUsedCarNetEngine netEngine = this.getNetEngine();
		mFirstPageNetTask = new NetTask(this.getActivity(), netEngine, FIRST_PAGE_TASK);
		mFirstPageNetTask.setListener(this);
		Thread t = new Thread(mFirstPageNetTask);
		t.start();
	}
	
	private void getNextPageFromNet() {
		// The page is incremented before the request, and loadListDataError decrements it on
		// failure so a retry asks for the same page. For example, if page 1 fails the counter goes
		// back to 0, and the next footer load requests page 1 again.
		mCurrentPage++;
		HotRecommendUsedCarNetEngine netEngine = this.getNetEngine();
		mNextPageNetTask = new NetTask(this.getActivity(), netEngine, NEXT_PAGE_TASK);
		mNextPageNetTask.setListener(this);
		Thread t = new Thread(mNextPageNetTask);
		t.start();
	}
	
	/**
	 * Returns null when the file is missing, cannot be parsed or holds a nonzero error code. In
	 * that case the file is deleted so the next start goes straight to the network.
	 */
	private HotRecommendUsedCarResultData readCache() {
		HotRecommendUsedCarResultData resultData = null;
		InputStream in = null;
		try {
			in = new FileInputStream(this.getCacheFilePath());
			resultData = new HotRecommendUsedCarResultData();
			if (!resultData.parseData(in)) {
				resultData = null;
			}
			else if (resultData.getErrorCode() != 0) {
				resultData = null;
			}
		} catch (FileNotFoundException e) {
			resultData = null;
		}
		finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		
		if (resultData == null) {
			// 删除缓存文件
			File f = new File(this.getCacheFilePath());
			if (f.exists()) {
				f.delete();
			}
		}
		
		return resultData;
	}
	
	private void getFristPageFromCache() {
		// The cache is parsed on a new thread. The result, which may be null, is posted to
		// mHandler, where ReadCacheRunnable chooses between showing it and fetching.
		new Thread(new Runnable() {
			@Override
			public void run() {
				HotRecommendUsedCarResultData resultData = readCache();
				mHandler.post(new ReadCacheRunnable(resultData));
			}
		}).start();
	}
	
	private void initCarList() {
		this.showWaitView();
		if (!this.cacheFileExists()) {
			this.getFirstPageFromNet();
		}
		else {
			this.getFristPageFromCache();
		}
	}
	
	private void loadListDataError(int tag) {
		// A visible wait view means no list has been shown yet, so the error view replaces it.
		// Otherwise the failure came from a header refresh, and only the refresh indicator is
		// closed.
		if (tag == FIRST_PAGE_TASK) {
			if (mWaitView.getVisibility() == View.VISIBLE) {
				this.showErrorView();
			}
			else {
				mListView.headerRefreshingCompleted();
			}
		}
		else {
			// Undoes the increment from getNextPageFromNet so the failed page is requested again.
			mCurrentPage--;
			mListView.footerRefreshError();
		}
	}
	
	@Override
	public void onHeaderRefreshing() {
		this.getFirstPageFromNet();
	}
	
	@Override
	public void onFooterRefreshing() {
		this.getNextPageFromNet();
	}
	
	@Override
	public void onTaskRunSuccessful(int tag, BaseNetEngine engine) {
		HotRecommendUsedCarNetEngine netEngine = (HotRecommendUsedCarNetEngine)engine;
		HotRecommendUsedCarResultData resultData = 
				(HotRecommendUsedCarResultData)netEngine.getResultData();
		// A nonzero error code counts as a failure: the server's tip is shown if there is one,
		// else a generic message, and then the page state is handled as an error.
		if (resultData.getErrorCode() != 0) {
			String tip = resultData.getErrorTip();
			if (!TextUtils.isEmpty(tip)) {
				Toast.makeText(this.getActivity(), tip, Toast.LENGTH_LONG).show();
			}
			else {
				Toast.makeText(this.getActivity(), R.string.net_err_load_failed, Toast.LENGTH_LONG).show();
			}
			this.loadListDataError(tag);
		}
		else {
			List<UsedCarListItemModel> datas = resultData.getCarList();
			int totalPage = resultData.getTotalPage();
			// mCurrentPage is zero-based, so more pages remain only while totalPage exceeds
			// mCurrentPage + 1. With totalPage 3, footer loading stays enabled after page 1 and is
			// disabled after page 2.
			if (totalPage <= mCurrentPage + 1) {
				mListView.needToRefreshOnFooter(false);
			}
			else {
				mListView.needToRefreshOnFooter(true);
			}
			
			if (tag == FIRST_PAGE_TASK) {
				if (datas == null || datas.size() == 0) {
					this.showEmptyView();
				}
				else {
					mListView.setVisibility(View.VISIBLE);
					mWaitView.setVisibility(View.GONE);
					
					// mListAdpter is null only before any list has been shown. After that,
					// first-page results replace the adapter's list instead of creating a new
					// adapter.
					if (mListAdpter == null) {
						mListAdpter = new UsedCarListAdapter(this.getActivity());
						mListAdpter.setList(datas);
						mListView.setAdapter(mListAdpter);
					}
					else {
						mListAdpter.setList(datas);
						mListAdpter.notifyDataSetChanged();
						mListView.headerRefreshingCompleted();
					}
				}
			}
			else {
				// 加载更多
				if (datas == null || datas.size() == 0) {
					// An empty next page counts as a failed load, so the page counter is rolled
					// back.
					Toast.makeText(this.getActivity(), R.string.net_err_load_failed, Toast.LENGTH_LONG).show();
					this.loadListDataError(tag);
				}
				else {
					mListView.footerRefreshingCompleted();
					// Appends to the list object the adapter holds, then notifies so the new rows
					// appear below the current ones.
					mListAdpter.getList().addAll(datas);
					mListAdpter.notifyDataSetChanged();
				}
			}
		}
	}
	
	@Override
	public void onTaskRunError(int tag) {
		// Handled like an error code, but without a server tip.
		Toast.makeText(this.getActivity(), R.string.net_err_load_failed, Toast.LENGTH_LONG).show();
		this.loadListDataError(tag);
	}
	
	@Override
	public void onTaskRunCanceled(int tag) {
	}
	
}
