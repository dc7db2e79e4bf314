package com.android.cheyooh.network.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.cheyooh.CheyoohApp;
import com.android.cheyooh.network.engine.BaseNetEngine;

/**
 * Runs an engine on the thread the caller starts it on and reports to its listener on the main
 * thread.
 */
public class NetTask implements Runnable {

    public interface NetTaskListener {
        /** An answer was parsed, whatever its errorCode. */
        void onTaskRunSuccessful(int tag, BaseNetEngine engine);

        /** A network or parse failure. */
        void onTaskRunError(int tag);

        /** The task was canceled. */
        void onTaskRunCanceled(int tag);
    }

    /**
     * Static and bound to the main looper, so listeners always run on the main thread, whatever
     * thread runs the task.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private Context mContext;
    private BaseNetEngine mEngine;
    private int mTag;
    private volatile NetTaskListener mListener;
    private volatile boolean mCanceled;
    private volatile boolean mRunning;

    public NetTask(Context context, BaseNetEngine engine, int tag) {
        // A fragment may start a task before it is attached, without a context of its own.
        mContext = context == null ? CheyoohApp.getInstance() : context.getApplicationContext();
        mEngine = engine;
        mTag = tag;
    }

    public void setListener(NetTaskListener listener) {
        mListener = listener;
    }

    public void setEngine(BaseNetEngine engine) {
        mEngine = engine;
        // Clears a past cancel so the task can run again with the new engine.
        mCanceled = false;
    }

    public void cancel() {
        mCanceled = true;
        // Read once, so a concurrent setEngine cannot swap the engine between the check and the
        // call.
        BaseNetEngine engine = mEngine;
        if (engine != null) {
            engine.cancel();
        }
    }

    public boolean isTaskRunning() {
        return mRunning;
    }

    @Override
    public void run() {
        mRunning = true;
        // Captured so the listener gets the engine that actually ran. A null engine is reported as
        // an error.
        final BaseNetEngine engine = mEngine;
        final boolean ok = engine != null && engine.execute(mContext);
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                // Cleared before the listener runs, so the listener may start the task again.
                mRunning = false;
                NetTaskListener listener = mListener;
                if (listener == null) {
                    return;
                }
                // Checked on the main thread after execute, so a cancel that lands after the
                // answer still reports a cancel, not success.
                if (mCanceled) {
                    listener.onTaskRunCanceled(mTag);
                } else if (ok) {
                    listener.onTaskRunSuccessful(mTag, engine);
                } else {
                    listener.onTaskRunError(mTag);
                }
            }
        });
    }
}
