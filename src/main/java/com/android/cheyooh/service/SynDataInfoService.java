/*
 * Syncs car data and then notebook data in sequence, posts one notification with the combined
 * outcome, and stops itself eight seconds later. SynDataContext starts out holding the car sync.
 * The car callback records its result, swaps the note sync into the context and runs it; the note
 * callback records its result and calls toastSynResult. The two success flags are the only state
 * carried between the callbacks.
 */
package com.android.cheyooh.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.android.cheyooh.beijing.R;
import com.android.cheyooh.interfaces.SynDataInfo;
import com.android.cheyooh.interfaces.SynDataInfoRes;
import com.android.cheyooh.util.SynCarInfo;
import com.android.cheyooh.util.SynDataContext;
import com.android.cheyooh.util.SynNoteInfo;

/**
 * 同步车辆、记事本信息服务类
 * 
 */
public class SynDataInfoService extends Service {

	private SynDataInfo mSynCarInfo;
	private SynDataInfo mSynNoteInfo;
	private SynDataContext mSynDataContext;
	private boolean mSynCarSuccessful = false;
	private boolean mSynNoteSuccessful = false;
	private static Handler myHandler = new Handler();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initSynData();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs whichever sync object the context currently holds; on a fresh service that is the
		// car sync set in initSynData.
		mSynDataContext.synData();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 初始化同步对象
	 * */
	private void initSynData() {
		mSynCarInfo = new SynCarInfo(this, mSynCarInfoRes);
		mSynNoteInfo = new SynNoteInfo(this, mSynNoteInfoRes);
		// Starting the context with the car sync fixes the car-before-notes order.
		mSynDataContext = new SynDataContext(this, mSynCarInfo);

	}

	/**
	 * Interface ---> mSynCarInfo同步结果回调接口,同步车辆信息数据
	 */
	SynDataInfoRes mSynCarInfoRes = new SynDataInfoRes() {

		@Override
		public void synDataResult(boolean successful) {
			if (successful) {
				// 同步成功
				mSynCarSuccessful = true;
			} else {
				// 同步失败
				mSynCarSuccessful = false;
			}
			// Swapping before synData chains the note sync after the car sync, whatever the car
			// result was.
			mSynDataContext.setSynDataInfo(mSynNoteInfo);
			mSynDataContext.synData();
		}
	};

	/**
	 * Interface --->同步记事本信息数据
	 */
	SynDataInfoRes mSynNoteInfoRes = new SynDataInfoRes() {

		@Override
		public void synDataResult(boolean successful) {
			if (successful) {
				// 同步成功
				mSynNoteSuccessful = true;
			} else {
				// 同步失败
				mSynNoteSuccessful = false;
			}
			// 通知同步结果
			toastSynResult();
		}
	};

	private void toastSynResult() {
		String tip = "";
		// The four checks cover every pair of flags, so exactly one sets tip; for example, car
		// true and note false give syn_car_successful.
		if (mSynCarSuccessful && mSynNoteSuccessful) {
			tip = getResources().getString(R.string.syn_successful);
		}

		if (mSynCarSuccessful && !mSynNoteSuccessful) {
			tip = getResources().getString(R.string.syn_car_successful);
		}

		if (mSynNoteSuccessful && !mSynCarSuccessful) {
			tip = getResources().getString(R.string.syn_note_successful);
		}

		if (!mSynCarSuccessful && !mSynNoteSuccessful) {
			tip = getResources().getString(R.string.syn_fail);
		}

		showNotify(tip);

		// After 8000 ms the result notification is removed, using id 1 as in showNotify, and the
		// service stops.
		myHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				nm.cancel(1);
				SynDataInfoService.this.stopSelf();
			}
		}, 8000);
	}

	@SuppressLint("InlinedApi")
	private void showNotify(String tip) {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// Notification channels exist only on SDK 26+, so older devices post without one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel("sync",
					getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		}
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 1,
				new Intent(), Notification.FLAG_AUTO_CANCEL);
		Notification noti = new NotificationCompat.Builder(this, "sync")
				.setContentTitle(getString(R.string.app_name))
				.setContentText(tip).setContentIntent(pendingIntent)
				.setSmallIcon(R.drawable.ic_launcher_new)
				.setPriority(android.app.Notification.PRIORITY_MAX)
				.setTicker(tip).setAutoCancel(true).build();
		noti.icon = R.drawable.notify_cion;
		nm.notify(1, noti);
	}

}
