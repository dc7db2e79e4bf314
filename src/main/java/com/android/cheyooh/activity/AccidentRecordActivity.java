/*
 * Lists saved accident site records and lets the user add, edit, delete or export them as zip
 * files. Database reads, deletion and export run on worker threads. Each worker posts a result
 * code to mHandler, which updates the list and adapter on the UI thread and then closes the
 * progress dialog the operation opened. A new ReadDatabaseThread is made for each read, and its
 * result is fetched through getData once READ_DATABASE_COMPLETED arrives. Adding and editing go
 * through EditRecordActivity, and an OK result for the edit request code triggers a full reload.
 */
package com.android.cheyooh.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.Toast;

import com.android.cheyooh.Models.AccidentRecordData;
import com.android.cheyooh.adapter.AccidentRecordAdapter;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.database.AccidentRecordDatabase;
import com.android.cheyooh.util.Config;
import com.android.cheyooh.util.LogUtil;
import com.android.cheyooh.util.ZipUtils;
import com.android.cheyooh.view.TitleBarLayout;
import com.android.cheyooh.view.TitleBarLayout.TitleBarListener;
import com.android.cheyooh.view.dialog.OptionDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AccidentRecordActivity extends Activity implements OnClickListener, OnItemClickListener, OnItemLongClickListener, TitleBarListener {

	private static final String TAG = AccidentRecordActivity.class.getSimpleName();
	
	/**
	 * Request code for EditRecordActivity; only a result with this code and RESULT_OK causes a
	 * reload.
	 */
	private static final int REQUEST_CODE_EDIT_RECORD = 0x2000;
	
	/**
	 * Codes sent from worker threads to mHandler; after each one is handled, the progress dialog
	 * is closed.
	 */
	private static final int READ_DATABASE_COMPLETED = 0x100001;
	private static final int EXPORT_FILES_COMPLETED = 0x100002;
	private static final int EXPORT_FILES_FAILED = 0x100003;
	private static final int DELETE_ACCIDENT_RECORD = 0x100004;
	
	private ListView mListView;
	
	/**
	 * Used by the UI thread and by worker threads. Each read replaces it, and the positions used
	 * to index it come from list clicks.
	 */
	private List<AccidentRecordData> mAccidentRecordDataList;
	private AccidentRecordAdapter mAdapter;
	
	private ReadDatabaseThread mReadDatabaseThread;
	
	/**
	 * Created on the main thread, so its messages are handled on the UI thread, where views and
	 * the adapter may be touched.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case READ_DATABASE_COMPLETED:
				// The old list is emptied before the reference is swapped for the freshly read
				// one.
				if(mAccidentRecordDataList != null) {
					mAccidentRecordDataList.clear();
				}
				mAccidentRecordDataList = mReadDatabaseThread.getData();
				// The first read creates and attaches the adapter; later reads only swap its list
				// and notify.
				if(mAdapter == null) {
					mAdapter = new AccidentRecordAdapter(AccidentRecordActivity.this);
					mAdapter.setList(mAccidentRecordDataList);
					mListView.setAdapter(mAdapter);
				}
				mAdapter.setList(mAccidentRecordDataList);
				mAdapter.notifyDataSetChanged();
				break;
			case EXPORT_FILES_COMPLETED:
				String text = getResources().getString(R.string.exported);
				// The export thread sets mExportPath before sending this message, so the toast
				// names the zip that was written.
				Toast.makeText(getApplicationContext(), text + mExportPath, Toast.LENGTH_LONG).show();
				break;
			case EXPORT_FILES_FAILED:
				String tipText = getResources().getString(R.string.failed_to_export);
				Toast.makeText(getApplicationContext(), tipText, Toast.LENGTH_LONG).show();
				break;
			case DELETE_ACCIDENT_RECORD:
				// The record's row and files were deleted on the worker thread; the list entry is
				// removed here on the UI thread before the view is refreshed.
				mAccidentRecordDataList.remove(msg.arg1);
				mAdapter.notifyDataSetChanged();
				break;
			}
			// Runs after every message, so each dialog opened by readData, deleteRecord or
			// exportRecord is dismissed.
			closeProgressDialog();
		}
	};
	
	private ProgressDialog mProgressDlg;
	
	private TitleBarLayout mTitleLayout;
	
	/**
	 * Target path of the latest export, written by the export thread and read when its completion
	 * message arrives.
	 */
	private String mExportPath = null;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.accident_record_layout);
		initTitle();
		initViews();
		// First load; later loads happen only after a successful edit.
		readData();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void readData() {
		showProgressDialog(getResources().getString(R.string.reading_data));
		mReadDatabaseThread = new ReadDatabaseThread(this, mHandler);
		mReadDatabaseThread.start();
	}
	
	private void initTitle() {
		mTitleLayout = (TitleBarLayout)findViewById(R.id.title_layout);
		mTitleLayout.showBackIndicator(true);
		mTitleLayout.showNavigation(false);
		mTitleLayout.setTitleBarListener(this);
		mTitleLayout.setTitleText(R.string.site_record);
	}
	
	private void initViews() {
		findViewById(R.id.accident_record_layout_add).setOnClickListener(this);
		mListView = (ListView)findViewById(R.id.accident_record_layout_listview);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.accident_record_layout_add:
			// A null record asks EditRecordActivity for a new entry.
			startEditRecordActivity(null);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(mAccidentRecordDataList != null) {
			startEditRecordActivity(mAccidentRecordDataList.get(position));
		}
	}
	
	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, long id) {
		popupOption(position);
		// Returning true consumes the long press, so no plain item click follows.
		return true;
	}

	private void startEditRecordActivity(AccidentRecordData data) {
		Intent it = new Intent(this, EditRecordActivity.class);
		// The same key is used for new and existing records; for a new one the value is null.
		it.putExtra("accident_record", data);
		startActivityForResult(it, REQUEST_CODE_EDIT_RECORD);
	}
	
	private void showProgressDialog(String message) {
		// A new dialog is made on each call, and the field keeps only the latest, which is the one
		// closeProgressDialog dismisses.
		mProgressDlg = new ProgressDialog(this);
		mProgressDlg.setMessage(message);
		// Back and outside touches do not dismiss it, so the dialog stays until the worker's
		// message arrives.
		mProgressDlg.setCancelable(false);
		mProgressDlg.setCanceledOnTouchOutside(false);
		mProgressDlg.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				mProgressDlg = null;
			}
		});
		mProgressDlg.show();
	}
	
	private void closeProgressDialog() {
		// This guard lets the method run when no dialog is showing.
		if(mProgressDlg != null && mProgressDlg.isShowing()) {
			mProgressDlg.dismiss();
		}
	}
	
	private void popupOption(final int selectedIndex) {
		// Option positions are handled in order: 0 edits, 1 deletes, 2 exports, so the string
		// array must keep that order.
		String[] options = getResources().getStringArray(R.array.edit_record);
		final OptionDialog dlg = new OptionDialog(this, "", options);
		dlg.setOptionsItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Dismissed first so the next dialog or activity does not open over it.
				dlg.dismiss();
				switch(position) {
				case 0:
					startEditRecordActivity(mAccidentRecordDataList.get(selectedIndex));
					break;
				case 1:
					deleteRecord(selectedIndex);
					break;
				case 2:
					exportRecord(selectedIndex);
					break;
				}
			}
		});
		dlg.show();
	}

	/**
	 * Deletes the database row, then the record's files, off the UI thread; the list entry is
	 * removed on the UI thread.
	 */
	private void deleteRecord(final int position) {
		showProgressDialog(getResources().getString(R.string.deleting));
		new Thread() {
			public void run() {
				AccidentRecordDatabase db = AccidentRecordDatabase.instance(AccidentRecordActivity.this);
				// The entry is looked up here but removed from the list only when
				// DELETE_ACCIDENT_RECORD reaches the UI thread, with the position carried in arg1.
				AccidentRecordData data = mAccidentRecordDataList.get(position);
				db.delete(data);
				// The record's files are removed after its database row.
				deleteFiles(data.getRecordDataPath());
				mHandler.obtainMessage(DELETE_ACCIDENT_RECORD, position, 0).sendToTarget();
			};
		}.start();
	}
	
	// Recursively deletes a file or a whole directory tree.
	private void deleteFiles(String dir) {
		LogUtil.d(TAG, "deleteFiles dir=" + dir);
		// A null or empty path means there is nothing to delete.
		if(dir == null || dir.length() <= 0) {
			return;
		}
		File file = new File(dir);
		// Children are deleted first because File.delete removes a directory only when it is
		// empty; for dir/a/b.jpg the order is b.jpg, then a, then dir.
		if(file.isDirectory()) {
			String[] files = file.list();
			for(int i = 0; i < files.length; ++i) {
				deleteFiles(dir + File.separator + files[i]);
			}
		}
		file.delete();
	}
	
	private void exportRecord(final int position) {
		final Resources res = getResources();
		showProgressDialog(res.getString(R.string.exporting));
		new Thread() {
			public void run() {
				try {
					// The export folder is created on demand.
					File file = new File(Config.EXPORT_DIR);
					if(!file.exists()) {
						file.mkdirs();
					}
					AccidentRecordData data = mAccidentRecordDataList.get(position);
					String recordPath = data.getRecordDataPath();
					Date date = new Date(data.getTime());
					// The pattern gives a 14-digit stamp from year down to second, so the zip is
					// named accident-label, dash, stamp, .zip inside the export folder.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
					String formatedDateTime = sdf.format(date);
					mExportPath = Config.EXPORT_DIR + File.separator + res.getString(R.string.accident) + "-" + formatedDateTime + ".zip";
					// Packs everything at the record's data path into the zip at mExportPath.
					ZipUtils.packFile(recordPath, mExportPath);
					mHandler.sendEmptyMessage(EXPORT_FILES_COMPLETED);
				}catch(Exception e) {
					mHandler.sendEmptyMessage(EXPORT_FILES_FAILED);
				}
			};
		}.start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled edit leaves the list as it is.
		if(resultCode == Activity.RESULT_OK) {
			if(requestCode == REQUEST_CODE_EDIT_RECORD) {
				readData();
			}
		}
	}

	@Override
	public void onBackClick() {
		finish();
	}
	
	@Override
	public void onNaviItemClick(int position) {
	}

	/**
	 * Static, so it holds no hidden reference to the activity; the context and handler are passed
	 * in.
	 */
	private static class ReadDatabaseThread extends Thread {
		
		private Context mContext;
		private Handler mHandler;
		private List<AccidentRecordData> mList;
		
		public ReadDatabaseThread(Context context, Handler handler) {
			mContext = context;
			mHandler = handler;
		}
		
		public void run() {
			// mList is set before the message is posted, so the handler reads the finished list
			// through getData.
			mList = readAllAccidentRecord();
			mHandler.sendEmptyMessage(READ_DATABASE_COMPLETED);
		}

		private List<AccidentRecordData> readAllAccidentRecord() {
			AccidentRecordDatabase db = AccidentRecordDatabase.instance(mContext);
			List<AccidentRecordData> list = db.getAllRecordData();
			return list;
		}
		
		/**
		 * Returns null until run has finished.
		 */
		public List<AccidentRecordData> getData() {
			return mList;
		}
	}
}
