/*
 * Lists threads fetched page by page from the network in a pull-to-refresh list. loadData starts a
 * NetTask with task id 1 on a new thread, and onTaskRunSuccessful uses mAdapter and the header,
 * footer and refresh-page flags to decide whether the result replaces the list or is appended to
 * it. After a successful load mPageIndex holds the next page to request, and the current and total
 * page counts from the server decide whether pull-up stays enabled. A wait view covers the list
 * until the first page arrives and becomes a retry or empty-data hint when that fails. Tapping an
 * item opens one of two detail screens depending on whether the thread has an author alias.
 */
package com.android.cheyooh.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cheyooh.Models.ThreadModel;
import com.android.cheyooh.activity.InformationDetailActivity;
import com.android.cheyooh.activity.OriginThreadsActivity;
import com.android.cheyooh.adapter.ThreadsAdapter;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.network.engine.BaseNetEngine;
import com.android.cheyooh.network.engine.ThreadsNetEngine;
import com.android.cheyooh.network.resultdata.ThreadsResultData;
import com.android.cheyooh.network.task.NetTask;
import com.android.cheyooh.view.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class ThreadsFragment extends Fragment implements PullToRefreshListView.RefreshingListener,
		AdapterView.OnItemClickListener, NetTask.NetTaskListener {
	private PullToRefreshListView mListView;
	/**
	 * 自定义的适配器
	 */
	private ThreadsAdapter mAdapter;
	/**
	 * 网络访问实体对象
	 */
	private NetTask mNetTask;
	/**
	 * 资讯集合对象
	 */
	private ArrayList<ThreadModel> mData;
	/**
	 * 动态控件的父容器视图
	 */
	private View mView;
	/**
	 * 页号
	 */
	private int mPageIndex = 0;
	/**
	 * Shown in place of the list until the first page loads; it holds the progress bar, the text
	 * and the retry or no-data image.
	 */
	private View mWaitView;
	private TextView mWaitTv;
	private ProgressBar mWaitPgb;
	/**
	 * Stored in onAttach and used as the context for toasts, network tasks, analytics events and
	 * intents.
	 */
	private Activity mActivity;
	/**
	 * 头部下拉刷新标志
	 */
	private boolean mIsHeaderRefresh = false;
	/**
	 * 底部上拉刷新标志
	 */
	private boolean mIsFooterRefresh = false;
	/**
	 * 是否刷新本页面标志
	 */
	private boolean mIsRefreshPage = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is kept across view recreation: a kept view is detached from its old parent
		// before being returned, and only the first call inflates it and starts loading page 0.
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		} else {
			mView = inflater.inflate(R.layout.thread_reply_layout, null);
			initViews(mView);
			loadData(true);
		}
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the task and clearing its listener stops results from reaching this destroyed
		// fragment.
		mView = null;
		if (null != mNetTask) {
			mNetTask.cancel();
			mNetTask.setListener(null);
			mNetTask = null;
		}
	}

	private void initViews(View view) {
		mListView = (PullToRefreshListView) view
				.findViewById(R.id.infomation_layout_listview);
		mWaitView = view.findViewById(R.id.wait_view_layout);
		mWaitPgb = (ProgressBar) view
				.findViewById(R.id.wait_view_layout_progress_bar);
		mWaitTv = (TextView) view.findViewById(R.id.wait_view_layout_textview);
		// Both pull directions start enabled; the first successful result may turn pull-up off.
		mListView.needToRefreshOnFooter(true);
		mListView.needToRefreshOnHeader(true);
		mListView.setRefreshListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setVisibility(View.GONE);
		mWaitView.setVisibility(View.VISIBLE);
	}

	/**
	 * 加载数据
	 * 
	 * @param isLoadFirstPage 是否加载第一页
	 */
	private void loadData(boolean isLoadFirstPage) {
		// A first-page load requests page 0, otherwise mPageIndex, the page after those shown;
		// each call replaces mNetTask with a new task using id 1 on its own thread.
		int pageIndex = mPageIndex;
		if (isLoadFirstPage)
			pageIndex = 0;
		ThreadsNetEngine engine = new ThreadsNetEngine(pageIndex);
		mNetTask = new NetTask(mActivity, engine, 1);
		mNetTask.setListener(this);
		Thread thread = new Thread(mNetTask);
		thread.start();
	}

	/**
	 * With isHintNoDate false it shows the load-failed text and a retry image whose click brings
	 * back the spinner and reloads page 0; with true it shows the no-data image, the text
	 * resourceID and no click action, and resourceID is ignored in the failure case, hence the -1
	 * callers pass.
	 */
	private void showErrorView(boolean isHintNoDate, int resourceID) {
		mWaitPgb.setVisibility(View.GONE);
		mWaitTv.setVisibility(View.VISIBLE);
		View listStateView = mWaitView.findViewById(R.id.wait_view_layout_button);
		if (!isHintNoDate) {
			mWaitTv.setText(R.string.ptrl_refresh_fail);
			ImageView mImageView = (ImageView) listStateView
					.findViewById(R.id.wait_view_layout_button);
			mImageView.setVisibility(View.VISIBLE);
			mImageView.setBackgroundResource(R.drawable.wait_view_retry);
			mImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mWaitPgb.setVisibility(View.VISIBLE);
					mWaitTv.setText(R.string.ptrl_refreshing_please_wait);
					mWaitView.findViewById(R.id.wait_view_layout_button)
							.setVisibility(View.GONE);
					mWaitView.setOnClickListener(null);
					loadData(true);
				}
			});
		} else {
			ImageView mImageView = (ImageView) listStateView
					.findViewById(R.id.wait_view_layout_button);
			mImageView.setVisibility(View.VISIBLE);
			mImageView.setBackgroundResource(R.drawable.no_data);
			mImageView.setOnClickListener(null);
			mWaitTv.setText(resourceID);
		}
	}

	// *************************************网络请求回调接口实现********************************//
	@Override
	public void onTaskRunSuccessful(int taskid, BaseNetEngine engine) {
		// Only task id 1 is handled, the id loadData gives every task.
		if (taskid == 1) {
			ThreadsResultData threadsResultData = (ThreadsResultData) engine
					.getResultData();
			// On a non-zero error code the server's tip is shown, or a generic message when the
			// tip is empty; the error view appears only if no list has been shown yet.
			if (threadsResultData.getErrorCode() != 0) {
				// 获取出错
				String info = threadsResultData.getErrorTip();
				if (TextUtils.isEmpty(info)) {
					Toast.makeText(mActivity, R.string.load_failed,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mActivity, info, Toast.LENGTH_SHORT).show();
				}
				// 上拉下拉刷新状态控制
				endPendingRefresh();
				if (null == mAdapter) {
					showErrorView(false, -1);
				}
			} else {
				// 获取成功
				ArrayList<ThreadModel> list = threadsResultData
						.getThreadsList();
				// With a list already shown and no pull-down pending, the result is appended for a
				// pull-up or, when mIsRefreshPage is set, replaces the list; the first load and
				// every pull-down take the else branch and replace the data.
				if (null != mAdapter && !mIsHeaderRefresh) {
					// 上拉加载
					if (mIsFooterRefresh && null != list) {
						MobclickAgent.onEvent(mActivity, "4_2_5_2_3_1");
						mData.addAll(list); // 上拉加载时将获取的数据加到原来的集合中
						mAdapter.setList(mData);
						mAdapter.notifyDataSetChanged();
						mListView.footerRefreshingCompleted();
						mIsFooterRefresh = false;
						// Appending moves mPageIndex to the following page, e.g. from 1 to 2 after
						// page 1 has been added.
						mPageIndex++;
					} else if (mIsRefreshPage) {
						// 刷新本页数据
						if (null != list && list.size() != 0) {
							mData = list;
							mAdapter = new ThreadsAdapter(mActivity, mData);
							mListView.setAdapter(mAdapter);
							mPageIndex = 1;
						} else {
							// 数据为空
							showErrorView(true, R.string.no_thread);
						}
						mIsRefreshPage = false;
					}
				} else {
					// 页面初始化加载
					if (null != list && list.size() != 0) {
						MobclickAgent.onEvent(mActivity, "4_2_5_2_1");
						mData = list;
						mAdapter = new ThreadsAdapter(mActivity, mData);
						mListView.setAdapter(mAdapter);
						mListView.setVisibility(View.VISIBLE);
						mWaitView.setVisibility(View.GONE);
						// Page 0 is now shown, so the next pull-up asks for page 1.
						mPageIndex = 1;
					} else {
						// 无数据
						showErrorView(true, R.string.no_thread);
					}
					if (mIsHeaderRefresh) {
						MobclickAgent.onEvent(mActivity, "4_2_5_2_2_1");
						mListView.headerRefreshingCompleted(); // 下拉加载时头部动画效果停止
						mIsHeaderRefresh = false;
					}					
				}
				
				// Pages are zero-based. With currentPage 4 and totalPage 5, no further page
				// exists, so pull-up is turned off. Otherwise it is turned back on.
				if (threadsResultData.getCurrentPage() + 1 >= threadsResultData
						.getTotalPage()) {
					mListView.needToRefreshOnFooter(false);
				} else {
					mListView.needToRefreshOnFooter(true);
				}
			}
		}
	}

	@Override
	public void onTaskRunError(int taskid) {
		// A network failure ends any pending pull animation and, if no list was ever shown, turns
		// the wait view into the retry view.
		endPendingRefresh();
		if (null == mAdapter) {
			showErrorView(false, -1);
		}
	}

	/** Ends a pending pull-up or pull-down load that failed. */
	private void endPendingRefresh() {
		// A failed pull-up is reported with footerRefreshError, while a failed pull-down only
		// completes the header animation.
		if (mIsFooterRefresh) {
			mListView.footerRefreshError();
			mIsFooterRefresh = false;
		}
		if (mIsHeaderRefresh) {
			mListView.headerRefreshingCompleted();
			mIsHeaderRefresh = false;
		}
	}

	@Override
	public void onTaskRunCanceled(int taskid) {

	}

	// ***********************************事件监听方法**************************************//
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Both screens get the thread count joined with the localized threads label; the
		// alias-less screen gets only the thread id, the other also the title and comment id.
		ThreadModel model = mData.get(position);
		if (TextUtils.isEmpty(model.getAuthorAlias())) { // 若没有昵称，则跳到资讯详情页面
			MobclickAgent.onEvent(mActivity, "4_2_5_2_4");
			Intent intent = new Intent(mActivity,
					InformationDetailActivity.class);
			intent.putExtra("comments_size", model.getThreadsNum()
					+ getString(R.string.threads));
			intent.putExtra("information_id", model.getId()); // 这里为帖子的id
			startActivity(intent);
		} else {
			MobclickAgent.onEvent(mActivity, "4_2_5_2_5");
			// 若有昵称，则跳到回帖详情页面
			Intent intent = new Intent(mActivity, OriginThreadsActivity.class);
			intent.putExtra("info_title", model.getTitle());
			intent.putExtra("comment_id", model.getCommentId());
			intent.putExtra("info_id", model.getId());
			intent.putExtra("comments_size", model.getThreadsNum()
					+ getString(R.string.threads));
			startActivity(intent);
		}
	}

	@Override
	public void onHeaderRefreshing() {
		// The flag is set before loading so the result takes the replace branch and stops the
		// header animation.
		mIsHeaderRefresh = true;
		MobclickAgent.onEvent(mActivity, "4_2_5_2_2");
		loadData(true);
	}

	@Override
	public void onFooterRefreshing() {
		// The flag makes the result be appended, and loadData(false) requests page mPageIndex.
		mIsFooterRefresh = true;
		MobclickAgent.onEvent(mActivity, "4_2_5_2_3");
		loadData(false);
	}

}
