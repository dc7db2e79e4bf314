/*
 * Shows the user's own car listings in a pull-to-refresh list, merging locally stored uncommitted
 * entries with pages fetched from the server, and lets the user open, delete or mark an entry
 * sold. Each request runs as a NetTask on a new thread and reports back through
 * onTaskRunSuccessful or onTaskRunError, which branch on the tag given when the task was built.
 * Delete and sold actions save the row position in a field before starting their task, so the
 * callback knows which row to update. The content view is inflated once and reused when the view
 * is recreated. The wait view serves as loading indicator, empty hint and tap-to-retry target, and
 * a RESULT_OK from the publish screen reloads page 0.
 */
package com.android.cheyooh.fragment.usedcar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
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

import com.android.cheyooh.Models.SellCarsModel;
import com.android.cheyooh.activity.usedcar.PublishCarActivity;
import com.android.cheyooh.adapter.SellCarsAdapter;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.database.UncommittedCarTable;
import com.android.cheyooh.network.engine.BaseNetEngine;
import com.android.cheyooh.network.engine.DeleteUsedCarNetEngine;
import com.android.cheyooh.network.engine.NetCacheStrategy.CacheStrategy;
import com.android.cheyooh.network.engine.SaleListNetEngine;
import com.android.cheyooh.network.engine.SwitchToSaledNetEngine;
import com.android.cheyooh.network.resultdata.SaleListResultData;
import com.android.cheyooh.network.resultdata.SimpleResultData;
import com.android.cheyooh.network.task.NetTask;
import com.android.cheyooh.util.LogUtil;
import com.android.cheyooh.view.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我卖的车的列表
 */
public class SellCarsListFragment extends Fragment implements
        View.OnClickListener, PullToRefreshListView.RefreshingListener, NetTask.NetTaskListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        SellCarsAdapter.SellCarsAdapterCallback {
    private static final String TAG = "SellCarsListFragment";
    /**
     * Set true once a first page is shown, or once an empty list has opened the publish screen;
     * onActivityCreated skips its initial load when this is true, so a recreated view keeps the
     * current list.
     */
    private boolean mIsloaded = false;//是否加载完成列表
    /**
     * Set by getSellCarsList on every list request and read in the success callback to choose
     * between replacing mList and appending to it.
     */
    private boolean mIsLoadFirstPage = true;//是否加载第一页
    /**
     * This flag and the footer flag are set by the refresh listener callbacks and cleared when the
     * list view is told that refresh has finished or failed.
     */
    private boolean mIsHeaderRefresh = false;//是否下拉刷新
    private boolean mIsFooterRefresh = false;//是否上拉刷新
    /**
     * Once true, an empty first page no longer opens the publish screen by itself; nothing in this
     * class sets it back to false.
     */
    private boolean mIsOnResult = false;//是否onActivityResult刚完成

    private View mContentView;
    private PullToRefreshListView mListView;
    /**
     * The three task fields are kept so that onDestroy can cancel them and detach this fragment as
     * listener.
     */
    private NetTask mDataListNetTask;//请求列表任务
    private NetTask mDeleteNetTask;//请求删除任务
    private NetTask mSwitchSoldNetTask;//请求切换为已售任务

    private ProgressDialog mProgressDialog;

    /**
     * Rows shown by the adapter: uncommitted local entries first, then server entries in page
     * order; a first-page load replaces the whole list object.
     */
    private ArrayList<SellCarsModel> mList;
    /**
     * Index of the last server page merged into mList; it is 0 right after a first-page load.
     */
    private int mCurrentPage;
    private SellCarsAdapter mAdapter;

    /**
     * -1 means no delete request is pending; the success callback removes the row at this index.
     */
    private int mCurrentDeletePosition = -1;//当前删除的车的位置
    private int mCurrentSwitchToSoldPosition = -1;//当前切换为已售的车的位置

    private View mWaitView;
    private ProgressBar mProgressBar;
    private TextView mWaitTv;

    /**
     * True while mStatusListener, not this fragment, handles item taps; a long press swaps it in
     * and the next tap swaps it back.
     */
    private boolean mListViewIsSetChangeStatusListener = false;
    private ChangeStatusItemClickListener mStatusListener = new ChangeStatusItemClickListener();

    /**
     * Tags handed to each NetTask, so the shared callbacks can tell list, delete and status
     * requests apart.
     */
    private static final int REQUEST_DATA = 0;
    private static final int DELETE_CAR = 1;
    private static final int SWITCH_STATUS = 2;
    /**
     * Request code for the publish screen; onActivityResult reacts only to this code.
     */
    private static final int REQUEST_CODE = 100;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View contentView = null;
        // A view can have only one parent, so the cached view is detached from its old container
        // before it is returned again.
        if(null != mContentView){
            ViewGroup p = (ViewGroup)mContentView.getParent();
            if (p != null) p.removeView(mContentView);
            contentView = mContentView;
        }else{
            contentView = makeContentView();
        }
        return contentView;
    }

    private View makeContentView() {
        // Inflated without a parent; the fragment's container attaches the returned view.
        mContentView = getActivity().getLayoutInflater().inflate(R.layout.sell_cars_layout, null);
        mListView = (PullToRefreshListView) mContentView.findViewById(R.id.sell_cars_listview);
        mWaitView = mContentView.findViewById(R.id.sell_cars_wait_view);
        mProgressBar = (ProgressBar) mContentView.findViewById(R.id.wait_view_layout_progress_bar);
        mWaitTv = (TextView) mContentView.findViewById(R.id.wait_view_layout_textview);
        //初始化title
        Button backBtn = (Button) mContentView.findViewById(R.id.title_left_layout);
        TextView titleTv = (TextView) mContentView.findViewById(R.id.title_text);
        Button rightBtn = (Button) mContentView.findViewById(R.id.title_right_button);
        // No back button here; the right title button opens an empty publish form through onClick.
        backBtn.setVisibility(View.GONE);
        titleTv.setText(R.string.sell_cars);
        rightBtn.setText(R.string.publish_car);
        rightBtn.setOnClickListener(this);
        return mContentView;
    }

    /**
     * 从数据重新加载listview
     */
    private void reloadListView() {
        // A new adapter is built each time because first-page loads replace mList with a new
        // object; setting the listeners again also makes this fragment the item click handler once
        // more.
        mAdapter = new SellCarsAdapter(getActivity(), mList);
        mAdapter.setSellCarsAdapterCallback(this);
        mListView.setAdapter(mAdapter);
        mListView.setRefreshListener(this);
        mListView.setOnItemClickListener(this);
        mListView.setOnItemLongClickListener(this);
    }

    /**
     * 显示listview
     */
    private void showListView() {
        mWaitView.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示loading
     */
    private void showWaitView() {
        mListView.setVisibility(View.GONE);
        mWaitView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mWaitTv.setText(R.string.loading_wait);
        mWaitTv.setVisibility(View.VISIBLE);
    }

    /**
     * 显示错误提示
     * @param hint 提示语
     * @param isSetListener 是否允许点击提示重新加载
     */
    private void showErrorHint(String hint,boolean isSetListener) {
        // The wait view covers the list to show the hint; isSetListener decides whether tapping it
        // retries the load.
        mWaitView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        mWaitTv.setVisibility(View.VISIBLE);
        mWaitTv.setText(hint);
        if(isSetListener) {
            // Tapping the wait view reaches the sell_cars_wait_view branch of onClick, which
            // reloads page 0.
            mWaitView.setOnClickListener(this);
        }else{
            // Used for the empty-list hint so that tapping it does not start a reload.
            mWaitView.setOnClickListener(null);
        }
    }

    private void startSellCarsActivity(SellCarsModel model,boolean isEdit) {
        // A null model with isEdit true opens a blank form for a new car.
        Intent intent = new Intent(getActivity(),PublishCarActivity.class);
        intent.putExtra("data", model);
        intent.putExtra("isEdit", isEdit);
        // Started from the fragment, so the result is delivered to this fragment's
        // onActivityResult under REQUEST_CODE.
        this.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.i(TAG, "onCreate");
    }

    /**
     * 开启线程获取我卖的车的列表
     * @param isLoadFirstPage 是否是加载第一页
     */
    private void getSellCarsList(boolean isLoadFirstPage) {
        // Pages are numbered from 0; loading more asks for the page after mCurrentPage, which is
        // only advanced once that page arrives.
        int currentPage = mCurrentPage + 1;
        // Stored before the thread starts because the success callback reads it to decide between
        // replacing and appending.
        mIsLoadFirstPage = isLoadFirstPage;
        if (isLoadFirstPage) {
            currentPage = 0;
        }
        SaleListNetEngine engine = new SaleListNetEngine(currentPage);
        CacheStrategy cacheStrategy = new CacheStrategy(false);// 不带缓存
        engine.setCacheStrategy(cacheStrategy);
        // The task runs on a plain new thread; its outcome returns through this fragment's
        // NetTaskListener methods under the REQUEST_DATA tag.
        mDataListNetTask = new NetTask(getActivity(), engine, REQUEST_DATA);
        mDataListNetTask.setListener(this);
        new Thread(mDataListNetTask).start();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogUtil.i(TAG, "onActivityCreated");

        // The first visit shows the spinner and loads page 0; later view recreations keep the
        // loaded list.
        if (!mIsloaded) {
            showWaitView();
            getSellCarsList(true);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each running task is cancelled and its listener removed, so no callback reaches the
        // fragment after destruction.
        if (mDataListNetTask != null) {
            mDataListNetTask.cancel();
            mDataListNetTask.setListener(null);
        }
        if (null != mDeleteNetTask) {
            mDeleteNetTask.cancel();
            mDeleteNetTask.setListener(null);
        }
        if (null != mSwitchSoldNetTask) {
            mSwitchSoldNetTask.cancel();
            mSwitchSoldNetTask.setListener(null);
        }
    }

    /**
     * 处理点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sell_cars_wait_view: {
                // 重新加载列表
                LogUtil.i(TAG, "onClick   wait_view_layout");
                // Retry after a failed first load: spinner again, then page 0.
                showWaitView();
                getSellCarsList(true);
            }
                break;

            case R.id.title_right_button: {
                // 打开发布车辆页面
                startSellCarsActivity(null,true);
            }
                break;

            default:
                break;
        }
    }

    @Override
    public void onTaskRunSuccessful(int tag, BaseNetEngine engine) {
        // A callback that arrives after the fragment has left its activity is ignored, since the
        // toasts and views below need a context.
        if (getActivity() == null) {
            return;
        }

        if (tag == REQUEST_DATA) {
            //请求列表返回
            SaleListResultData resultData = (SaleListResultData) engine
                    .getResultData();
            // A nonzero error code means the server refused the request; its own tip is shown when
            // present, otherwise a generic message.
            if (resultData.getErrorCode() != 0) {
                String tip = resultData.getErrorTip();
                if (TextUtils.isEmpty(tip)) {
                    Toast.makeText(getActivity(),
                            R.string.net_err_load_failed, Toast.LENGTH_LONG)
                            .show();
                } else {
                    Toast.makeText(getActivity(),tip, Toast.LENGTH_LONG)
                            .show();
                }
                // The wait view is visible only during a full-screen load; there it turns into a
                // tap-to-retry hint, while a pull refresh only resets the header or footer.
                if (mWaitView.getVisibility() == View.VISIBLE) {
                    mProgressBar.setVisibility(View.GONE);
                    mWaitTv.setVisibility(View.VISIBLE);
                    mWaitTv.setText(R.string.load_faild_please_try_again);
                    mWaitView.setOnClickListener(this);
                }
                if (mIsHeaderRefresh) {
                    mListView.headerRefreshingCompleted();
                    mIsHeaderRefresh = false;
                }
                if (mIsFooterRefresh) {
                    // The footer is marked as failed rather than completed, and mCurrentPage stays
                    // unchanged, so the next pull asks for the same page again.
                    mListView.footerRefreshError();
                    mIsFooterRefresh = false;
                }

            } else {
                ArrayList<SellCarsModel> list = (ArrayList<SellCarsModel>) resultData
                        .getCarList();
                int totalPage = resultData.getTotalPage();
                if (mIsLoadFirstPage) {
                    // 加载第一页，需要重新加载
                    mCurrentPage = 0;
                    mList = new ArrayList<SellCarsModel>();
                    List<SellCarsModel> noLoadedUsedCarList = UncommittedCarTable.getAll(getActivity());
                    mList.addAll(noLoadedUsedCarList);
                    if (null != list) {
                        mList.addAll(list);
                    }
                    // Empty means no local entries and no server cars; the hint is shown without a
                    // retry listener.
                    if (mList.size() == 0) {
                        showErrorHint(
                                getString(R.string.have_not_publish_cars), false);
                        // The publish screen opens by itself only on a load that is neither a pull
                        // refresh nor the reload after returning from that screen.
                        if (!mIsHeaderRefresh) {
                            if(!mIsOnResult) {
                                //列表为空时自动打开发布车辆界面
                                startSellCarsActivity(null,true);
                                mIsloaded = true;
                            }
                        }
                        // Returns before the footer, loaded-state and refresh-completion steps
                        // below.
                        return;
                    }
                    // 从数据重新加载listview
                    reloadListView();
                } else {
                    // 加载更多
                    mCurrentPage++;
                    if (null != list) {
                        mList.addAll(list);
                    }
                    // Rows are appended to the existing list object, so notifying the current
                    // adapter is enough.
                    mAdapter.notifyDataSetChanged();
                }

                // With totalPage 3, pages 0..2 exist; once mCurrentPage reaches 2 the footer stops
                // asking for more, and a reload of page 0 turns it back on.
                if (mCurrentPage >= totalPage-1) {
                    // 不需要上拉刷新
                    mListView.needToRefreshOnFooter(false);
                } else {
                    mListView.needToRefreshOnFooter(true);
                }

                showListView();
                // From here on onActivityCreated no longer starts a load.
                mIsloaded = true;

                if (mIsHeaderRefresh) {
                    mListView.headerRefreshingCompleted();
                    mIsHeaderRefresh = false;
                }

                if (mIsFooterRefresh) {
                    mListView.footerRefreshingCompleted();
                    mIsFooterRefresh = false;
                }

            }
        } else if (tag == DELETE_CAR) {
            // 请求删除车返回
            SimpleResultData resultData = (SimpleResultData) engine
                    .getResultData();
            if (resultData.getErrorCode() != 0) {
                String tip = resultData.getErrorTip();
                if (TextUtils.isEmpty(tip)) {
                    Toast.makeText(getActivity(),
                            R.string.delete_failed, Toast.LENGTH_LONG)
                            .show();
                } else {
                    Toast.makeText(getActivity(),tip, Toast.LENGTH_LONG)
                            .show();
                }

            } else {
                // Removes the row at the position saved when the delete request started, then
                // redraws the list.
                mList.remove(mCurrentDeletePosition);
                mAdapter.notifyDataSetChanged();
                mCurrentDeletePosition = -1;
                // Deleting the last row shows the empty hint without a retry listener.
                if (mList.size() == 0) {
                    showErrorHint(
                            getString(R.string.have_not_publish_cars), false);
                }

                Toast.makeText(getActivity(),
                        R.string.delete_success, Toast.LENGTH_LONG)
                        .show();
            }
        } else if (tag == SWITCH_STATUS) {
            // 切换车辆状态返回
            SimpleResultData resultData = (SimpleResultData) engine
                    .getResultData();
            String tip = resultData.getErrorTip();
            if (resultData.getErrorCode() != 0) {
                if (TextUtils.isEmpty(tip)) {
                    Toast.makeText(getActivity(),
                            R.string.modify_failed, Toast.LENGTH_LONG)
                            .show();
                } else {
                    Toast.makeText(getActivity(),tip, Toast.LENGTH_LONG)
                            .show();
                }

            } else {
                // Updates only the saved row's status locally and redraws it; the list is not
                // reloaded.
                mList.get(mCurrentSwitchToSoldPosition).setStatus(2);
                mAdapter.notifyDataSetChanged();
                mCurrentSwitchToSoldPosition = -1;
                Toast.makeText(getActivity(),
                        R.string.modify_success, Toast.LENGTH_LONG).show();
            }
        }

        // 关闭dialog
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 任务运行失败
     */
    @Override
    public void onTaskRunError(int tag) {
        if (getActivity() == null) {
            return;
        }

        // A single generic toast covers every tag; the branches below reset only that tag's state.
        Toast.makeText(getActivity(),
                R.string.net_err_load_failed, Toast.LENGTH_LONG)
                .show();

        // Same recovery as a nonzero error code on the list request: retry hint on the full-screen
        // wait view, or ending the header or footer refresh.
        if (tag == REQUEST_DATA) {
            if (mWaitView.getVisibility() == View.VISIBLE) {
                mProgressBar.setVisibility(View.GONE);
                mWaitTv.setVisibility(View.VISIBLE);
                mWaitTv.setText(R.string.load_faild_please_try_again);
                mWaitView.setOnClickListener(this);
            }
            if (mIsHeaderRefresh) {
                mIsHeaderRefresh = false;
                mListView.headerRefreshingCompleted();
            }
            if (mIsFooterRefresh) {
                mIsFooterRefresh = false;
                mListView.footerRefreshError();
            }
        } else if (tag == DELETE_CAR) {
            // Clearing the saved position marks the delete request as finished.
            mCurrentDeletePosition = -1;
        } else if (tag == SWITCH_STATUS) {
            mCurrentSwitchToSoldPosition = -1;
        }
        // 关闭dialog
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 任务取消运行回调
     */
    @Override
    public void onTaskRunCanceled(int tag) {

    }

    /**
     * 下拉刷新，重新加载第一页
     */
    @Override
    public void onHeaderRefreshing() {
        // A pull from the top reloads page 0; the flag tells the callbacks to close the header
        // when the result arrives.
        mIsHeaderRefresh = true;
        getSellCarsList(true);
    }

    /**
     * 上拉刷新，加载更多
     */
    @Override
    public void onFooterRefreshing() {
        // A pull from the bottom asks for page mCurrentPage + 1.
        mIsFooterRefresh = true;
        getSellCarsList(false);
    }

    /**
     * 点击list进入相应的界面
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position,
            long arg3) {
        // The row's status decides whether the publish screen opens editable or read-only.
        SellCarsModel model = mList.get(position);

        switch (model.getStatus()) {
            case UNCOMMITTED: //未提交
            case NOPASS: {
                // 以编辑方式打开发布车辆页面
                startSellCarsActivity(model,true);
            }
                break;
            case EXAMINATE: //审核中
            case SELLING: //出售中
            case SOLD://已售
            case OUTOFDATE: {
                // 以不可编辑方式打开发布车辆页面
                startSellCarsActivity(model,false);
            }
                break;
            // Other statuses do nothing on tap.
            default:
                break;
        }
    }

    /**
     * 长按事件，出现删除按钮
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
            int position, long arg3) {
        LogUtil.i(TAG, "onItemLongClick  position=" + position);
        // Marks the row so the adapter shows its delete button, and swaps the item click handler
        // so the next tap hides the buttons instead of opening a car.
        mList.get(position).setShowDelete(true);
        mAdapter.notifyDataSetChanged();
        if (!mListViewIsSetChangeStatusListener) {
            mListView.setOnItemClickListener(mStatusListener);
            mListViewIsSetChangeStatusListener = true;
        }

        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    /**
     * 创建ProgressDialog
     */
    private ProgressDialog createProgressDialog() {
        // The dialog is indeterminate and cannot be cancelled, so it stays up until a task
        // callback dismisses it.
        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(null);
        progressDialog
                .setMessage(getActivity().getResources().getString(
                        R.string.submitting_request_please_wait));
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
        return progressDialog;
    }

    @Override
    public void onDeleteButtonClick(int position) {
        SellCarsModel model = mList.get(position);
        // Uncommitted entries exist only in the local table, so they are removed there and from
        // mList without a network request.
        if (model.getStatus() == SellCarsModel.SellCarsStatus.UNCOMMITTED) {
            // 删除未提交数据库中的数据
            UncommittedCarTable.deleteCarById(getActivity(), model.getId());
            mList.remove(position);
            mAdapter.notifyDataSetChanged();

            if (mList.size() == 0) {
                showErrorHint(getActivity().getResources().getString(
                        R.string.have_not_publish_cars), false);
            }

            Toast.makeText(getActivity(),
                    R.string.delete_success, Toast.LENGTH_SHORT)
                    .show();
        } else {
            // Other entries are deleted on the server; the row stays until the DELETE_CAR callback
            // reports success.
            mProgressDialog = createProgressDialog();
            mProgressDialog.show();

            DeleteUsedCarNetEngine engine = new DeleteUsedCarNetEngine(
                    model.getId());
            mDeleteNetTask = new NetTask(getActivity(), engine, DELETE_CAR);
            mDeleteNetTask.setListener(this);

            // Saved before the thread starts, so the callback finds the position already set.
            mCurrentDeletePosition = position;
            new Thread(mDeleteNetTask).start();
        }

    }

    @Override
    public void onSoldButtonClick(int position) {
        // 切换车辆为已售状态
        mProgressDialog = createProgressDialog();
        mProgressDialog.show();

        SwitchToSaledNetEngine engine = new SwitchToSaledNetEngine(mList.get(
                position).getId());
        mSwitchSoldNetTask = new NetTask(getActivity(), engine,
                SWITCH_STATUS);
        mSwitchSoldNetTask.setListener(this);

        mCurrentSwitchToSoldPosition = position;
        new Thread(mSwitchSoldNetTask).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK return triggers a reload; a cancelled publish screen leaves the list as
        // it is.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            //更新列表
            mIsOnResult = true;
            showWaitView();
            getSellCarsList(true);
        }
    }
    /**
     * 改变状态的listener，在长按删除按钮之后为点击按钮取消显示删除按钮的listener
     */
    public class ChangeStatusItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                long arg3) {
            // Clears the delete button on every row, whichever row was tapped; this tap does not
            // open a car.
            for (int i = 0; i < mList.size(); i++) {
                mList.get(i).setShowDelete(false);
            }
            mAdapter.notifyDataSetChanged();
            // The fragment handles item taps again until the next long press.
            mListView.setOnItemClickListener(SellCarsListFragment.this);
            mListViewIsSetChangeStatusListener = false;
        }

    }

}
