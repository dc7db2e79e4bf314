/*
 * Shows one ChargeItem received as the EXTRA_CHARGE parcelable and lets the user delete it after a
 * confirmation dialog. Confirming removes the record from the local AccountingDatabase first. If
 * the item has a server id and a user is logged in, it then runs UserDelNoteNetEngine through
 * NetTask on a new thread behind a non-cancelable dialog; otherwise it finishes at once. The
 * NetTask callbacks, keyed by NET_DEL_NOTE_TAG, finish the screen on error code 0 or offer a retry
 * dialog on failure.
 */
package com.android.cheyooh.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cheyooh.Models.ChargeItem;
import com.android.cheyooh.Models.UserInfo;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.database.AccountingDatabase;
import com.android.cheyooh.network.engine.BaseNetEngine;
import com.android.cheyooh.network.engine.UserDelNoteNetEngine;
import com.android.cheyooh.network.resultdata.UserDelNoteResultData;
import com.android.cheyooh.network.task.NetTask;
import com.android.cheyooh.view.TitleBarLayout;
import com.android.cheyooh.view.dialog.TextDialog;
import com.umeng.analytics.MobclickAgent;

public class ChargeInfoActivity extends Activity implements
		View.OnClickListener, TitleBarLayout.TitleBarListener, NetTask.NetTaskListener {
	public static final String EXTRA_CHARGE = "charge_info";
	private static final int NET_DEL_NOTE_TAG = 0;
	private ChargeItem mInfo;
	private TitleBarLayout mTitleLayout;
	/**
	 * Current server delete task; cleared in onDestroy so no callback reaches a destroyed
	 * activity.
	 */
	private NetTask mNetTsk;
	private TextDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge_info_layout);
		initTitle();
		initViews();
	}

	private void initTitle() {
		mTitleLayout = (TitleBarLayout) findViewById(R.id.title_layout);
		mTitleLayout.showBackIndicator(true);
		mTitleLayout.showNavigation(false);
		mTitleLayout.setTitleBarListener(this);
		mTitleLayout.setTitleText(R.string.record_detail);
	}

	private void initViews() {
		final String[] types = getResources().getStringArray(
				R.array.consumption_type);
		// Without the extra the screen finishes before any view is filled in.
		mInfo = getIntent().getParcelableExtra(EXTRA_CHARGE);
		if (mInfo == null) {
			finish();
			return;
		}
		TextView amount = (TextView) findViewById(R.id.charge_info_amount);
		TextView type = (TextView) findViewById(R.id.charge_info_type);
		TextView date = (TextView) findViewById(R.id.charge_info_date);
		TextView remark = (TextView) findViewById(R.id.charge_info_remark);
		findViewById(R.id.charge_info_delete).setOnClickListener(this);
		
		// The amount is shown truncated to a whole number.
		amount.setText("" + (int) mInfo.getAmount());
		// getValue indexes the same consumption_type array that the chooser in
		// ChargeDetailActivity maps with position - 1.
		type.setText(types[mInfo.getType().getValue()]);
		date.setText(mInfo.getDate());
		remark.setText(mInfo.getRemark());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.charge_info_delete:
			final TextDialog dlg = new TextDialog(ChargeInfoActivity.this);
			dlg.showTitle(R.string.tip)
			.setContent(R.string.confirm_to_delete)
			.showButton1(getString(R.string.confirm), new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					dlg.cancel();
					
					MobclickAgent.onEvent(ChargeInfoActivity.this, "3_1_2_3_1");
					// A local delete failure is only printed; the flow still goes on to the server
					// step or finish.
					try {
						AccountingDatabase.instance(ChargeInfoActivity.this).delete(mInfo.getId());
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Without a server id or a login there is no server copy to remove, so the
					// screen just closes.
					if (mInfo.getServerId() != null && UserInfo.isLogin(getApplicationContext())) {
						doDelNoteAction();
					} else {
						finish();
					}
				}
				
			}).showButton2(getString(R.string.cancel), new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dlg.cancel();
					
				}
			}).show();
			
			break;
		}
	}

	@Override
	public void onBackClick() {
		finish();
	}

	@Override
	public void onNaviItemClick(int position) {

	}
	
	@Override 
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the request and drops the listener so a late result does not touch dialogs of a
		// finished activity.
		if (mNetTsk != null) {
			mNetTsk.cancel();
			mNetTsk.setListener(null);
			mNetTsk = null;
		}
	}
	private void showDelDlg() {
		// Not cancelable, so the user waits for the request's success or error callback.
		mDialog = new TextDialog(this);
		mDialog.showTitle(R.string.delete_record);
		mDialog.setContent(R.string.del_note_dlg_content);
		mDialog.setCancelable(false);
		mDialog.show();
	}
	
	private void dismissDelDlg() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
	
	/**
	 * Yes dismisses and repeats the server delete; No finishes, and the local record stays deleted
	 * either way.
	 */
	private void showDelFailDlg() {
		mDialog = new TextDialog(this);
		mDialog.setTitle(R.string.del_note_fail_dlg_title);
		mDialog.setContent(R.string.del_note_fail_dlg_content);
		mDialog.showButton1(getString(android.R.string.yes), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				doDelNoteAction();
			}
		});
		mDialog.showButton2(getString(android.R.string.no), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mDialog.show();
	}
	
	private void doDelNoteAction() {
		showDelDlg();
		delNote();
	}
	
	private void delNote() {
		// A new NetTask per attempt, so each retry replaces mNetTsk.
		mNetTsk = new NetTask(this, new UserDelNoteNetEngine(mInfo.getServerId()), NET_DEL_NOTE_TAG);
		mNetTsk.setListener(this);
		new Thread(mNetTsk).start();
	}
	
	@Override
	public void onTaskRunCanceled(int tag) {
		
	}

	@Override
	public void onTaskRunError(int tag) {
		switch (tag) {
		case NET_DEL_NOTE_TAG:
			dismissDelDlg();
			showDelFailDlg();
			break;
		}
	}

	@Override
	public void onTaskRunSuccessful(int tag, BaseNetEngine engine) {
		switch (tag) {
		case NET_DEL_NOTE_TAG:
			dismissDelDlg();
			UserDelNoteResultData retData = (UserDelNoteResultData) engine.getResultData();
			// Only error code 0 counts as success; any other code reopens the retry dialog.
			if (retData.getErrorCode() == 0) {
				Toast.makeText(this, R.string.dlg_note_success_toast, Toast.LENGTH_SHORT).show();
				finish();
			} else {
				showDelFailDlg();
			}
			break;
		}
	}
}
