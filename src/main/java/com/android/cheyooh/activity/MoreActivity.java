/*
 * Settings screen that sends taps on its rows to about, message center, sharing, the update check,
 * feedback and store rating, and keeps a push switch in step with the stored push setting.
 * onCreate builds the title bar and wires every row to the single onClick switch, which logs an
 * analytics event for each row before acting. Feedback opens the Umeng SDK with the user id and a
 * car summary attached, and onSubmitFB fills in the contact field when the user submits. The
 * NetTask callbacks react only to a task tagged 1, an APK download: they close the progress dialog
 * and open the package installer. downloadProgress feeds percentages to that dialog through a
 * main-thread Handler.
 */
package com.android.cheyooh.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.cheyooh.Models.InfoDetailData;
import com.android.cheyooh.Models.UserCarInfo;
import com.android.cheyooh.Models.UserInfo;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.database.UserCarDatabase;
import com.android.cheyooh.network.engine.APKDownloadNetEngine;
import com.android.cheyooh.network.engine.BaseNetEngine;
import com.android.cheyooh.network.task.NetTask;
import com.android.cheyooh.push.MsgCenterActivity;
import com.android.cheyooh.push.PushReceiver;
import com.android.cheyooh.util.ActivityUtil;
import com.android.cheyooh.util.LogUtil;
import com.android.cheyooh.util.NetTools;
import com.android.cheyooh.view.TitleBarLayout;
import com.android.cheyooh.view.dialog.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.UMFeedbackService;
import com.umeng.fb.util.FeedBackListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MoreActivity extends Activity implements View.OnClickListener, FeedBackListener,
		NetTask.NetTaskListener, APKDownloadNetEngine.DownloadProgressListener, TitleBarLayout.TitleBarListener {
	private final String MAP_PACKAGE = "com.android.cheyooh.map";
	
	private TitleBarLayout mTitleLayout;
	
	private InstalledReceiver mReceiver;
	/** 
	 * 日志TAG 
	 */  
	private static final String TAG = "MoreActivity";
	
	/**
	 * Dialog whose bar mProgressHandler updates and which the tag 1 callbacks dismiss; every use
	 * checks it for null first.
	 */
	private CustomProgressDialog mProgressDialog; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android throws an AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_page_layout);
		// Both init methods look views up by id, so the layout has to be set first.
		initTitle();
		initViews();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause so the analytics SDK can time visits to this screen.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void initTitle() {
		mTitleLayout = (TitleBarLayout)findViewById(R.id.title_layout);
		mTitleLayout.showBackIndicator(true);
		mTitleLayout.showNavigation(false);
		mTitleLayout.setTitleBarListener(this);
		mTitleLayout.setTitleText(R.string.setting);
	}
	
	private void initViews() {
		RelativeLayout aboutLayout = (RelativeLayout)findViewById(R.id.more_page_about_layout);
		RelativeLayout friendsShareLayout = (RelativeLayout)findViewById(R.id.more_page_friends_share_layout);
		RelativeLayout checkUpdateLayout = (RelativeLayout)findViewById(R.id.more_page_check_update_layout);
		RelativeLayout feedbackLayout = (RelativeLayout)findViewById(R.id.more_page_feedback_layout);
		RelativeLayout appGradeLayout = (RelativeLayout)findViewById(R.id.more_page_app_grade_layout);
		
		aboutLayout.setOnClickListener(this);
		friendsShareLayout.setOnClickListener(this);
		checkUpdateLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		appGradeLayout.setOnClickListener(this);
		
		CheckBox pushSwitch = (CheckBox)findViewById(R.id.more_page_push_switch);
		// The checked state is set before the listener is attached, so the initial value neither
		// calls setPushEnable nor logs an event.
		pushSwitch.setChecked(PushReceiver.getPushEnable(this));
		pushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				PushReceiver.setPushEnable(MoreActivity.this, isChecked);
				// The event id depends on the new state: one id for on, another for off.
				MobclickAgent.onEvent(MoreActivity.this, isChecked ? "4_3_2_2" : "4_3_2_1");
			}
			
		});
		
		findViewById(R.id.more_page_msg_center).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.title_left_layout:
			finish();
			break;
		case R.id.more_page_about_layout:
			MobclickAgent.onEvent(this, "4_3_1");
			// Declared in the switch's shared scope, so the message-center case below reuses this
			// variable without declaring it again.
			Intent intent = new Intent(this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.more_page_msg_center:
			MobclickAgent.onEvent(this, "4_3_3");
			intent = new Intent(this, MsgCenterActivity.class);
			startActivity(intent);
			break;
		case R.id.more_page_friends_share_layout:
			MobclickAgent.onEvent(this, "4_3_4");
			// The share text is share_str, used for both the title and the detail, and the link is
			// share_url.
			InfoDetailData infoDetailData = new InfoDetailData();
			infoDetailData.setTitle(getString(R.string.share_str));
			infoDetailData.setSharedetail(getString(R.string.share_str));
			infoDetailData.setShareurl(getString(R.string.share_url));
			ActivityUtil.showShare(this, infoDetailData);
			break;
		case R.id.more_page_check_update_layout:
		{
			MobclickAgent.onEvent(this, "4_3_5");
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			    @Override
			    public void onUpdateReturned(int updateStatus,UpdateResponse updateInfo) {
			        // A status other than 1, 2 or 3 shows no toast here.
			        switch (updateStatus) {
			        case 1: // no update
			            Toast.makeText(MoreActivity.this, "您当前已经是最新版本", Toast.LENGTH_SHORT)
			                    .show();
			            break;
			        case 2: // network error
			            Toast.makeText(MoreActivity.this, "网络出错了，加载失败", Toast.LENGTH_SHORT)
			                    .show();
			            break;
			        case 3: // time out
			            Toast.makeText(MoreActivity.this, "网络超时了，加载失败", Toast.LENGTH_SHORT)
			                    .show();
			            break;
			        }
			        // The listener clears itself after the first response, so a later update check
			        // does not show these toasts and the agent stops holding this activity through
			        // the anonymous class.
			        UmengUpdateAgent.setUpdateListener(null);
			    }
			});
			UmengUpdateAgent.setUpdateOnlyWifi(false);  //设为非仅wifi条件下pop提示更新
			// The check runs asynchronously, and its answer arrives in the listener set above.
			UmengUpdateAgent.update(this);
			break;
		}
		case R.id.more_page_feedback_layout:
		{
			// The listener and remark map are set before the SDK opens, so the feedback screen
			// sees them.
			UMFeedbackService.setFeedBackListener(this);
			Map<String, String> hashmap = new HashMap<String, String>();
			hashmap.put("uid", UserInfo.getUid(this));
			// getCarInfo gives an empty string when the user has no cars.
			hashmap.put("carInfo", getCarInfo());
			UMFeedbackService.setRemarkMap(hashmap);
			UMFeedbackService.openUmengFeedbackSDK(this);
			MobclickAgent.onEvent(this, "4_3_6");
			break;
		}
		case R.id.more_page_app_grade_layout:
			MobclickAgent.onEvent(this, "4_3_7");
			try {
				Intent intent2 = new Intent("android.intent.action.VIEW");   
				intent2.setData(Uri.parse("market://details?id=" + getPackageName()));   
				startActivity(intent2);
			} catch(Exception ex) {
				ex.printStackTrace();
				Toast.makeText(this, R.string.you_dont_install_app_market, Toast.LENGTH_SHORT).show();
				LogUtil.e(TAG, "ActivityNotFoundException!");
			}
			break;
		}
	}
	
	/**
	 * Builds one text line from every stored car, for the feedback remark map.
	 */
	private String getCarInfo() {
		ArrayList<UserCarInfo> mCars = UserCarDatabase.instance(this)
				.findAllCar();
		StringBuffer sb = new StringBuffer();
		// A null or empty car list gives "".
		if(mCars == null || mCars.size() <= 0)
			return sb.toString();
		for(UserCarInfo carInfo : mCars) {
			// Each car adds five fields joined by "|", with labels on the last two and a
			// full-width comma at the end. Cars with fields A to E and F to J give
			// "A|B|C|发动机:D|车架号:E，F|G|H|发动机:I|车架号:J，", and the trailing comma is kept.
			sb.append(carInfo.getLpn()).append("|").append(carInfo.getVao())
			.append("|").append(carInfo.getLocal())
			.append("|").append("发动机:").append(carInfo.getVin())
			.append("|").append("车架号:").append(carInfo.getVfn()).append("，");
		}
		return sb.toString();
	}
	
	@Override
	protected void onStart() {
		super.onStart();

	}
	
	@Override
	protected void onDestroy() {
		// unregisterReceiver throws IllegalArgumentException for a receiver that was never
		// registered, so it runs only when one exists.
		if(mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onResetFB(Activity arg0, Map<String, String> arg1,
			Map<String, String> arg2) {
		
	}

	@Override
	public void onSubmitFB(Activity arg0) {
		Map<String, String> contactMap = new HashMap<String, String>();
		// The contact goes under the key "qq": the IMEI for an unregistered user, or the MAC
		// address when the IMEI is null. A registered user sends the register id instead.
		if(!UserInfo.hasRegister(this)) {
			String imei = NetTools.getIMEI(this);
			if(imei == null)
				imei = NetTools.getLocalMacAddress(this);
			contactMap.put("qq", imei);
		} else {
			String eid = UserInfo.getRegisterId(this);
			contactMap.put("qq", eid);
		}
		UMFeedbackService.setContactMap(contactMap);
	}
	
	@Override
	public void onTaskRunSuccessful(int tag, BaseNetEngine engine) {
		// Only tag 1 is handled, and any other tag is ignored.
		switch(tag) {
		case 1:
			// The installer opens only while the dialog is still showing. If the dialog is null or
			// already dismissed, nothing happens.
			if(mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				
				String filePath = ((APKDownloadNetEngine)engine).getSaveFilePath();
				File file = new File(filePath);
				// A missing file at the engine's save path is reported as a failed download
				// instead of being passed to the installer.
				if(file.exists()) {
					Uri uri = Uri.fromFile(file);  
				    Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				    // The APK MIME type makes the system package installer handle the file.
				    intent.setDataAndType(uri, "application/vnd.android.package-archive");  
				    startActivity(intent);
				} else
					Toast.makeText(this, R.string.file_download_failed, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	@Override
	public void onTaskRunError(int tag) {
		switch(tag) {
		case 1:
			if(mProgressDialog != null && mProgressDialog.isShowing())
				mProgressDialog.dismiss();
			// The retry toast is shown even when there is no dialog to dismiss.
			Toast.makeText(this, R.string.download_failed_retry, Toast.LENGTH_SHORT).show();
			break;
		}
	}

	@Override
	public void onTaskRunCanceled(int tag) {
		switch(tag) {
		case 1:
			Toast.makeText(this, R.string.download_canceled, Toast.LENGTH_SHORT).show();
			break;
		}
	}
	
	/**
	 * Inner, non-static receiver, so it can start activities and show toasts through the enclosing
	 * activity.
	 */
	public class InstalledReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.i(TAG, "InstalledReceiver  onReceive " + intent.getAction());
			// On a package-added broadcast it tries to launch the map package. Any exception from
			// resolving or starting it shows a launch-failed toast.
			if(Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
				try {
					Intent localIntent = getPackageManager().getLaunchIntentForPackage("com.android.cheyooh.map");
					startActivity(localIntent);
				} catch(Exception ex) {
					Toast.makeText(MoreActivity.this, R.string.neaerby_launch_failed, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * Created as the activity is built, so this Handler is bound to the main looper, and
	 * setProgress runs there whatever thread sent the message.
	 */
	private Handler mProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(mProgressDialog != null) {
				mProgressDialog.setProgress(msg.arg1);
			}
		}
	};

	@Override
	public void downloadProgress(int percent) {
		LogUtil.i("downloadProgress", "percent = " + percent);
		// A message from the Handler's pool carries the percent in arg1, for example 40 for 40%.
		Message msg = mProgressHandler.obtainMessage();
		msg.arg1 = percent;
		mProgressHandler.sendMessage(msg);
	}

	@Override
	public void onBackClick() {
		finish();
	}

	@Override
	public void onNaviItemClick(int position) {
		
	}

}
