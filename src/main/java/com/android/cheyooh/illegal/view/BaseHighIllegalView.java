package com.android.cheyooh.illegal.view;

import android.app.Activity;
import android.view.View;

import com.android.cheyooh.interfaces.IllegalDelegate;
import com.android.cheyooh.network.engine.BaseNetEngine;
import com.android.cheyooh.network.task.NetTask;

/**
 * One page of the hot spot screen: a part of the screen's view, filled from one server command
 * and reporting to the screen through its IllegalDelegate.
 */
public abstract class BaseHighIllegalView implements NetTask.NetTaskListener {

    protected View mView;
    protected IllegalDelegate mIllegalDelegate;
    protected Activity mActivity;
    protected NetTask mNetTask;

    public BaseHighIllegalView(View view, IllegalDelegate illegalDelegate, Activity activity) {
        mView = view;
        mIllegalDelegate = illegalDelegate;
        mActivity = activity;
    }

    /** Builds the page and starts its first load. */
    public abstract void initView();

    /** Shows the page again from the data it holds. */
    public abstract void refreshView();

    /** The engine of the page's command; null when it cannot be asked. */
    protected abstract BaseNetEngine getNetEngine();

    protected void initNetTask() {
        // Each call replaces mNetTask, so onViewDestory only drops the latest task; getNetEngine()
        // may be null here.
        mNetTask = new NetTask(mActivity, getNetEngine(), 0);
        mNetTask.setListener(this);
    }

    /** The screen is going: a running load is dropped. */
    public void onViewDestory() {
        if (mNetTask != null) {
            // The listener is cleared before canceling, so the task has no page left to call back
            // while the screen goes away.
            mNetTask.setListener(null);
            mNetTask.cancel();
        }
    }
}
