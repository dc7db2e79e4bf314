/*
 * Shows the home page's headline list in a pull-to-refresh list that is filled from a paged
 * network request. loadData starts a NetTask with id 1 on a new thread. onTaskRunSuccessful or
 * onTaskRunError then use mAdapter and three pending-load flags to decide whether the result
 * replaces the list, is appended to it, or turns the wait view into an error state. mPageIndex
 * tracks the next page to fetch. Item clicks open a detail screen, a web page or an APK download
 * depending on the item type, and onActivityResult applies a chosen city or a detail screen's
 * returned comment count.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cheyooh.Models.InformationModel;
import com.android.cheyooh.activity.ActivitiesActivity;
import com.android.cheyooh.activity.HomePageActivity;
import com.android.cheyooh.activity.InformationDetailActivity;
import com.android.cheyooh.activity.usedcar.CityChooseActivity;
import com.android.cheyooh.adapter.InformationAdapter;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.network.engine.BaseNetEngine;
import com.android.cheyooh.network.engine.InformationNetEngine;
import com.android.cheyooh.network.resultdata.InformationResultData;
import com.android.cheyooh.network.task.NetTask;
import com.android.cheyooh.util.ActivityUtil;
import com.android.cheyooh.util.LogUtil;
import com.android.cheyooh.view.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 首页资讯列表界面.
 *
 */
public class InfoFragment extends Fragment implements PullToRefreshListView.RefreshingListener,
        AdapterView.OnItemClickListener, NetTask.NetTaskListener, View.OnClickListener {
    private static final String TAG = "InformationFragment";
    public static final String KEY_ID = "id";
    public static final String KEY_TYPE="type";
    public static final String EXTRA_COMMENT_SIZE = "comments_size";
    public static final String EXTRA_INFO_ID = "information_id";
    public static final String EXTRA_INFO_MODEL_POS = "information_model_pos";

    /**
     * Position of the last opened type 1 item; it is also that item's request code, so
     * onActivityResult compares against it to find which item's comment count to update.
     */
    public int modelPos = 0;

    private HomePageActivity mActivity;
    //for reload data when city changed
    public String mCityCode;
    // 城市button
    private Button mCityBtn;

    private InformationAdapter mAdapter;
    private PullToRefreshListView mListView;
    private View mWaitView;
    private ProgressBar mWaitPgb;
    private TextView mWaitTv;
    private NetTask mNetTask;
    private String mCarId;
    /**
     * Next page to request on a footer load. It is set to 1 once page 0 replaces the list and
     * incremented after each appended page.
     */
    private int mPageIndex = 0;

    private View mView;
    /**
     * Items shown by mAdapter; a full reload replaces the whole list and a footer load appends to
     * it.
     */
    private ArrayList<InformationModel> mInfoList = new ArrayList<InformationModel>();
    /**
     * mIsHeaderRefresh, mIsFooterRefresh and mIsRefreshPage are set before loadData and cleared
     * when their result is handled, so the result handler knows whether to replace, append or
     * reset the list.
     */
    private boolean mIsHeaderRefresh = false;
    private boolean mIsFooterRefresh = false;
    private boolean mIsRefreshPage = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast requires the host to be a HomePageActivity; any other host throws
        // ClassCastException here.
        mActivity = (HomePageActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {


        // The inflated view is cached so the list and its data survive view re-creation. It must
        // first be detached from its old parent, because a view that already has a parent cannot
        // be added to another container.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
            // Re-entering the page while the host reports new articles starts a pull-down refresh,
            // which reloads page 0.
            if(mActivity != null && mActivity.hasNewArticle()) {
                mListView.startHeaderRefresh();
            }
        } else {
            mView = inflater.inflate(R.layout.infomation_fragment_layout, container, false);
            initViews(mView);
            // Only the first creation loads data; later creations reuse the cached view and list.
            loadData(true);
        }
        return mView;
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
        // The list stays hidden behind the wait view until the first non-empty result arrives.
        mListView.setVisibility(View.GONE);
        mWaitView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the headline request for mCarId and runs it on a new thread. With clearOldData page 0
     * is requested; otherwise mPageIndex is used, so after two pages are shown mPageIndex is 2 and
     * page 2 is requested. Each call replaces mNetTask, so onDestroy cancels only the latest task.
     */
    private void loadData(boolean clearOldData) {
        int pn = mPageIndex;
        if(clearOldData) {
            pn = 0;
        } else {
            // This analytics event is logged only for page-append loads.
            MobclickAgent.onEvent(mActivity, "Informationloading");
        }
        InformationNetEngine netEngine = 
            new InformationNetEngine(mActivity, "headline", null, mCarId, pn);
        mNetTask = new NetTask(mActivity, netEngine, 1);
        mNetTask.setListener(this);
        new Thread(mNetTask).start();
    }

    /**
     * With isHintNoDate false, shows the failure text and a retry image that starts a page-0 load.
     * With true, shows the no-data image, the resid text and no click listener. The failure path
     * ignores resid, which is why callers pass -1.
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

    /**
     * Hides the list and resets the wait view to its loading state before a full reload.
     */
    private void showWaitView() {
        mWaitPgb.setVisibility(View.VISIBLE);
        mWaitTv.setVisibility(View.VISIBLE);
        mWaitView.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);

        mWaitTv.setText(R.string.loading_wait);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mInfoList!=null && mInfoList.size()>1) {
            LogUtil.d(TAG, "onActivityResult fresh " + mInfoList.get(1));
        }
        // Redraws the rows when the fragment resumes; nothing is reloaded here.
        if(mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mView = null;
        // The pending request is cancelled and its listener removed, so a late result does not
        // reach this fragment's views.
        if(mNetTask != null) {
            mNetTask.cancel();
            mNetTask.setListener(null);
            mNetTask = null;
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onHeaderRefreshing() {
        MobclickAgent.onEvent(mActivity, "2_1");
        mIsHeaderRefresh = true;
        loadData(true);
    }

    @Override
    public void onFooterRefreshing() {
        MobclickAgent.onEvent(mActivity, "2_2");
        mIsFooterRefresh = true;
        loadData(false);
    }

    @Override
    public void onTaskRunSuccessful(int taskId, BaseNetEngine netEngine) {
        if (taskId == 1) {
            InformationResultData resultData =
                    (InformationResultData) netEngine.getResultData();
            // A non-zero error code shows the server's tip, or a generic failure text when the tip
            // is empty. It then ends any pending header or footer animation, and switches to the
            // retry view only if no list was ever shown.
            if (resultData.getErrorCode() != 0) {
                String msg = resultData.getErrorTip();
                if (TextUtils.isEmpty(msg)) {
                    Toast.makeText(mActivity, R.string.load_failed,
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity, msg,
                            Toast.LENGTH_SHORT).show();
                }
                if (mIsFooterRefresh) {
                    mListView.footerRefreshError();
                    mIsFooterRefresh = false;
                }

                if (mIsHeaderRefresh) {
                    mListView.headerRefreshingCompleted();
                    mIsHeaderRefresh = false;
                }
                if(mAdapter == null) {
                    showErrorView(false, -1);
                }
            } else {
                ArrayList<InformationModel> list = resultData.getInfoList();
                // A missing adapter means this is the first load. A pending header refresh also
                // replaces the whole list, and an empty result shows the no-data view instead.
                if(mAdapter==null || mIsHeaderRefresh) {
                    //第一次加载或下拉刷新
                    if(list!=null && list.size()!=0) {
                        MobclickAgent.onEvent(mActivity, "2_1_1");
                        mInfoList = list;
                        mAdapter = new InformationAdapter(mActivity, mInfoList);
                        mListView.setAdapter(mAdapter);
                        mListView.setVisibility(View.VISIBLE);
                        mWaitView.setVisibility(View.GONE);
                        // Page 0 is now shown, so the next footer load asks for page 1.
                        mPageIndex = 1;
                        refreshHotPoint();
                    } else {
                        showErrorView(true, R.string.no_data);
                    }
                    if(mIsHeaderRefresh) {
                        mListView.headerRefreshingCompleted();
                        mIsHeaderRefresh = false;
                    }
                } else {
                    // Appends a footer page to the shown items and advances mPageIndex, for
                    // example from 2 to 3.
                    if (mIsFooterRefresh && list != null) {
                        MobclickAgent.onEvent(mActivity, "2_2_1");
                        mInfoList.addAll(list);
                        mAdapter.setList(mInfoList);
                        mAdapter.notifyDataSetChanged();
                        mListView.footerRefreshingCompleted();
                        mIsFooterRefresh = false;
                        mPageIndex++;
                    } else if(mIsRefreshPage) {
                        if(list!=null && list.size()!=0) {
                            MobclickAgent.onEvent(mActivity, "2_0");
                            mInfoList = list;
                            mAdapter = new InformationAdapter(mActivity, mInfoList);
                            mListView.setAdapter(mAdapter);
                            mListView.setVisibility(View.VISIBLE);
                            mWaitView.setVisibility(View.GONE);
                            mPageIndex = 1;
                            refreshHotPoint();
                        } else {
                            showErrorView(true, R.string.no_data);
                        }
                        mIsRefreshPage = false;
                    }
                }
                // currentPage counts from 0. With totalPage 5 and currentPage 4, 4 + 1 >= 5 turns
                // footer loading off; with currentPage 3 it stays on.
                if (resultData.getCurrentPage() + 1 >= resultData.getTotalPage()) {
                    mListView.needToRefreshOnFooter(false);
                } else {
                    mListView.needToRefreshOnFooter(true);
                }
            }
        }
    }

    /**
     * Once fresh data is displayed, clears the host's new-article marker by swapping tab 1's
     * drawables and resetting the flag.
     */
    private void refreshHotPoint() {
        if(mActivity != null && mActivity.hasNewArticle()) {
            mActivity.modifyDrawable(1,
                    R.drawable.home_tab_2_normal, R.drawable.home_tab_2_focus);
            mActivity.setHasNewArticle(false);
        }
    }

    @Override
    public void onTaskRunError(int taskId) {
        // With no list shown, the retry view takes its place; otherwise the list stays, only the
        // pending animation ends, and a failure toast appears.
        if(mAdapter == null) {
            showErrorView(false, -1);
        } else {
            if (mIsFooterRefresh) {
                mListView.footerRefreshError();
                mIsFooterRefresh = false;
            }
            if(mIsHeaderRefresh) {
                mListView.headerRefreshingCompleted();
                mIsHeaderRefresh = false;
            }
            Toast.makeText(mActivity, R.string.load_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onTaskRunCanceled(int taskId) {
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1,
            int position, long arg3) {

        InformationModel infoModel = mAdapter.getItem(position);
        if(infoModel != null) {
            MobclickAgent.onEvent(mActivity, "2_3", "" + infoModel.getId());
            // Type 1 opens the detail screen and waits for a result, type 2 opens the advertising
            // URL in ActivitiesActivity, and type 3 downloads an APK from it. Other types and
            // empty URLs only log the analytics event.
            if(infoModel.getType()==1) {
                modelPos = position;
                MobclickAgent.onEvent(mActivity, "ClickOn");
                Intent intent = new Intent(mActivity, InformationDetailActivity.class);
                intent.putExtra(EXTRA_COMMENT_SIZE, infoModel.getComments());
                intent.putExtra(EXTRA_INFO_MODEL_POS, position);
                intent.putExtra(EXTRA_INFO_ID, mInfoList.get(position).getId());
                // Using the position as the request code lets onActivityResult find the item whose
                // comment count it must update.
                startActivityForResult(intent, position);
            } else if(infoModel.getType()==2) {
                String url = infoModel.getAdvertisinUrl();
                if(!TextUtils.isEmpty(url)) {
                    Intent it = new Intent(mActivity, ActivitiesActivity.class);
                    it.putExtra("url", url);
                    startActivity(it);
                }
            } else if(infoModel.getType()==3) {
                String url = infoModel.getAdvertisinUrl();
                if(!TextUtils.isEmpty(url)) {
                    ActivityUtil.downloadApk(getActivity(), url);
                }
            }
        }
    }

    /**
     * reload data when city changed
     *
     * @param cityCode
     */
    public void reloadData(String cityCode) {
        // mCityCode is stored even without a view. In that case nothing is requested here, and the
        // first onCreateView starts its own load.
        mCityCode = cityCode;
        if (mView != null) {
            showWaitView();
            // 重新加载
            mIsRefreshPage = true;
            loadData(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The city chooser's result needs both a name and a code
        // to be applied.
        if(requestCode == CityChooseActivity.REQUEST_CODE) {
            String[] result = CityChooseActivity.getCityChooseResult(requestCode, resultCode, data);
            if (result != null && result.length > 1
                    && !TextUtils.isEmpty(result[0]) && !TextUtils.isEmpty(result[1])) {
                if (mCityBtn != null) {
                    mCityBtn.setText(result[0]);
                }
                mCityCode = result[1];
                InformationModel.saveCity(mActivity, result[0], result[1]);
                // Clearing mAdapter makes the next success take the first-load path, which
                // replaces the list.
                mAdapter = null;
                reloadData(result[1]);
            }
        } else if(requestCode==modelPos && data!=null
                && mInfoList!=null && mInfoList.size()>requestCode) {
            // The comment count returned under EXTRA_COMMENT_SIZE is written into the item at the
            // request position, and the rows are redrawn. The size check above keeps the index in
            // range.
            InformationModel infoModel = mInfoList.get(requestCode);
            if(infoModel != null) {
                String maxId = data.getStringExtra(EXTRA_COMMENT_SIZE);
                infoModel.setComments(maxId);
            }
            if(mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    };
}
