package com.android.cheyooh.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Toast;

import com.android.cheyooh.Models.UserInfo;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.network.engine.BaseNetEngine;
import com.android.cheyooh.network.resultdata.UserDetailInfoResultData;
import com.android.cheyooh.network.task.NetTask;
import com.android.cheyooh.network.task.NetTask.NetTaskListener;
import com.android.cheyooh.view.TitleBarLayout;
import com.android.cheyooh.view.TitleBarLayout.TitleBarListener;
import com.umeng.analytics.MobclickAgent;

/**
 * What the login, register and profile screens share: the title bar with its back button, one
 * request at a time behind a modal wait, and its answer, which carries the user as the server now
 * holds it.
 */
abstract class UserAccountBaseActivity extends Activity implements NetTaskListener,
        TitleBarListener {

    private static final int TAG_REQUEST = 1;

    private ProgressDialog mProgressDialog;
    private NetTask mNetTask;
    private int mFailText;

    /** The request succeeded; info is the user the answer carries. */
    protected abstract void onUserInfoAnswer(UserInfo info);

    protected TitleBarLayout setContentWithTitle(int layoutId, int titleId) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
        TitleBarLayout titleLayout = (TitleBarLayout) findViewById(R.id.title_layout);
        titleLayout.showBackIndicator(true);
        titleLayout.showNavigation(false);
        titleLayout.setTitleBarListener(this);
        titleLayout.setTitleText(titleId);
        return titleLayout;
    }

    /**
     * Sends the engine behind a modal wait that cannot be cancelled, so further taps are kept out
     * until the answer comes. failText is shown for a failure the server gives no tip for.
     */
    protected void send(BaseNetEngine engine, int waitText, int failText) {
        mFailText = failText;
        mProgressDialog = ProgressDialog.show(this, null, getString(waitText), true, false);
        mNetTask = new NetTask(this, engine, TAG_REQUEST);
        mNetTask.setListener(this);
        new Thread(mNetTask).start();
    }

    protected void toast(int textId) {
        Toast.makeText(this, textId, Toast.LENGTH_SHORT).show();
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

    @Override
    protected void onDestroy() {
        // A screen closed by the system while waiting drops the answer.
        dismissProgress();
        if (mNetTask != null) {
            mNetTask.setListener(null);
            mNetTask.cancel();
        }
        super.onDestroy();
    }

    private void dismissProgress() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void onTaskRunSuccessful(int tag, BaseNetEngine engine) {
        if (tag != TAG_REQUEST) {
            return;
        }
        dismissProgress();
        UserDetailInfoResultData data = (UserDetailInfoResultData) engine.getResultData();
        UserInfo info = data.getUserInfo();
        if (data.getErrorCode() == 0 && info != null) {
            onUserInfoAnswer(info);
        } else if (TextUtils.isEmpty(data.getErrorTip())) {
            toast(mFailText);
        } else {
            Toast.makeText(this, data.getErrorTip(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onTaskRunError(int tag) {
        if (tag == TAG_REQUEST) {
            dismissProgress();
            toast(mFailText);
        }
    }

    @Override
    public void onTaskRunCanceled(int tag) {
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onNaviItemClick(int index) {
    }
}
