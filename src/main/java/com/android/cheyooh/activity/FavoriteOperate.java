/*
 * Toggles one item's favorite state on the server: it sends a delete request if the item is marked
 * as a favorite and an add request otherwise. The request runs in a NetTask on a new thread while
 * a progress dialog is shown. The NetTask callbacks close the dialog, show any error, and report
 * the outcome to the listener, so setOperateListener should be called before startOperate.
 */
package com.android.cheyooh.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.cheyooh.beijing.R;
import com.android.cheyooh.network.engine.AddFavoriteNetEngine;
import com.android.cheyooh.network.engine.BaseNetEngine;
import com.android.cheyooh.network.engine.DeleteFavoriteNetEngine;
import com.android.cheyooh.network.resultdata.SimpleResultData;
import com.android.cheyooh.network.task.NetTask;

public class FavoriteOperate implements NetTask.NetTaskListener {
	public static final String TYPE_INFORMATION = "information";

	private Context mContext;
	private ProgressDialog mProgressDialog;
	private String mType;
	private String mId;
	private NetTask mNetTask;
	/**
	 * State at construction; it only chooses between delete and add and is not changed after a
	 * successful call.
	 */
	private boolean mIsFavorite;
	private FavoriteOperateListener mListener;

	public FavoriteOperate(Context context, String type, String id,
			boolean isFavorite) {
		mContext = context;
		mType = type;
		mId = id;
		mIsFavorite = isFavorite;
	}

	public void setOperateListener(FavoriteOperateListener l) {
		mListener = l;
	}

	private void showProgressDialog() {
		// Created on first use; the callbacks dismiss the dialog and clear it, so the next run
		// builds a new one.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMessage(mContext.getResources().getString(
					R.string.submit_request_please_wait));
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
		mProgressDialog.show();
	}

	public void startOperate() {
		showProgressDialog();
		if (mIsFavorite) {
			DeleteFavoriteNetEngine netEngine = new DeleteFavoriteNetEngine(
					mType, mId);
			// The tags 10 (delete) and 11 (add) are handed back to the callbacks, which here treat
			// both the same way.
			mNetTask = new NetTask(mContext, netEngine, 10);
		} else {
			AddFavoriteNetEngine netEngine = new AddFavoriteNetEngine(mType,
					mId);
			mNetTask = new NetTask(mContext, netEngine, 11);
		}

		mNetTask.setListener(this);
		new Thread(mNetTask).start();
	}

	@Override
	public void onTaskRunSuccessful(int tag, BaseNetEngine engine) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}

		SimpleResultData resultData = (SimpleResultData) engine.getResultData();
		// An error code of 0 means success; otherwise the server's tip is shown, or the generic
		// failure text if the tip is empty.
		if (resultData.getErrorCode() != 0) {
			String errorTip = resultData.getErrorTip();
			if (TextUtils.isEmpty(errorTip)) {
				Toast.makeText(mContext, R.string.request_falid,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, errorTip, Toast.LENGTH_SHORT).show();
			}
			if (mListener != null) {
				mListener.operateFailed();
			}
		} else {
			if (mListener != null) {
				mListener.operateSuccess();
			}
		}
	}

	@Override
	public void onTaskRunCanceled(int tag) {
	}

	@Override
	public void onTaskRunError(int tag) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		// A network error always counts as a failure and shows the generic message.
		Toast.makeText(mContext, R.string.request_falid, Toast.LENGTH_SHORT)
				.show();

		if (mListener != null) {
			mListener.operateFailed();
		}
	}

	/**
	 * Told which way a startOperate call ended, so the caller can update its favorite display.
	 */
	public interface FavoriteOperateListener {
		void operateSuccess();

		void operateFailed();
	}
}
