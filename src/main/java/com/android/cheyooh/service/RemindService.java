/*
 * Runs an hourly, alarm-driven check that posts a reminder notification once the user has been
 * away for thirty days and a stored query-success flag is set. startRemindService schedules the
 * alarm, each alarm start runs the time-window check in onStartCommand, and showNotify posts the
 * notification. Dismissing it restarts the service with DELETE_ACTION, which cancels it, reports
 * the event and saves a new last-enter time, so the thirty-day wait starts over.
 */
package com.android.cheyooh.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.app.NotificationChannel;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.android.cheyooh.beijing.R;
import com.android.cheyooh.util.RemindUtil;

import java.util.Calendar;
import java.util.Random;

public class RemindService extends Service {

	/**
	 * The product 30*24*60*60 = 2,592,000 fits an int, and the final 1000L makes the result a
	 * long: 2,592,000,000 ms.
	 */
	private static final long THIRTY_DAYS = 30 * 24 * 60 * 60 * 1000L;
	private static final long INTERVAL  = 60 * 60 * 1000L;
	private static final String DELETE_ACTION = "com.android.cheyooh.action.DELETENOTIFICATION";
	/**
	 * Shared by showNotify and the delete branch, so cancel removes exactly the reminder that was
	 * posted.
	 */
	private static final int NOTIFICATION_ID = 10241024;
	private static final String CHANNEL_ID = "remind";
	/**
	 * When true, the thirty-day and hour checks are skipped and the notification shows on every
	 * alarm.
	 */
	public static final boolean DEBUG = false;
	public static final String LAUNCH_BROADCAST = "com.android.cheyooh.action.launch";
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(intent != null) {
			String action = intent.getAction();
			if(action != null && action.equals(DELETE_ACTION)) { // 删除通知栏
				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				notificationManager.cancel(NOTIFICATION_ID);
				RemindUtil.sendClickOrRemoveEvent(getApplicationContext());
				RemindUtil.saveLastEnterTime(this);
			} else {
				long now = System.currentTimeMillis();
				long lastEnter = RemindUtil.getLastEnterTime(getApplicationContext());
				// A value of -1 means no last-enter time has been saved, so no reminder is
				// considered.
				if(lastEnter == -1) { // 还没有设置过 time
					return super.onStartCommand(intent, flags, startId);
				}
				if(DEBUG || (now - lastEnter >= THIRTY_DAYS && RemindUtil.isQueryWZSuccess(getApplicationContext()))) {
					Calendar cal = Calendar.getInstance();
					cal.setTimeInMillis(now);
					int hour = cal.get(Calendar.HOUR_OF_DAY);
					// Hours 12–13 cover 12:00–13:59, where each hourly run has a 50% chance; hours
					// 20–22 cover 20:00–22:59 with no coin toss. For example, a last entry 31 days
					// ago and an alarm at 21:10 give hour 21, so the notice shows.
					if((hour >= 12 && hour <= 13) || DEBUG) { 
						Random rnd = new Random();
						boolean run = rnd.nextBoolean();
						if(run) {
							 showNotify();
						}
					} else if(hour >= 20 && hour<= 22) { 
						showNotify();
					}
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * 显示通知
	 */
	private void showNotify(){
		RemindUtil.sendShowEvent(getApplicationContext());
		NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		}
		Intent startbroadcast = new Intent(LAUNCH_BROADCAST);
		// Limiting the broadcast to this package lets the app's own manifest receiver get it.
		startbroadcast.setPackage(getPackageName());
		PendingIntent launchpi = PendingIntent.getBroadcast(this, 0, startbroadcast, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// The delete intent targets this service itself, so a dismissal lands in the DELETE_ACTION
		// branch.
		Intent deleteIntent = new Intent(this, getClass());
		deleteIntent.setAction(DELETE_ACTION);
		PendingIntent deletepi = PendingIntent.getService(this, 0, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification noti = new NotificationCompat.Builder(this, CHANNEL_ID)
		.setContentTitle(getString(R.string.app_name))
		.setContentText(getString(R.string.remind_tip))
		.setContentIntent(launchpi)
		.setSmallIcon(R.drawable.ic_launcher_new)
		.setDeleteIntent(deletepi)
		.setAutoCancel(true)
		.build();
		nm.notify(NOTIFICATION_ID, noti);
	}
	/**
	 * 启动提醒后台服务
	 * @param context
	 */
	public static void startRemindService(Context context) {
		RemindUtil.log("startRemindService");
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, RemindService.class);
		PendingIntent pi = PendingIntent.getService(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		long triggerAtTime = SystemClock.elapsedRealtime()
				+ AlarmManager.INTERVAL_HALF_HOUR;
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				triggerAtTime, INTERVAL, pi);
	}
}
