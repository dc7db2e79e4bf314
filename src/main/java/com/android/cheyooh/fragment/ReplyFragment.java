/*
 * Shows the user's replies in a pull-to-refresh list, paged from a ReplyNetEngine request. Loading
 * is tied to visibility: setUserVisibleHint reloads page 0 each time the page becomes visible
 * after its view exists, and onCreateView loads only when the page is already visible.
 * onTaskRunSuccessful or onTaskRunError then use mAdapter and the header, footer and whole-page
 * flags to replace or append rows or show the wait view's error state, while mPageIndex tracks the
 * next page. A success while visible also tells the host to hide its new-reply tip, and item
 * clicks open either an article or a thread screen.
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

import com.android.cheyooh.Models.ReplyModel;
import com.android.cheyooh.activity.InformationDetailActivity;
import com.android.cheyooh.activity.MyThreadsActivity;
import com.android.cheyooh.activity.OriginThreadsActivity;
import com.android.cheyooh.adapter.ReplyAdapter;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.network.engine.BaseNetEngine;
import com.android.cheyooh.network.engine.ReplyNetEngine;
import com.android.cheyooh.network.resultdata.ReplyResultData;
import com.android.cheyooh.network.task.NetTask;
import com.android.cheyooh.util.LogUtil;
import com.android.cheyooh.view.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 回复列表界面.
 */
public class ReplyFragment extends Fragment implements PullToRefreshListView.RefreshingListener,
    AdapterView.OnItemClickListener, NetTask.NetTaskListener {
    private MyThreadsActivity mActivity;
    private ArrayList<ReplyModel> mData;
    private View mView;
    private ReplyAdapter mAdapter;
    private PullToRefreshListView mListView;
    private ProgressBar mWaitPgb;
    private TextView mWaitTv;
    private View mWaitView;
    private int mPageIndex = 0;
    private NetTask mNetTask;
    private boolean mIsHeaderRefresh = false;
    private boolean mIsFooterRefresh = false;
    /**
     * Pending-load flags, each set before loadData and cleared when its result is handled, so the
     * success handler can tell a pull-down, a footer load and a visibility reload apart.
     */
    private boolean mIsRefreshPage = false;

    /* 是否可见（true：可见     false：不可见） */
    private boolean mIsVisibleToUser = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast requires the host to be a MyThreadsActivity; any other host throws
        // ClassCastException.
        mActivity = (MyThreadsActivity) activity;
    }


    /**
     * Data is fetched each time the page becomes visible once its view exists; a page that is
     * already visible when its view is first created loads from onCreateView.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisibleToUser = isVisibleToUser;

        if (mIsVisibleToUser && mView != null) {
            // Reloads from page 0 and replaces the shown list with the result.
            mIsRefreshPage = true;
            loadData(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The cached view is reused across view re-creation and must be detached from its old
        // parent, because a view with a parent cannot be added to another container.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }

        } else {
            // Inflated with no root, so the layout parameters declared on the root element are not
            // applied; the view is cached in mView for later creations.
            mView = inflater.inflate(R.layout.thread_reply_layout, null);
            initViews(mView);
            // Before the page is visible only the views are prepared; setUserVisibleHint starts
            // the load later.
            if (mIsVisibleToUser) {
                loadData(true);
            }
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

        // The pending request is cancelled and its listener removed, so a late result does not
        // reach this fragment.
        mView = null;
        if (mNetTask != null) {
            mNetTask.cancel();
            mNetTask.setListener(null);
            mNetTask = null;
        }
    }

    private void initViews(View view) {
        mListView = (PullToRefreshListView) view.findViewById(R.id.infomation_layout_listview);
        mWaitView = view.findViewById(R.id.wait_view_layout);
        mWaitPgb = (ProgressBar) view.findViewById(R.id.wait_view_layout_progress_bar);
        mWaitTv = (TextView) view.findViewById(R.id.wait_view_layout_textview);


        mListView.needToRefreshOnFooter(true);
        mListView.needToRefreshOnHeader(true);
        mListView.setRefreshListener(this);
        mListView.setOnItemClickListener(this);

        // The list stays hidden until a non-empty result arrives.
        showWaitingView();
    }

    /**
     * With clearOldData page 0 is requested; otherwise mPageIndex is used, for example 1 after the
     * first page, which fetches the second page. Each call replaces mNetTask.
     */
    private void loadData(boolean clearOldData) {
        LogUtil.e("ReplyFragment ","loadData");
        int pn = mPageIndex;
        if (clearOldData) {
            pn = 0;
        }

        ReplyNetEngine netEngine = new ReplyNetEngine(pn);
        mNetTask = new NetTask(mActivity, netEngine, 1);
        mNetTask.setListener(this);
        new Thread(mNetTask).start();
    }

    /**
     * Only toggles visibility; it does not reset the progress bar or text that showErrorView may
     * have changed.
     */
    public void showWaitingView() {
        mListView.setVisibility(View.GONE);
        mWaitView.setVisibility(View.VISIBLE);
    }

    /**
     * With isHintNoDate false, shows the failure text and a retry image that starts a page-0 load.
     * With true, shows the no-data image with the resid text and removes any click listener. resid
     * is ignored on the failure path.
     */
    private void showErrorView(boolean isHintNoDate, int resid) {
        mWaitPgb.setVisibility(View.GONE);
        mWaitTv.setVisibility(View.VISIBLE);
        ImageView mImageView = (ImageView) mWaitView.findViewById(R.id.wait_view_layout_button);
        if (!isHintNoDate) {
            mWaitTv.setText(R.string.ptrl_refresh_fail);
            mImageView.setVisibility(View.VISIBLE);
            mImageView.setBackgroundResource(R.drawable.wait_view_retry);
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mWaitPgb.setVisibility(View.VISIBLE);
                    mWaitTv.setText(R.string.ptrl_refreshing_please_wait);
                    mWaitView.findViewById(R.id.wait_view_layout_button).setVisibility(View.GONE);
                    mWaitView.setOnClickListener(null);
                    // 重新加载
                    loadData(true);
                }
            });
        } else {
            mImageView.setVisibility(View.VISIBLE);
            mImageView.setBackgroundResource(R.drawable.no_data);
            mImageView.setOnClickListener(null);
            mWaitTv.setText(resid);
        }
    }

    @Override
    public void onTaskRunSuccessful(int taskId, BaseNetEngine netEngine) {
        LogUtil.e("ReplyFragment ","onTaskRunSuccessful");
        if (taskId == 1) {
            ReplyResultData resultData =
                (ReplyResultData) netEngine.getResultData();
            if (resultData.getErrorCode() != 0) {
                String msg = resultData.getErrorTip();
                if (TextUtils.isEmpty(msg)) {
                    Toast.makeText(mActivity, R.string.load_failed, Toast.LENGTH_SHORT)
                        .show();
                } else {
                    Toast.makeText(mActivity, msg, Toast.LENGTH_SHORT).show();
                }
                endPendingRefresh();
                // Without an adapter no list has been shown, so the retry view takes the screen;
                // otherwise the old list stays.
                if (mAdapter == null) {
                    showErrorView(false, -1);
                }
            } else {
                // Only a result received while the page is visible clears the host's new-reply
                // tip.
                if (mIsVisibleToUser) {
                    mActivity.showNewReplyTipIcon(false);
                }

                ArrayList<ReplyModel> list = resultData.getReplyList();
                // A missing adapter means this is the first load. A pull-down also replaces the
                // whole list, and an empty result shows the no-reply view instead.
                if (mAdapter == null || mIsHeaderRefresh) {
                    // 第一次加载或下拉刷新
                    if (list != null && list.size() != 0) {
                        MobclickAgent.onEvent(mActivity, "4_2_5_3_1");
                        mData = list;
                        mAdapter = new ReplyAdapter(mActivity, mData);
                        mListView.setAdapter(mAdapter);
                        mListView.setVisibility(View.VISIBLE);
                        mWaitView.setVisibility(View.GONE);
                        // Page 0 is now shown, so the next footer load asks for page 1.
                        mPageIndex = 1;
                    } else {
                        showErrorView(true, R.string.no_reply);
                    }
                    if (mIsHeaderRefresh) {
                        MobclickAgent.onEvent(mActivity, "4_2_5_3_2_1");

                        mListView.headerRefreshingCompleted();
                        mIsHeaderRefresh = false;
                    }
                } else {
                    // Appends a footer page to the shown items and advances mPageIndex, for
                    // example from 1 to 2.
                    if (mIsFooterRefresh && list != null) {
                        MobclickAgent.onEvent(mActivity, "4_2_5_3_3_1");
                        mData.addAll(list);
                        mAdapter.setList(mData);
                        mAdapter.notifyDataSetChanged();
                        mListView.footerRefreshingCompleted();
                        mIsFooterRefresh = false;
                        mPageIndex++;
                    } else if (mIsRefreshPage) {
                        if (list != null && list.size() != 0) {
                            mData = list;
                            mAdapter = new ReplyAdapter(mActivity, mData);
                            mListView.setAdapter(mAdapter);
                            mPageIndex = 1;
                        } else {
                            showErrorView(true, R.string.no_reply);
                        }
                        mIsRefreshPage = false;
                    }
                }
                // Current page is zero-based: with totalPage 3, page 2 is the last one. Footer
                // loading is switched off after the last page, and back on otherwise.
                if (resultData.getCurrentPage() + 1 >= resultData.getTotalPage()) {
                    mListView.needToRefreshOnFooter(false);
                } else {
                    mListView.needToRefreshOnFooter(true);
                }
            }
        }
    }

    @Override
    public void onTaskRunError(int taskId) {
        // Any network error ends a pending pull-down or footer load and shows the retry view.
        endPendingRefresh();
        // The whole-page flag is cleared too, so a later success is not taken for a visibility
        // reload.
        mIsRefreshPage = false;
        showErrorView(false, -1);
    }

    /** Ends a pending pull-up or pull-down load that failed. */
    private void endPendingRefresh() {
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
    public void onTaskRunCanceled(int taskId) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Items are read from mData by the raw position. The extras comments_size and
        // information_id carry the same keys as InfoFragment's EXTRA_COMMENT_SIZE and
        // EXTRA_INFO_ID, and both screens receive the comment count with the threads string
        // appended.
        ReplyModel replyModel = mData.get(position);
        if (TextUtils.isEmpty(replyModel.getAuthorAlias())) { // 普通资讯
            MobclickAgent.onEvent(mActivity, "4_2_5_3_4");
            Intent intent = new Intent(mActivity, InformationDetailActivity.class);
            intent.putExtra("comments_size", replyModel.getCommensNum() + getString(R.string.threads));
            intent.putExtra("information_id", mData.get(position).getId());
            startActivity(intent);
        } else { // 话题
            Intent intent = new Intent(mActivity, OriginThreadsActivity.class);
            intent.putExtra("info_title", replyModel.getTitle());
            intent.putExtra("comment_id", replyModel.getCommentId());
            intent.putExtra("info_id", replyModel.getId());
            intent.putExtra("comments_size",
                replyModel.getCommensNum() + getString(R.string.threads));
            startActivity(intent);

        }
    }

    @Override
    public void onHeaderRefreshing() {
        // Header and footer pulls log the same analytics event. The header reloads page 0, while
        // the footer requests mPageIndex.
        mIsHeaderRefresh = true;
        MobclickAgent.onEvent(mActivity, "4_2_5_3_2");
        loadData(true);
    }

    @Override
    public void onFooterRefreshing() {
        mIsFooterRefresh = true;
        MobclickAgent.onEvent(mActivity, "4_2_5_3_2");
        loadData(false);
    }

}
