package com.android.cheyooh.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.cheyooh.interfaces.SynDataInfo;

/**
 * Runs the sync of one kind of data (the SynDataInfo set now) and keeps the progress dialog a
 * screen shows meanwhile.
 */
public class SynDataContext {
    private Context mContext;
    private SynDataInfo mSynDataInfo;
    private ProgressDialog mProgressDialog;

    public SynDataContext(Context context, SynDataInfo synDataInfo) {
        mContext = context;
        mSynDataInfo = synDataInfo;
    }

    /**
     * Lets one screen sync another kind of data with the same dialog.
     */
    public void setSynDataInfo(SynDataInfo synDataInfo) {
        mSynDataInfo = synDataInfo;
    }

    public void synData() {
        mSynDataInfo.synData();
    }

    public void cancelSynData() {
        mSynDataInfo.cancelSynData();
    }

    /** The progress dialog, cancelable by the back key; the caller sets its cancel listener. */
    public ProgressDialog createProgressDialog() {
        // Each call makes a new dialog and forgets the one kept before.
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setCancelable(true);
        // Back cancels, but a stray tap outside does not end the wait.
        mProgressDialog.setCanceledOnTouchOutside(false);
        return mProgressDialog;
    }

    public void showProgressDlg(int messageResId) {
        // Made on first use when the caller has not made one.
        if (mProgressDialog == null) {
            createProgressDialog();
        }
        mProgressDialog.setMessage(mContext.getString(messageResId));
        mProgressDialog.show();
    }

    public void closeProgressDlg() {
        // Does nothing when the dialog was never made or is already closed.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
