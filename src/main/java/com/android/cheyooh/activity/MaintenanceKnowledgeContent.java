/*
 * Shows one maintenance knowledge article for the brand id passed in EXTRA_BRAND_ID, titled with
 * EXTRA_TITLE or a default string. The request follows the same NetTask pattern as the list
 * screen, with tag 0 and a wait view that turns into a retry prompt on failure. On success, the
 * first returned entry is rendered in a scroll view that replaces the wait view: its title with a
 * bullet prefix, and its content parsed as HTML.
 */
package com.android.cheyooh.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cheyooh.Models.MaintenanceKnowledge;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.network.engine.BaseNetEngine;
import com.android.cheyooh.network.engine.MaintenanceKnowledgeNetEngine;
import com.android.cheyooh.network.resultdata.MaintenanceKnowledgeResultData;
import com.android.cheyooh.network.task.NetTask;
import com.android.cheyooh.util.LogUtil;
import com.android.cheyooh.view.TitleBarLayout;
import com.umeng.analytics.MobclickAgent;

public class MaintenanceKnowledgeContent extends Activity implements NetTask.NetTaskListener, TitleBarLayout.TitleBarListener {
    private static final String TAG = MaintenanceKnowledgeContent.class.getSimpleName();

    /**
     * Keys that MaintenanceKnowledgeActivity fills when it starts this screen.
     */
    public static final String EXTRA_BRAND_ID = "extra_brand_id";
    public static final String EXTRA_TITLE = "extra_title";

    private TitleBarLayout mTitleLayout;

    private View mWaitView;

    private NetTask mNetTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // As on the list screen, the views are set up before super.onCreate, after setContentView.
        setContentView(R.layout.maintenance_knowledge_content_layout);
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
        initWaitView();
    }

    private void initTitle() {
        mTitleLayout = (TitleBarLayout) findViewById(R.id.title_layout);
        mTitleLayout.showBackIndicator(true);
        mTitleLayout.showNavigation(false);
        mTitleLayout.setTitleBarListener(this);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // An absent or empty title extra falls back to the generic screen name.
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.maintenance_knowledge);
        }
        mTitleLayout.setTitleText(title);
    }

    /**
     * Shows the scroll view and hides the wait view before filling the text. Html.fromHtml turns
     * markup in the content into styled text, so tags show as formatting rather than as literal
     * characters.
     */
    private void setMaintenanceContent(MaintenanceKnowledge data) {
        findViewById(R.id.maintenance_knowledge_scrollview).setVisibility(View.VISIBLE);
        mWaitView.setVisibility(View.GONE);

        TextView titleView = (TextView) findViewById(R.id.maintenance_knowledge_title);
        titleView.setText("● " + data.getTitle());

        TextView contentView = (TextView) findViewById(R.id.maintenance_knowledge_content);
        contentView.setText(Html.fromHtml(data.getContent()));
    }

    private void loadData() {
        // A missing extra gives a null brand id, which is passed straight to the engine.
        String brandId = getIntent().getStringExtra(EXTRA_BRAND_ID);
        MaintenanceKnowledgeNetEngine engine = new MaintenanceKnowledgeNetEngine(brandId);
        mNetTask = new NetTask(this, engine, 0);
        mNetTask.setListener(this);
        new Thread(mNetTask).start();
    }

    private void initWaitView() {
        mWaitView = this.findViewById(R.id.wait_view_layout);
    }

    /**
     * Same retry prompt as the list screen, but always with the fixed "load failed, retry" hint.
     * The listener is replaced on each call, so repeated failures leave one listener.
     */
    private void showErrorView() {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.wait_view_layout_progress_bar);
        TextView textView = (TextView) findViewById(R.id.wait_view_layout_textview);
        progressBar.setVisibility(View.GONE);
        textView.setText(R.string.loading_failed_retry);
        mWaitView.findViewById(R.id.wait_view_layout_button).setVisibility(View.VISIBLE);

        mWaitView.findViewById(R.id.wait_view_layout_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // A retry starts a fresh task with the same brand id from the intent and puts the
                // spinner back right away.
                loadData();
                showWaitView();
            }
        });

    	mWaitView.findViewById(R.id.wait_view_layout_button).setBackgroundResource(R.drawable.wait_view_retry);
    }
    
    private void showWaitView() {
        mWaitView.setVisibility(View.VISIBLE);
        // Clears any click handler on the whole wait view, so during loading only the hidden
        // button could react.
        mWaitView.setOnClickListener(null);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.wait_view_layout_progress_bar);
        TextView textView = (TextView) findViewById(R.id.wait_view_layout_textview);
        progressBar.setVisibility(View.VISIBLE);
        textView.setText(R.string.loading_wait);
        mWaitView.findViewById(R.id.wait_view_layout_button).setVisibility(View.GONE);
    }


    @Override
    public void onTaskRunSuccessful(int tag, BaseNetEngine engine) {
        LogUtil.d(TAG, "onTaskRunSuccessful");
        if (tag == 0) {
            MaintenanceKnowledgeResultData resultData = (MaintenanceKnowledgeResultData) engine.getResultData();
            // For a non-zero code, the server's tip is shown when present, otherwise the generic
            // message, and then the retry prompt.
            if (resultData.getErrorCode() != 0) { //errorcode==0为请求数据正确
                String tip = resultData.getErrorTip();
                if (!TextUtils.isEmpty(tip)) {
                    Toast.makeText(this, tip, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, R.string.net_err_load_failed, Toast.LENGTH_LONG).show();
                }
                showErrorView();
            } else {
                // Only the first entry is shown; an empty or null list on a success code is treated
                // as a load failure.
                if (resultData.getKnowledges() == null || resultData.getKnowledges().isEmpty()) {
                    Toast.makeText(this, R.string.net_err_load_failed, Toast.LENGTH_LONG).show();
                    showErrorView();
                    return;
                }
                MaintenanceKnowledge data = resultData.getKnowledges().get(0);
                setMaintenanceContent(data);
            }
        }
    }

    @Override
    public void onTaskRunError(int tag) {
        LogUtil.d(TAG, "onTaskRunError");
        Toast.makeText(this, R.string.net_err_load_failed, Toast.LENGTH_LONG).show();
        // The toast shows for any tag; the retry prompt only for tag 0, the one loadData uses.
        if (tag == 0) {
            showErrorView();
        }
    }

    @Override
    public void onTaskRunCanceled(int tag) {
        LogUtil.d(TAG, "onTaskRunCanceled");
    }

    @Override
    protected void onDestroy() {
        // Cancels the running task and detaches this activity as its listener before destruction.
        // The field is then nulled, so the block is skipped if no task exists.
        if (mNetTask != null) {
            mNetTask.cancel();
            mNetTask.setListener(null);
            mNetTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onNaviItemClick(int pos) {

    }

    @Override
    public void onBackClick() {
        finish();
    }

}
