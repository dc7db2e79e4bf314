/*
 * Shows a list of tool entries, optionally preceded by ad entries taken from the application
 * object, and sends each tap either to a fixed activity chosen by the tool's name or, for entries
 * carrying a URL, to a web page activity. initData rebuilds the shared mToolsList whenever the
 * view is created, an ad refresh arrives through updateAdView, or a task with id WEB_AD succeeds.
 * The nearby service entry launches a separate map package if it is installed. Otherwise it
 * registers a package broadcast receiver, asks for confirmation and downloads the APK on a
 * background thread with task id 1. Percent progress reaches the dialog through a Handler, and the
 * installer opens once the file exists.
 */
package com.android.cheyooh.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.cheyooh.CheyoohApp;
import com.android.cheyooh.Models.ToolBoxModel;
import com.android.cheyooh.activity.AccidentReportActivity;
import com.android.cheyooh.activity.AccountingActivity;
import com.android.cheyooh.activity.ActivitiesActivity;
import com.android.cheyooh.activity.HomePageActivity;
import com.android.cheyooh.activity.IllegalHighPointActivity;
import com.android.cheyooh.activity.MaintenanceKnowledgeActivity;
import com.android.cheyooh.activity.RescuePhoneActivity;
import com.android.cheyooh.adapter.ToolBoxAdapter;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.network.engine.APKDownloadNetEngine;
import com.android.cheyooh.network.engine.BaseNetEngine;
import com.android.cheyooh.network.resultdata.ToolsResultData;
import com.android.cheyooh.network.task.NetTask;
import com.android.cheyooh.util.LogUtil;
import com.android.cheyooh.util.NetTools;
import com.android.cheyooh.view.dialog.CustomProgressDialog;
import com.android.cheyooh.view.dialog.TextDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ToolBoxFragment extends Fragment implements
		AdapterView.OnItemClickListener, NetTask.NetTaskListener,
		APKDownloadNetEngine.DownloadProgressListener,
		HomePageActivity.IUpdateAdViewCallBack {

	private static final String TAG = " ToolBoxFragment ";
	/**
	 * Serves as both a task id and an ad tag that trigger a list rebuild; the download task uses
	 * id 1, so onTaskRunSuccessful tells the two results apart by this value.
	 */
	private static final int WEB_AD = 6;

	/**
	 * Kept across view recreation so onCreateView can reuse the inflated layout instead of
	 * inflating it again.
	 */
	private View mView;
	private ListView listView;

	private ToolBoxAdapter mAdapter;
	/**
	 * Backing list shared with the adapter; initData clears and refills it in place, so the
	 * positions passed to onItemClick index straight into it.
	 */
	private List<ToolBoxModel> mToolsList;
	private List<ToolBoxModel> mAdModels;
	private HomePageActivity mActivity;

	/**
	 * Set while gotoNearbyService runs and reset at its end, so a nested call during that run does
	 * nothing.
	 */
	private boolean mIsDoubleClick = false;
	private final String MAP_PACKAGE = "com.android.cheyooh.map";
	private final String MAP_DOWNLOAD_URL = "http://files.example/show/MapApp.apk";
	private InstalledReceiver mReceiver;
	private CustomProgressDialog mProgressDialog;
	/**
	 * Current download task, or null once it has been cancelled from the progress dialog.
	 */
	private NetTask mDownloadNetTast;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogUtil.e(TAG, "onAttach");
		// The host must be a HomePageActivity; any other activity makes this cast throw
		// ClassCastException.
		mActivity = (HomePageActivity) activity;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registered each time a view is created and cleared in onDestroyView, so ad updates only
		// reach the fragment while it has a view.
		mActivity.setAdCallback(this);
		LogUtil.e(TAG, "onCreateView");

		if (mView != null) {
			// A retained view may still be attached to its previous parent, and adding a view that
			// already has a parent throws IllegalStateException, so it is detached first.
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
			initData();
			return mView;
		}

		mView = inflater.inflate(R.layout.tool_box_layout, null);

		// Must run before initData, which calls setList on the adapter created here; at this point
		// mToolsList may still be null.
		initListView(mView);

		initData();

		return mView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mActivity.setAdCallback(null);
	}

	/**
	 * 工具界面初始化显示数据及绑定事件
	 */
	private void initListView(View v) {
		listView = (ListView) v.findViewById(R.id.lv_tools);

		mAdapter = new ToolBoxAdapter(mActivity, mToolsList);

		listView.setAdapter(mAdapter);

		listView.setOnItemClickListener(this);

	}

	/**
	 * Builds rows in a fixed order: when ads exist, a type-1 spacer followed by the ads, then
	 * always a spacer and six tools. For example, 2 ads give 1+2+1+6 = 10 rows with spacers at 0
	 * and 3, and no ads give 7 rows with a spacer at 0.
	 */
	private void initData() {
		if (mActivity != null) {
			mAdModels = ((CheyoohApp) mActivity.getApplication())
					.getAdModels();
		}
		if (mToolsList == null) {
			mToolsList = new ArrayList<ToolBoxModel>();
		} else {
			mToolsList.clear();
		}

		// One instance of type 1 serves as every spacer row, so it can appear twice in the list.
		ToolBoxModel empty = new ToolBoxModel();
		empty.setType(1);
		if (mAdModels != null && mAdModels.size() > 0) {
			mToolsList.add(empty);
			mToolsList.addAll(mAdModels);
		}
		mToolsList.add(empty);
		mToolsList.add(new ToolBoxModel(R.drawable.tool_map,
				getString(R.string.high_violate)));
		mToolsList.add(new ToolBoxModel(R.drawable.tool_readily_record,
				getString(R.string.readily_record)));
		mToolsList.add(new ToolBoxModel(R.drawable.tool_maintenance,
				getString(R.string.maintenance_knowledge)));
		mToolsList.add(new ToolBoxModel(R.drawable.tool_emergency_rescue,
				getString(R.string.emergency_rescue)));
		mToolsList.add(new ToolBoxModel(R.drawable.tool_accident_report,
				getString(R.string.accident_report)));
		mToolsList.add(new ToolBoxModel(R.drawable.tool_nearby_service,
				getString(R.string.nearby_service)));
		mAdapter.setList(mToolsList);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position maps directly onto mToolsList because the adapter was given this same list.
		ToolBoxModel toolBoxModel = mToolsList.get(position);
		if (toolBoxModel == null) {
			return;
		}
		Intent intent = null;
		// Entries without a URL are matched by display name against the same string resources
		// initData used to build them. A name that matches none leaves intent null, so nothing
		// starts.
		if (TextUtils.isEmpty(toolBoxModel.getUrl())) {
			if (getString(R.string.high_violate).equals(toolBoxModel.getName())) {
				intent = new Intent(mActivity, IllegalHighPointActivity.class);
				MobclickAgent.onEvent(mActivity, "3_6");
			} else if (getString(R.string.readily_record).equals(
					toolBoxModel.getName())) {
				MobclickAgent.onEvent(mActivity, "3_1");
				intent = new Intent(mActivity, AccountingActivity.class);
			} else if (getString(R.string.maintenance_knowledge).equals(
					toolBoxModel.getName())) {
				MobclickAgent.onEvent(mActivity, "3_2");
				intent = new Intent(mActivity,
						MaintenanceKnowledgeActivity.class);
			} else if (getString(R.string.emergency_rescue).equals(
					toolBoxModel.getName())) {
				MobclickAgent.onEvent(mActivity, "3_3");
				intent = new Intent(mActivity, RescuePhoneActivity.class);
			} else if (getString(R.string.accident_report).equals(
					toolBoxModel.getName())) {
				MobclickAgent.onEvent(mActivity, "3_4");
				intent = new Intent(mActivity, AccidentReportActivity.class);
			} else if (getString(R.string.nearby_service).equals(
					toolBoxModel.getName())) {
				MobclickAgent.onEvent(mActivity, "3_5");
				// Handles its own launching and leaves intent null, so the final startActivity is
				// skipped.
				gotoNearbyService();
			}
		} else {
			// The network check applies only to URL entries, which open a web page.
			if (!NetTools.isNetworkAvailable(mActivity)) {
				Toast.makeText(mActivity, "网络异常", Toast.LENGTH_SHORT).show();
				return;
			}
			intent = new Intent(mActivity, ActivitiesActivity.class);
			intent.putExtra("url", toolBoxModel.getUrl());
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	private void gotoNearbyService() {
		if (!mIsDoubleClick) {
			mIsDoubleClick = true;
			if (checkMapPackage()) {
				MobclickAgent.onEvent(mActivity, "PeripheralServices");
				// Any exception raised while launching the installed package is reported as a
				// toast instead of propagating.
				try {
					startActivity(mActivity.getPackageManager()
							.getLaunchIntentForPackage(MAP_PACKAGE));
				} catch (Exception e) {
					Toast.makeText(mActivity,
							R.string.neaerby_launch_failed,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// Package broadcasts only match a filter that declares the package data scheme.
				// The receiver launches the map app after the downloaded APK is installed and
				// stays registered until onDestroy.
				mReceiver = new InstalledReceiver();
				IntentFilter filter = new IntentFilter();
				filter.addAction(Intent.ACTION_PACKAGE_ADDED);
				filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
				filter.addDataScheme("package");
				mActivity.registerReceiver(mReceiver, filter);
				showConfirmDownloadDialog();
			}
			mIsDoubleClick = false;
		}
	}

	@Override
	public void onDestroy() {
		if (mReceiver != null) {
			// Unregisters only when gotoNearbyService created a receiver; otherwise the field is
			// null.
			mActivity.unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	private void showConfirmDownloadDialog() {
		final TextDialog dialog = new TextDialog(mActivity);
		dialog.showTitle(R.string.tip);
		dialog.setContent(R.string.confirm_to_download_nearby_service);
		dialog.showButton1(getString(R.string.confirm),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(mActivity, "3_5_1");
						// The download starts only from this confirm button; cancel just closes
						// the dialog.
						showProgressDialogAndDownloadFile();
						dialog.dismiss();
					}

				});
		dialog.showButton2(getString(R.string.cancel),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	private void showProgressDialogAndDownloadFile() {
		mProgressDialog = new CustomProgressDialog(mActivity);
		mProgressDialog.setTitle(R.string.downloading);
		// Back presses cannot close the dialog, so its cancel button is the only way to stop the
		// download from the user interface.
		mProgressDialog.setCancelable(false);
		mProgressDialog.showCancelButton(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mProgressDialog.dismiss();
				// 取消下载
				if (mDownloadNetTast != null) {
					// Cancelling leads to onTaskRunCanceled with id 1, which shows the cancelled
					// toast.
					mDownloadNetTast.cancel();
					mDownloadNetTast = null;
				}
			}
		});
		mProgressDialog.show();

		APKDownloadNetEngine engine = new APKDownloadNetEngine(
				MAP_DOWNLOAD_URL, this);
		// Id 1 routes every task callback to the download branches below.
		mDownloadNetTast = new NetTask(mActivity, engine, 1);
		mDownloadNetTast.setListener(this);
		// The task runs on its own thread, so downloadProgress calls arrive off the main thread.
		new Thread(mDownloadNetTast).start();
	}

	/**
	 * 判断手机上是否已经安装了地图应用
	 */
	private boolean checkMapPackage() {
		PackageManager pManager = mActivity.getPackageManager();
		// Scans every installed package by name; flag 0 requests no extra package details.
		List<PackageInfo> pInfos = pManager.getInstalledPackages(0);
		if (pInfos != null) {
			for (int i = 0; i < pInfos.size(); i++) {
				String packageName = pInfos.get(i).packageName;
				if (MAP_PACKAGE.equals(packageName)) {
					return true;
				}
			}
		}
		return false;
	}

	public class InstalledReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.i("MoreActivity", "InstalledReceiver  onReceive "
					+ intent.getAction());
			if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
				try {
					startActivity(mActivity.getPackageManager()
							.getLaunchIntentForPackage(MAP_PACKAGE));
				} catch (Exception e) {
					Toast.makeText(mActivity,
							R.string.neaerby_launch_failed,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onTaskRunSuccessful(int id, BaseNetEngine engine) {
		switch (id) {
		case 1:
			// If the dialog is no longer showing, for example after a cancel, the finished
			// download is ignored and no installer opens.
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				// 取消下载对话框
				mProgressDialog.dismiss();
				APKDownloadNetEngine apkEngine = (APKDownloadNetEngine) engine;
				String path = apkEngine.getSaveFilePath();
				File file = new File(path);
				if (file.exists()) {
					Uri uri = Uri.fromFile(file);

					// ACTION_VIEW on a file URI with the APK MIME type hands the file to the
					// system package installer.
					Intent intent = new Intent(Intent.ACTION_VIEW)
							.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

					intent.setDataAndType(uri,
							"application/vnd.android.package-archive");

					startActivity(intent);
				} else {
					Toast.makeText(mActivity, R.string.file_download_failed,
							Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case WEB_AD:
			ToolsResultData data = (ToolsResultData) engine.getResultData();
			if (data != null) {
				// Only error code 0 counts as success; any other code keeps the current list
				// unchanged.
				if (data.getErrorCode() == 0) {
					mAdModels = data.getToolModel();
					if (mAdModels != null) {
						initData();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onTaskRunError(int id) {
		switch (id) {
		case 1:
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				// 取消下载对话框
				mProgressDialog.dismiss();
			}
			// The failure toast appears even when the dialog was already closed.
			Toast.makeText(mActivity, R.string.download_failed_retry,
					Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}

	@Override
	public void onTaskRunCanceled(int id) {
		switch (id) {
		case 1:
			Toast.makeText(mActivity, R.string.download_canceled,
					Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
	}

	/**
	 * Created with the fragment on the main thread, so handleMessage runs there and can update the
	 * dialog with the percent carried in arg1.
	 */
	private Handler mProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mProgressDialog != null) {
				mProgressDialog.setProgress(msg.arg1);
			}
		}
	};

	@Override
	public void downloadProgress(int percent) {
		LogUtil.i("downloadProgress", "percent = " + percent);
		// Takes a message from the shared pool instead of allocating one for each progress step.
		Message msg = mProgressHandler.obtainMessage();
		msg.arg1 = percent;
		mProgressHandler.sendMessage(msg);
	}

	@Override
	public void updateAdView(int adTag) {
		// Only the WEB_AD tag rebuilds the list; every other tag is ignored.
		switch (adTag) {
		case WEB_AD:
			initData();
			break;

		default:
			break;
		}
	}

}
