/*
 * Base fragment for the agency order pages. It holds the shared order list, adapter,
 * pull-to-refresh list, loading view and progress dialog, and loads orders page by page through an
 * AgencyOrderNetEngine wrapped in one reusable NetTask. Subclasses call getView from onCreateView,
 * then getNetData to build the engine and start the first load. Results reach onTaskRunSuccessful,
 * which picks the list, empty or error view and advances mPageIndex. Subclasses pick the order
 * kind through getOrderType and may override loading, view switching and the order actions, which
 * do nothing here.
 */
package com.android.cheyooh.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.android.cheyooh.CheyoohApp;
import com.android.cheyooh.Models.AgencyOrderModel;
import com.android.cheyooh.activity.AgencyOrderManagerActivity;
import com.android.cheyooh.adapter.AgencyOrderAdapter;
import com.android.cheyooh.adapter.BaseAgencyOrderAdapter;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.interfaces.IAgencyOrderDelegate;
import com.android.cheyooh.network.engine.AgencyOrderNetEngine;
import com.android.cheyooh.network.engine.BaseNetEngine;
import com.android.cheyooh.network.resultdata.AgencyOrderResultData;
import com.android.cheyooh.network.task.NetTask;
import com.android.cheyooh.view.LoadingView;
import com.android.cheyooh.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public abstract class BaseAgecnyOrderFragment extends Fragment implements NetTask.NetTaskListener,
        IAgencyOrderDelegate, PullToRefreshListView.RefreshingListener, LoadingView.IReloadDataDelegate {
    protected AgencyOrderManagerActivity mActivity;
    protected CheyoohApp mApp;
    protected PullToRefreshListView mListView;
    private BaseAgencyOrderAdapter mAdapter;
    private AgencyOrderNetEngine mEngine;
    protected NetTask mNetTask;
    protected LoadingView mLoadingView;

    /**
     * The same list object is handed to the adapter in initAdapter, so it is changed in place
     * rather than replaced.
     */
    protected List<AgencyOrderModel> mList = new ArrayList<AgencyOrderModel>();

    /**
     * Tags that let the NetTask callbacks tell a list load from a cancel request.
     */
    protected int TAG_ORDER_LIST = 1;
    protected int TAG_CANCEL_ORDER = 2;

    protected int mPageIndex = 0;
    private int mPageSize;
    protected boolean mIsFirstLoading = false;
    protected boolean mIsVisibleToUser = false;

    protected boolean mLoadedData = false;

    private ProgressDialog mProgressDialog;

    private View mView;

    private boolean mIsFooterLoading = false;

    // 是否需要结束下拉刷新并刷新代办数据
    private boolean mNeedRefreshData = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an AgencyOrderManagerActivity inside a CheyoohApp, or these casts throw
        // ClassCastException.
        this.mActivity = (AgencyOrderManagerActivity) activity;
        this.mApp = (CheyoohApp) mActivity.getApplication();
    }

    protected View getView(LayoutInflater inflater, int resourceId) {

        // Inflated without a parent, because the subclass returns it from onCreateView.
        mView = inflater.inflate(resourceId, null);

        // Base views come before the loading view, which is built over mView. mIsFirstLoading lets
        // the first result choose between the empty view and the list.
        initBaseView();

        initWaitView();

        mIsFirstLoading = true;

        createProgressDialog();

        mIsVisibleToUser = getUserVisibleHint();

        return mView;
    }

    protected void getNetData() {
        // Must run before any loadAgencyList, since mEngine and mNetTask stay null until it does.
        initNetEngine();

        loadAgencyList();
    }

    protected void initBaseView() {
        mListView = (PullToRefreshListView) mView.findViewById(R.id.lv_agecny);
        initAdapter();
        mListView.setAdapter(mAdapter);
        mListView.needToRefreshOnFooter(false);
        mListView.needToRefreshOnHeader(false);
        mListView.setRefreshListener(this);
    }

    protected void initWaitView() {
        mLoadingView = new LoadingView(mActivity, mView, this);
    }

    protected void showWaitView() {
        mLoadingView.showLoadingView();
        mListView.setVisibility(View.GONE);
    }

    protected void hideWaitView() {
        mLoadingView.hideLoadingView();
        mListView.setVisibility(View.VISIBLE);
    }

    private void initNetEngine() {
        mEngine = new AgencyOrderNetEngine(getOrderType());
        // One NetTask is reused, and each load runs it on a new Thread.
        mNetTask = new NetTask(mActivity, mEngine, TAG_ORDER_LIST);
        mNetTask.setListener(this);
    }

    protected abstract OrderType getOrderType();

    protected void updateAdapter(List<AgencyOrderModel> list) {
        // An empty list shows the empty view and leaves the adapter's contents unchanged.
        if (list.size() == 0) {
            showEmptyView();
        } else {
            mAdapter.setList(list);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mNetTask != null) {
            mNetTask.cancel();
            mNetTask = null;
        }
    }

    @Override
    public void cancelOrder(final String orderId) {

    }

    @Override
    public void payOrder(final String orderId) {

    }

    @Override
    public void applyRefund(final String orderId) {

    }

    protected void createProgressDialog() {
        mProgressDialog = new ProgressDialog(mActivity);
        // The back key cancels the dialog, but touches outside it do not.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setCanceledOnTouchOutside(false);

    }

    public void showProgressDlg(int resId) {
        mProgressDialog.setMessage(mActivity.getResources().getString(resId));
        mProgressDialog.show();
    }

    public void closeProgressDlg() {
        // Guarded because the dialog exists only after getView has run.
        if (mProgressDialog != null) {
            mProgressDialog.cancel();
        }
    }

    private void initAdapter() {
        mAdapter = new AgencyOrderAdapter(mActivity, mList, this);
    }

    protected boolean needRefreshOnFooter() {
        return true;
    }

    @Override
    public void onHeaderRefreshing() {

    }

    @Override
    public void onFooterRefreshing() {

        // Flag read by the success handler to end the footer's refreshing state.
        mIsFooterLoading = true;
        loadAgencyList();

    }

    @Override
    public void onTaskRunSuccessful(int tag, BaseNetEngine engine) {
        if (tag == TAG_ORDER_LIST) {
            AgencyOrderResultData resultData = (AgencyOrderResultData) engine.getResultData();
            if (resultData == null || resultData.getErrorCode() != 0) {
                showErrorView();
            } else {
                List<AgencyOrderModel> newList = resultData.getAgencyOrders();
                if (newList == null) {
                    showErrorView();
                } else {
                    // Footer loading is turned off while the response is handled, and turned back
                    // on below only if more pages remain.
                    mListView.needToRefreshOnFooter(false);

                    if (mIsFooterLoading) {
                        mIsFooterLoading = false;
                        mListView.footerRefreshingCompleted();
                    }

                    // On the first load an empty result shows the empty view and returns early, so
                    // list, red point and paging state stay untouched.
                    if (mIsFirstLoading) {
                        mIsFirstLoading = false;

                        if (newList.size() == 0) {
                            showEmptyView();
                            return;
                        } else {
                            showListView();
                        }
                    } else if (mListView.getVisibility() != View.VISIBLE) {
                        showListView();
                    }

                    // Page 0 replaces the list and later pages append. This test uses the index
                    // that was requested, before it is advanced below.
                    if (mPageIndex == 0 && mList != null && mList.size() > 0) {
                        mList.clear();
                    }
                    mList.addAll(newList);

                    // Only while visible: clears the new-order flag for the completed or
                    // already-paid page, then refreshes the red point.
                    if (mIsVisibleToUser && mActivity != null && mApp != null) {
                        if (getOrderType() == OrderType.O_COMPLETE) {
                            mApp.setHasAgencyComplete(false);
                        } else if (getOrderType() == OrderType.O_ALEADY_PAY) {
                            mApp.setHasAgencyNewPay(false);
                        }
                        mActivity.setRedPointState(getOrderType());
                    }

                    // Example: with 3 total pages, current page 0 gives a next index of 1, so the
                    // footer stays enabled if needRefreshOnFooter allows it. Current page 2 gives
                    // 3, which is not below 3, so the footer is turned off.
                    mPageSize = resultData.getTotalPages();
                    mPageIndex = resultData.getCurrentPage();
                    mPageIndex++;

                    if (mPageIndex >= mPageSize) {
                        mListView.needToRefreshOnFooter(false);
                    } else {
                        mListView.needToRefreshOnFooter(needRefreshOnFooter());
                    }

                    updateAdapter(mList);

                    // Ends a pull-down refresh that was flagged through setNeedRefreshData.
                    if (mNeedRefreshData) {
                        mListView.headerRefreshingCompleted();
                        mNeedRefreshData = false;
                    }
                }
            }
        }
    }

    @Override
    public void onTaskRunCanceled(int tag) {
        if (tag == TAG_ORDER_LIST) {
            showErrorView();
        }
    }

    @Override
    public void onTaskRunError(int tag) {
        Log.e("currentPount", "get data fail...");
        if (tag == TAG_ORDER_LIST) {
            showErrorView();
        }
    }

    protected void loadAgencyList() {
        // The page index is set before every run, so a footer load fetches the page after the last
        // one received, and reloadData repeats that same page.
        mEngine.setPageIndex(mPageIndex);

        mNetTask.setEngine(mEngine);
        new Thread(mNetTask).start();
    }

    protected void showListView() {
        mListView.setVisibility(View.VISIBLE);

        hideWaitView();
    }

    protected void showEmptyView() {
        mListView.setVisibility(View.GONE);
        mLoadingView.showEmptyView(mActivity.getResources().getString(R.string.agency_no_order),
                R.drawable.no_order);
    }

    protected void showErrorView() {
        mListView.setVisibility(View.GONE);
        mLoadingView.showErrorView(null, -1);
    }

    public boolean isNeedRefreshData() {
        return mNeedRefreshData;
    }

    public void setNeedRefreshData(boolean mNeedRefreshData) {
        this.mNeedRefreshData = mNeedRefreshData;
    }

    @Override
    public void reloadData() {
        loadAgencyList();
    }

    public enum OrderType {

        O_WAIT_PAY(1), O_ALEADY_PAY(2), O_COMPLETE(3);

        private final int value;

        /**
         * Returns the integer given to each constant.
         */
        public int getValue() {
            return value;
        }

        OrderType(int value) {
            this.value = value;
        }
    }
}
