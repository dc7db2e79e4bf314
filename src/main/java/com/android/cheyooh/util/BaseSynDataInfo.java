/*
 * Subclasses call start with an engine and a tag. The NetTask is kept in mTask so that
 * cancelSynData can cancel it and detach this listener, and an error or a cancel clears it.
 * Success is not handled here, so each subclass reports its own result through mRes.
 */
package com.android.cheyooh.util;

import android.content.Context;

import com.android.cheyooh.interfaces.SynDataInfo;
import com.android.cheyooh.interfaces.SynDataInfoRes;
import com.android.cheyooh.network.engine.BaseNetEngine;
import com.android.cheyooh.network.task.NetTask;

/**
 * What the syncs share: running their commands one at a time, cancelling, and failing the sync on
 * a network error.
 */
abstract class BaseSynDataInfo implements SynDataInfo, NetTask.NetTaskListener {
    protected Context mContext;
    protected SynDataInfoRes mRes;
    private NetTask mTask;

    BaseSynDataInfo(Context context, SynDataInfoRes res) {
        mContext = context;
        mRes = res;
    }

    protected void start(BaseNetEngine engine, int tag) {
        mTask = new NetTask(mContext, engine, tag);
        mTask.setListener(this);
        new Thread(mTask).start();
    }

    @Override
    public void cancelSynData() {
        if (mTask != null) {
            mTask.cancel();
            // Detaching keeps a late callback from the cancelled task from reaching this sync.
            mTask.setListener(null);
            mTask = null;
        }
    }

    @Override
    public void onTaskRunError(int tag) {
        mTask = null;
        // mTask is cleared before reporting, so a later cancelSynData does nothing.
        mRes.synDataResult(false);
    }

    @Override
    public void onTaskRunCanceled(int tag) {
        mTask = null;
    }
}
