/*
 * Shows a pull-to-refresh list of used cars similar to one car, by price, level or series, chosen
 * through intent extras. onCreate reads the extras and builds the views, then initCarList shows a
 * loading panel and loads page 0 either from a cache file or from the network. The cache is read
 * on a background thread, and its result is posted through the static Handler to
 * ReadCacheRunnable. Network requests run as NetTask threads whose callbacks carry FIRST_PAGE_TASK
 * or NEXT_PAGE_TASK: a first page replaces the list contents and a next page appends to them.
 * mCurrentPage is shared state that getNetEngine reads to pick both the page and the cache
 * strategy, so it must be set before each engine is built.
 */
package com.android.cheyooh.activity.usedcar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cheyooh.Models.UsedCarListItemModel;
import com.android.cheyooh.adapter.UsedCarListAdapter;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.network.engine.BaseNetEngine;
import com.android.cheyooh.network.engine.NetCacheStrategy.CacheStrategy;
import com.android.cheyooh.network.engine.NetCacheStrategy.SaveOnlyCacheStrategy;
import com.android.cheyooh.network.engine.SimilarCarNetEngine;
import com.android.cheyooh.network.resultdata.SimilarCarResultData;
import com.android.cheyooh.network.task.NetTask;
import com.android.cheyooh.util.Config;
import com.android.cheyooh.view.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 二手车：找相似车型界面.
 *
 */
public class SimilarCarActivity extends Activity
        implements NetTask.NetTaskListener, PullToRefreshListView.RefreshingListener {

    /**
     * Intent extra keys read in recvData: the car id is a String, the data type is one of the
     * SIMILAR_* ints, and KEY_FROM is also forwarded to DetailActivity.
     */
    public static final String CAR_ID = "car_id";
    public static final String DATA_TYPE = "date_type";

    /**
     * The data type picks the title text, is sent to SimilarCarNetEngine and forms part of the
     * cache file name.
     */
    public static final int SIMILAR_PRICE = 0;
    public static final int SIMILAR_LEVEL = 1;
    public static final int SIMILAR_SERIES = 2;
    public static final String KEY_FROM = "from";

    private String mCarId = null;
    /**
     * Stays -1 only when the intent has no extras at all; if extras exist but lack DATA_TYPE,
     * getInt returns 0, which means SIMILAR_PRICE.
     */
    private int mDataType = -1;
    private int mFrom;

    private PullToRefreshListView mListView = null;
    private View mWaitView = null;

    /**
     * Results read from the cache are posted here so that ReadCacheRunnable runs on this Handler's
     * looper thread rather than on the reader thread.
     */
    private static Handler mHandler = new Handler();
    /**
     * Zero-based page index. Page 0 is the first page and the only page written to the cache file.
     */
    private int mCurrentPage = 0;

    /**
     * Kept so onDestroy can cancel them; each new request overwrites its field, so only the latest
     * task of each kind is reachable.
     */
    private NetTask mFirstPageNetTask = null;
    private NetTask mNextPageNetTask = null;
    /**
     * Tags given to NetTask and returned in the callbacks to tell a first-page load from a
     * next-page load.
     */
    private static final int FIRST_PAGE_TASK = 0;
    private static final int NEXT_PAGE_TASK = 1;

    /**
     * Null until the first non-empty page 0 arrives, either from the cache or from the network;
     * after that it is reused and refilled.
     */
    private UsedCarListAdapter mListAdpter = null;

    /** {@inheritDoc} */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.similar_car_layout);

        // recvData must run first because the title depends on mDataType, and initCarList needs
        // the views that initViews looks up.
        recvData();
        initViews();
        initCarList();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /** {@inheritDoc} */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancelling and clearing the listener detaches this activity from requests that are still
        // running.
        if (mFirstPageNetTask != null) {
            mFirstPageNetTask.cancel();
            mFirstPageNetTask.setListener(null);
        }
        
        if (mNextPageNetTask != null) {
            mNextPageNetTask.cancel();
            mNextPageNetTask.setListener(null);
        }
    }

    private void recvData() {
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // Without extras the fields keep their defaults: mCarId null, mDataType -1 and mFrom 0.
        if (extras != null) {
            mCarId = extras.getString(CAR_ID);
            mDataType = extras.getInt(DATA_TYPE);
            mFrom = extras.getInt(KEY_FROM);
        }
    }

    private int getTitleStringRes() {
        // Any value other than 0 or 1, including the default -1, maps to the series title.
        return (mDataType == SIMILAR_PRICE ? R.string.similar_price :
            (mDataType == SIMILAR_LEVEL ? R.string.similar_level :
                R.string.similar_series));
    }

    private void initTitleView() {
        LinearLayout backLayout = (LinearLayout) findViewById(R.id.title_left_layout);
        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.similar_car);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.title_text)).setText(getTitleStringRes());
        findViewById(R.id.title_right_button).setVisibility(View.GONE);
    }

    private void initViews() {
        initTitleView();

        mListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
        mListView.setRefreshListener(this);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {

                // The click position is used directly as an index into the adapter's list; the
                // chosen car's id is sent as "carId" together with mFrom.
                List<UsedCarListItemModel> carList = mListAdpter.getList();
                if (carList != null) {
                    UsedCarListItemModel car = carList.get(position);
                    String carId = car.getId();
                    Intent intent = new Intent(SimilarCarActivity.this, DetailActivity.class);
                    intent.putExtra("carId", carId);
                    intent.putExtra(KEY_FROM, mFrom);
                    startActivity(intent);
                }
            }
        });

        // One panel serves the loading, error and empty states; the show* methods switch its
        // progress bar, text and button.
        mWaitView = findViewById(R.id.wait_view_layout);
    }

    private void showWaitView() {
        mListView.setVisibility(View.GONE);
        mWaitView.setVisibility(View.VISIBLE);
        // Clearing the click listener makes taps on the panel do nothing while loading.
        mWaitView.setOnClickListener(null);

        ProgressBar bar = (ProgressBar) findViewById(R.id.wait_view_layout_progress_bar);
        TextView tv = (TextView) findViewById(R.id.wait_view_layout_textview);

        bar.setVisibility(View.VISIBLE);
        tv.setText(R.string.loading_wait);

        (mWaitView.findViewById(R.id.wait_view_layout_button)).setVisibility(View.INVISIBLE);
    }

    private void showErrorView() {
        mListView.setVisibility(View.GONE);
        mWaitView.setVisibility(View.VISIBLE);

        ProgressBar bar = (ProgressBar) findViewById(R.id.wait_view_layout_progress_bar);
        TextView tv = (TextView) findViewById(R.id.wait_view_layout_textview);

        bar.setVisibility(View.GONE);
        tv.setText(R.string.loading_failed_retry);

        (mWaitView.findViewById(R.id.wait_view_layout_button)).setVisibility(View.VISIBLE);
        (mWaitView.findViewById(R.id.wait_view_layout_button)).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Retry skips the cache and asks the network for page 0 again.
                        showWaitView();
                        getFirstPageFromNet();
                    }
                });
    }

    /**
     * The retry button is left as the previous show* call set it.
     */
    private void showEmptyView() {
        mListView.setVisibility(View.GONE);
        mWaitView.setVisibility(View.VISIBLE);
        mWaitView.setOnClickListener(null);
        ProgressBar bar = (ProgressBar) findViewById(R.id.wait_view_layout_progress_bar);
        TextView tv = (TextView) findViewById(R.id.wait_view_layout_textview);
        bar.setVisibility(View.GONE);
        tv.setText(R.string.simlar_car_no_data);
    }

    private String getCacheFilePath() {
        // For example, car id "123" with type 1 gives CACHE_DIR/123_1, so there is one file per
        // car and data type.
        String filepath = Config.CACHE_DIR + File.separator
                + mCarId + "_" + mDataType;
        return filepath;
    }

    private boolean cacheFileExists() {
        File cacheFile = new File(getCacheFilePath());
        return cacheFile.exists();
    }

    private SimilarCarNetEngine getNetEngine() {
        CacheStrategy cacheStrategy = null;
        // Only page 0 responses are saved to the cache file; later pages get CacheStrategy(false,
        // null) with no path.
        if (mCurrentPage == 0) {
            cacheStrategy = new SaveOnlyCacheStrategy(getCacheFilePath());
        } else {
            cacheStrategy = new CacheStrategy(false, null);
        }
        SimilarCarNetEngine engine = new SimilarCarNetEngine(mCurrentPage,
                mCarId, mDataType, cacheStrategy);
        return engine;
    }

    private void getFirstPageFromNet() {
        // Reset before building the engine because getNetEngine reads mCurrentPage, so every
        // header refresh restarts at page 0.
        mCurrentPage = 0;

        SimilarCarNetEngine engine = getNetEngine();
        mFirstPageNetTask = new NetTask(this, engine, FIRST_PAGE_TASK);
        mFirstPageNetTask.setListener(this);
        new Thread(mFirstPageNetTask).start();
    }

    private void getNextPageFromNet() {
        // Incremented before the request; loadListDataError decrements it on failure. Example:
        // page 0 is shown, a footer load asks for page 1 and fails, the counter returns to 0, and
        // the next footer load asks for page 1 again.
        mCurrentPage++;

        SimilarCarNetEngine engine = getNetEngine();
        mNextPageNetTask = new NetTask(this, engine, NEXT_PAGE_TASK);
        mNextPageNetTask.setListener(this);
        new Thread(mNextPageNetTask).start();
    }

    /**
     * Runs on a worker thread. Returns null when the file is missing, fails to parse or holds a
     * non-zero error code, and then deletes the file so the next launch goes straight to the
     * network.
     */
    private SimilarCarResultData readCache() {
        InputStream in = null;
        SimilarCarResultData resultData = null;

        try {
            in = new FileInputStream(getCacheFilePath());
            resultData = new SimilarCarResultData();
            boolean parsed = resultData.parseData(in);
            if (!parsed) {
                resultData = null;
            } else {
                // A cached error response is treated like a missing cache.
                if (resultData.getErrorCode() != 0) {
                    resultData = null;
                }
            }
        } catch (FileNotFoundException e) {
            resultData = null;
        } finally {
            if (in != null) {
                try {
                    // An IOException on close is ignored; the parsed result is kept.
                    in.close();
                } catch (IOException e) {
                }
            }
        }

        if (resultData == null) {
            // missing or invalid cache, remove cache file
            File cacheFile = new File(getCacheFilePath());
            if (cacheFile.exists()) {
                cacheFile.delete();
            }
        }

        return resultData;
    }

    /**
     * File reading stays off the UI thread; all view work happens in ReadCacheRunnable once the
     * result is posted.
     */
    private void getFristPageFromCache() {
        new Thread (new Runnable() {

            @Override
            public void run() {
                final SimilarCarResultData resultData = readCache(); 
                mHandler.post(new ReadCacheRunnable(resultData));
            }
        }).start();
    }
    
    /**
     * Inner class, so it reads and writes the activity's view and adapter fields directly.
     */
    private class ReadCacheRunnable implements Runnable {
        
        SimilarCarResultData mResultData = null;
        
        public ReadCacheRunnable(SimilarCarResultData resultData) {
            mResultData = resultData;
        }
        @Override
        public void run() {
            if (mResultData != null) {
                List<UsedCarListItemModel> datas = mResultData.getCarList();
                if (datas != null && datas.size() != 0) {
                    int totalPage = mResultData.getTotalPage();
                    // The cache only ever holds page 0, so a totalPage of 1 or less means there
                    // are no more pages; this is the same test onTaskRunSuccessful applies with
                    // mCurrentPage 0.
                    if (totalPage <= (1)) {
                        mListView.needToRefreshOnFooter(false);
                    } else {
                        mListView.needToRefreshOnFooter(true);
                    }

                    mListView.setVisibility(View.VISIBLE);
                    mWaitView.setVisibility(View.GONE);

                    mListAdpter = new UsedCarListAdapter(SimilarCarActivity.this);
                    mListAdpter.setList(datas);
                    mListView.setAdapter(mListAdpter);
                    // Puts the list into header-refresh state; because mListAdpter is now
                    // non-null, a later first-page success takes the branch that calls
                    // headerRefreshingCompleted.
                    mListView.startHeaderRefresh();
                } else {
                    // An empty or invalid cache falls back to the network while the loading panel
                    // from initCarList is still showing.
                    getFirstPageFromNet();
                }
            } else {
                getFirstPageFromNet();
            }
        }
    }

    private void initCarList() {
        // Showing the loading panel first means both load paths start from it; loadListDataError
        // later uses its visibility to tell whether any list has been shown yet.
        showWaitView();

        boolean isExists = cacheFileExists();
        if (!isExists) {
            getFirstPageFromNet();
        } else {
            getFristPageFromCache();
        }
    }
    
    private void loadListDataError(int tag) {
        if (tag == FIRST_PAGE_TASK) {
            // If the panel is visible, no list has been shown, so a failure shows the retry panel;
            // otherwise a header refresh failed, and the refresh state is just closed while the
            // old rows stay.
            if (mWaitView.getVisibility() == View.VISIBLE) {
                showErrorView();
            } else {
                mListView.headerRefreshingCompleted();
            }
        } else {
            // Undoes the increment made in getNextPageFromNet.
            mCurrentPage--;
            mListView.footerRefreshError();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onHeaderRefreshing() {
        getFirstPageFromNet();
    }

    /** {@inheritDoc} */
    @Override
    public void onFooterRefreshing() {
        getNextPageFromNet();
    }

    /** {@inheritDoc} */
    @Override
    public void onTaskRunSuccessful(int tag, BaseNetEngine engine) {
        // The cast holds because both tasks are built with engines from getNetEngine.
        SimilarCarResultData data = (SimilarCarResultData) engine.getResultData();

        // A server-side error shows the server's tip if it has one, or a generic message, then
        // fails the load the same way as a network error.
        if (data.getErrorCode() != 0) {
            String t = data.getErrorTip();
            if (!TextUtils.isEmpty(t)) {
                Toast.makeText(this, t, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, R.string.net_err_load_failed, Toast.LENGTH_LONG).show();
            }
            loadListDataError(tag);
        } else {
            List<UsedCarListItemModel> datas = data.getCarList();
            int totalPage = data.getTotalPage();
            // The footer load stays enabled only while pages remain. Example: with totalPage 3,
            // after page 1 the test 3 <= 2 is false, so the footer stays on; after page 2, 3 <= 3
            // turns it off.
            if (totalPage <= (mCurrentPage + 1)) {
                mListView.needToRefreshOnFooter(false);
            } else {
                mListView.needToRefreshOnFooter(true);
            }

            if (tag == FIRST_PAGE_TASK) {
                if (datas != null && datas.size() != 0) {
                    mListView.setVisibility(View.VISIBLE);
                    mWaitView.setVisibility(View.GONE);

                    // The first success creates the adapter; later page 0 results replace its list
                    // and end the header refresh.
                    if (mListAdpter == null) {
                        mListAdpter = new UsedCarListAdapter(this);
                        mListAdpter.setList(datas);
                        mListView.setAdapter(mListAdpter);
                    } else {
                        mListAdpter.setList(datas);
                        mListAdpter.notifyDataSetChanged();
                        mListView.headerRefreshingCompleted();
                    }
                } else {
                    // An empty page 0 shows the empty panel, even if a list was visible before.
                    showEmptyView();
                }
            } else {
                if (datas != null && datas.size() != 0) {
                    mListView.footerRefreshingCompleted();
                    // Rows are appended to the list returned by getList, and then the adapter is
                    // notified.
                    mListAdpter.getList().addAll(datas);
                    mListAdpter.notifyDataSetChanged();
                } else {
                    // An empty next page counts as a failure, so the page counter is rolled back
                    // and the footer shows its error state.
                    Toast.makeText(this, R.string.net_err_load_failed, Toast.LENGTH_LONG).show();
                    loadListDataError(tag);
                }
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onTaskRunCanceled(int tag) {
    }

    /** {@inheritDoc} */
    @Override
    public void onTaskRunError(int tag) {
        // A transport failure gets the generic message and the same rollback as a server error.
        Toast.makeText(this, R.string.net_err_load_failed, Toast.LENGTH_LONG).show();
        loadListDataError(tag);
    }
}
