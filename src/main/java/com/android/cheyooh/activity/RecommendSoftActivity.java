/*
 * Loads a paged list of recommended apps over the network and shows it in a pull-to-refresh list
 * whose footer pull fetches the next page. Each fetch runs a NetTask with tag 0 on its own thread
 * and reports back through onTaskRunSuccessful or onTaskRunError. Those callbacks append the page
 * to the adapter, track mCurrentPage and mTotalPage, and switch between the list and a wait view
 * that shows progress, an empty message or a retry button. Tapping an item asks for confirmation,
 * then sends a click statistic and opens the item's download URL through an ACTION_VIEW intent.
 */
package com.android.cheyooh.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cheyooh.Models.RecommendSoftData;
import com.android.cheyooh.adapter.RecommendSoftAdapter;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.network.engine.BaseNetEngine;
import com.android.cheyooh.network.engine.RecommendSoftNetEngine;
import com.android.cheyooh.network.engine.StatisticNetEngine;
import com.android.cheyooh.network.resultdata.RecommendSoftResultData;
import com.android.cheyooh.network.task.NetTask;
import com.android.cheyooh.util.LogUtil;
import com.android.cheyooh.view.PullToRefreshListView;
import com.android.cheyooh.view.dialog.TextDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendSoftActivity extends Activity implements AdapterView.OnItemClickListener,
														NetTask.NetTaskListener, PullToRefreshListView.RefreshingListener, 
														View.OnClickListener {
	
	private static final String TAG = "RecommendSoftActivity";
	
	private View mWaitView;
	private PullToRefreshListView mListView;
	private RecommendSoftAdapter mAdapter;
	private NetTask mNetTask;
	/**
	 * Zero-based index of the last page received; a footer pull asks for mCurrentPage + 1, and
	 * mTotalPage is the page count from the same response.
	 */
	private int mCurrentPage;
	private int mTotalPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recommend_soft_layout);
		
		initTitle();
		initListView();
		
		mCurrentPage = 0;
		
		// The list stays hidden until the first page arrives, and the first request is always for
		// page 0.
		showWait();
		startGetRecommendSoftList(mCurrentPage);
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
	
	private void initTitle() {
		Button left = (Button) findViewById(R.id.title_left_layout);
		Button right = (Button) findViewById(R.id.title_right_button);
		TextView title = (TextView)findViewById(R.id.title_text);
		
		left.setText(R.string.back);
		left.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		right.setVisibility(View.GONE);
		title.setText(R.string.recommend_soft);
		
		mWaitView = findViewById(R.id.wait_view_layout);
	}
	
	private void initListView() {
		mAdapter = new RecommendSoftAdapter(this);
		mListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
		// Only the footer triggers loading; header pulls are disabled, which is why
		// onHeaderRefreshing does nothing.
		mListView.needToRefreshOnHeader(false);
		mListView.needToRefreshOnFooter(true);
		mListView.setRefreshListener(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}
	
	private void startGetRecommendSoftList(int page) {
		// Each call replaces mNetTask with a new task, so onDestroy can cancel only the latest
		// request; tag 0 is the value the result callbacks check for.
		RecommendSoftNetEngine engine = new RecommendSoftNetEngine(page);
		mNetTask = new NetTask(this, engine, 0);
		mNetTask.setListener(this);
		new Thread(mNetTask).start();
	}
	
	/**
	 * The statistic task gets no listener and is not stored, so its outcome is ignored and
	 * onDestroy does not cancel it; a null or empty id sends nothing.
	 */
	private void sendClickStatistic(String id) {
		if (TextUtils.isEmpty(id)) {
			LogUtil.d(TAG, "soft id is empty");
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("id", id);
			StatisticNetEngine engine = new StatisticNetEngine("recommend_click", params);
			NetTask task = new NetTask(this, engine, 0);
			new Thread(task).start();
		}
	}
	
	private void showWait() {
		mListView.setVisibility(View.GONE);
		mWaitView.findViewById(R.id.wait_view_layout_progress_bar).setVisibility(View.VISIBLE);
		
		TextView textview = (TextView) mWaitView.findViewById(R.id.wait_view_layout_textview);
		textview.setVisibility(View.VISIBLE);
		textview.setText(R.string.loading_wait);
		
		mWaitView.findViewById(R.id.wait_view_layout_button).setVisibility(View.INVISIBLE);
	}
	
	/**
	 * The text replaces the loading message, the progress bar goes away and the button gets
	 * listener, which every caller here sets to this activity so a press reaches onClick and
	 * retries.
	 */
	private void showText(String text, View.OnClickListener listener) {
		mListView.setVisibility(View.GONE);
		mWaitView.setVisibility(View.VISIBLE);
		
		mWaitView.findViewById(R.id.wait_view_layout_button).setVisibility(View.VISIBLE);
		mWaitView.findViewById(R.id.wait_view_layout_button).setOnClickListener(listener);
		
		mWaitView.findViewById(R.id.wait_view_layout_progress_bar).setVisibility(View.GONE);
		
		TextView textview = (TextView) mWaitView.findViewById(R.id.wait_view_layout_textview);
		textview.setText(text);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling and dropping the listener keeps a late result from updating the views of a
		// destroyed activity.
		if (mNetTask != null) {
			mNetTask.cancel();
			mNetTask.setListener(null);
			mNetTask = null;
		}
	}

	@Override
	public void onTaskRunSuccessful(int tag, BaseNetEngine engine) {
		if (tag == 0) {
			RecommendSoftResultData resultData = (RecommendSoftResultData) engine.getResultData();
			// A non-zero error code is a failed fetch: the full-screen retry message appears only
			// when no rows are shown yet, while the toast and the footer reset happen in both
			// cases.
			if (resultData.getErrorCode() != 0) {
				if (mAdapter.getCount() == 0) {
					showText(getString(R.string.loading_failed_retry), this);
				}
				mListView.footerRefreshingCompleted();
				Toast.makeText(this, R.string.fail_to_get_recommend_soft, Toast.LENGTH_SHORT).show();
			} else {
				mWaitView.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
				
				List<RecommendSoftData> datas = resultData.getSoftList();
				if (datas != null && datas.size() > 0) {
					List<RecommendSoftData> softList = mAdapter.getList();
					// Later pages are appended to the adapter's existing list; the first non-empty
					// page becomes the adapter's list itself.
					if(softList != null && softList.size()>0){
						softList.addAll(datas);
					}else{
						mAdapter.setList(datas);
					}
					
					mListView.footerRefreshingCompleted();
					mAdapter.notifyDataSetChanged();
					
					mTotalPage = resultData.getTotalPage();
					mCurrentPage = resultData.getCurrentPage();
					// Pages are zero-based, so with mTotalPage 3 the footer stops loading once
					// page 2 arrives (2 + 1 == 3); any other value keeps it enabled.
					if ((mCurrentPage + 1) == mTotalPage) {
						mListView.needToRefreshOnFooter(false);
					} else {
						mListView.needToRefreshOnFooter(true);
					}
				} else if (mCurrentPage == 0 && (datas == null || datas.size() == 0)) {
					mListView.footerRefreshingCompleted();
					showText(getString(R.string.no_recommend_soft), this);
				}
			}
		}
		
	}

	@Override
	public void onTaskRunError(int tag) {
		if (tag == 0) {
			mListView.footerRefreshingCompleted();
			// A network failure with no rows yet shows the retry screen; with rows already listed
			// only a toast appears.
			if (mAdapter.getCount() == 0) {
				showText(getString(R.string.loading_failed_retry), this);
			} else {
				Toast.makeText(this, R.string.fail_to_get_recommend_soft, Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onTaskRunCanceled(int tag) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The confirm handler captures this item, so the download uses the row that was tapped.
		final RecommendSoftData data = mAdapter.getList().get(position);
		final TextDialog dialog = new TextDialog(this);
		dialog.showTitle(R.string.tip)
		.setContent(getString(R.string.confirm_to_download))
		.showButton1(getString(R.string.cancel),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				})
		.showButton2(getString(R.string.confirm),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.cancel();
						// The statistic is sent only for confirmed downloads, before the view
						// intent starts.
						sendClickStatistic(data.getId());
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(data.getDlUrl()));
						startActivity(i);
					}
				}
		).show();
	}

	@Override
	public void onHeaderRefreshing() {
		
	}

	@Override
	public void onFooterRefreshing() {
		// A failed request leaves mCurrentPage unchanged, so the next footer pull asks for the
		// same page again.
		startGetRecommendSoftList(mCurrentPage + 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wait_view_layout_button:
			showWait();
			// Retry always restarts from page 0, whatever mCurrentPage holds.
			startGetRecommendSoftList(0);
			break;
		}
	}
}
