/*
 * Loads a list of maintenance knowledge entries over the network and shows them in a list. Tapping
 * an entry with a non-empty brand id opens MaintenanceKnowledgeContent for that brand. The wait
 * view is the list's empty view, so it shows a spinner until an adapter with data is set, and it
 * turns into a retry prompt on an error or an empty result. The NetTask runs on its own thread
 * with tag 0 and reports back through the listener callbacks. It is cancelled and detached in
 * onDestroy.
 */
package com.android.cheyooh.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cheyooh.Models.MaintenanceKnowledge;
import com.android.cheyooh.adapter.MaintenanceKnowledgeAdapter;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.network.engine.BaseNetEngine;
import com.android.cheyooh.network.engine.MaintenanceKnowledgeNetEngine;
import com.android.cheyooh.network.resultdata.MaintenanceKnowledgeResultData;
import com.android.cheyooh.network.task.NetTask;
import com.android.cheyooh.util.LogUtil;
import com.android.cheyooh.view.TitleBarLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class MaintenanceKnowledgeActivity extends Activity implements AdapterView.OnItemClickListener,
        NetTask.NetTaskListener, TitleBarLayout.TitleBarListener {
    private static final String TAG = MaintenanceKnowledgeActivity.class.getSimpleName();

    private TitleBarLayout mTitleLayout;

    private ListView mListView;

    private View mWaitView;

    private NetTask mNetTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout and views are set up before super.onCreate; findViewById already works here
        // because setContentView has run.
        setContentView(R.layout.maintenance_knowledge_layout);
        initViews();
        super.onCreate(savedInstanceState);
        loadData();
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

    private void initViews() {
        initTitle();
        // The wait view must be looked up before initListView, which passes it to setEmptyView.
        initWaitView();
        initListView();
    }

    private void initTitle() {
        mTitleLayout = (TitleBarLayout) findViewById(R.id.title_layout);
        mTitleLayout.showBackIndicator(true);
        mTitleLayout.showNavigation(false);
        mTitleLayout.setTitleBarListener(this);
        mTitleLayout.setTitleText(R.string.maintenance_knowledge);
    }

    private void loadData() {
        // The no-argument engine asks for the list, unlike the content screen, which passes a
        // brand id.
        MaintenanceKnowledgeNetEngine engine = new MaintenanceKnowledgeNetEngine();
        mNetTask = new NetTask(this, engine, 0);
        mNetTask.setListener(this);
        new Thread(mNetTask).start();
    }

    private void initListView() {
        mListView = (ListView) findViewById(R.id.maintenance_knowledge_layout_listview);
        mListView.setOnItemClickListener(this);
        // With the wait view as empty view, the ListView hides it by itself once an adapter with
        // items is set, and shows it while there is none.
        mListView.setEmptyView(mWaitView);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
            long arg3) {
        // The entry is fetched by position from the adapter. Entries with a null or empty brand id
        // are ignored without any message.
        MaintenanceKnowledge knowledge = (MaintenanceKnowledge) arg0.getItemAtPosition(arg2);
        if (knowledge != null) {
            String brandId = knowledge.getBrandId();
            LogUtil.i(TAG, "brand id:" + brandId);
            if (!TextUtils.isEmpty(brandId)) {
                // The analytics event carries the brand id, so taps can be counted per brand.
                MobclickAgent.onEvent(this, "3_2_1", brandId);
                Intent it = new Intent(this, MaintenanceKnowledgeContent.class);
                it.putExtra(MaintenanceKnowledgeContent.EXTRA_BRAND_ID, brandId);
                it.putExtra(MaintenanceKnowledgeContent.EXTRA_TITLE, knowledge.getTitle());
                startActivity(it);
            }
        }
    }

    @Override
    public void onNaviItemClick(int pos) {

    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onTaskRunSuccessful(int tag, BaseNetEngine engine) {
        LogUtil.d(TAG, "onTaskRunSuccessful");
        // Only tag 0 is handled, matching the tag given in loadData.
        if (tag == 0) {
            MaintenanceKnowledgeResultData resultData = (MaintenanceKnowledgeResultData) engine.getResultData();
            // For a non-zero code, the server's tip is shown when present, otherwise a generic
            // load-failed message, and then the retry prompt.
            if (resultData.getErrorCode() != 0) { //errorcode==0为请求数据正确
                String tip = resultData.getErrorTip();
                if (!TextUtils.isEmpty(tip)) {
                    Toast.makeText(this, tip, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, R.string.net_err_load_failed, Toast.LENGTH_LONG).show();
                }
                showErrorView(R.string.loading_failed_retry);
            } else {
                List<MaintenanceKnowledge> list = resultData.getKnowledges();
                // A null or empty list on a success code counts as "no data", not as a network
                // error, and it gets the same retry prompt.
                if (list != null && list.size() > 0) {
                    MaintenanceKnowledgeAdapter adapter = new MaintenanceKnowledgeAdapter(this, list);
                    mListView.setAdapter(adapter);
                } else {
                    Toast.makeText(this, R.string.no_data, Toast.LENGTH_LONG).show();
                    showErrorView(R.string.no_data);
                }
            }
        }
    }

    @Override
    public void onTaskRunError(int tag) {
        LogUtil.d(TAG, "onTaskRunError");
        Toast.makeText(this, R.string.net_err_load_failed, Toast.LENGTH_LONG).show();
        // The toast shows for any tag, but the retry prompt only for tag 0.
        if (tag == 0) {
            showErrorView(R.string.net_err_load_failed);
        }
    }

    @Override
    public void onTaskRunCanceled(int tag) {
        LogUtil.d(TAG, "onTaskRunCanceled");
    }

    private void initWaitView() {
        mWaitView = this.findViewById(R.id.wait_view_layout);
    }

    /**
     * Reuses the wait view layout: it hides the spinner, shows the given hint, and makes the
     * button a retry button. The click listener is replaced on each call, so repeated errors leave
     * one listener.
     */
    private void showErrorView(int hintResId) {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.wait_view_layout_progress_bar);
        TextView textView = (TextView) findViewById(R.id.wait_view_layout_textview);
        progressBar.setVisibility(View.GONE);
        textView.setText(hintResId);

        mWaitView.findViewById(R.id.wait_view_layout_button).setVisibility(View.VISIBLE);
        mWaitView.findViewById(R.id.wait_view_layout_button).setBackgroundResource(R.drawable.wait_view_retry);
        mWaitView.findViewById(R.id.wait_view_layout_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A new task is started and the spinner is restored at once, before any result
                // comes back.
                loadData();
                showWaitView();
            }
        });
    }

    private void showWaitView() {
        mWaitView.setVisibility(View.VISIBLE);
        // Clears any click handler on the whole wait view, so during loading only the hidden
        // button could have reacted.
        mWaitView.setOnClickListener(null);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.wait_view_layout_progress_bar);
        TextView textView = (TextView) findViewById(R.id.wait_view_layout_textview);
        progressBar.setVisibility(View.VISIBLE);
        textView.setText(R.string.loading_wait);

        mWaitView.findViewById(R.id.wait_view_layout_button).setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Cancels the running task and detaches this activity as its listener before destruction.
        // The field is then nulled, so the block is skipped if no task was ever set.
        if (mNetTask != null) {
            mNetTask.cancel();
            mNetTask.setListener(null);
            mNetTask = null;
        }
        super.onDestroy();
    }

}
