package com.android.cheyooh.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.cheyooh.service.RemindService;
import com.umeng.analytics.MobclickAgent;

/**
 * What the reminder (RemindService) goes by: when the user last entered the app (-1 before the
 * first time) and whether a violation query has ever succeeded; and its statistics events.
 */
public class RemindUtil {
    private static final String TAG = "RemindUtil";
    /**
     * The file name and keys are stored on the device; renaming them loses the values saved
     * before.
     */
    private static final String PREFS = "remind_setting";
    private static final String KEY_LAST_ENTER = "last_enter_time";
    private static final String KEY_QUERY_SUCCESS = "query_wz_success";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveLastEnterTime(Context context) {
        // commit writes before returning, so the time is kept even when the process ends soon
        // after.
        prefs(context).edit().putLong(KEY_LAST_ENTER, System.currentTimeMillis()).commit();
    }

    public static long getLastEnterTime(Context context) {
        // -1 means the app has never been entered.
        return prefs(context).getLong(KEY_LAST_ENTER, -1);
    }

    public static void setQueryWZSuccess(Context context) {
        // Only ever set to true here; this class never resets it.
        prefs(context).edit().putBoolean(KEY_QUERY_SUCCESS, true).commit();
    }

    public static boolean isQueryWZSuccess(Context context) {
        return prefs(context).getBoolean(KEY_QUERY_SUCCESS, false);
    }

    public static void sendShowEvent(Context context) {
        // The event ids are what the statistics count by; renaming one splits its counts.
        MobclickAgent.onEvent(context, "remind_show");
    }

    public static void sendClickOrRemoveEvent(Context context) {
        MobclickAgent.onEvent(context, "remind_click_or_remove");
    }

    public static void log(String msg) {
        LogUtil.d(TAG, msg);
    }

    /**
     * Opens the app when the reminder is tapped (its launch broadcast), recording the entry; after
     * a reboot it schedules the reminder again.
     */
    public static class LaunchReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The click is counted and the entry time saved before the app opens.
            if (RemindService.LAUNCH_BROADCAST.equals(intent.getAction())) {
                sendClickOrRemoveEvent(context);
                saveLastEnterTime(context);
                Intent launch = new Intent();
                launch.setClassName(context, "com.android.cheyooh.activity.LoadingActivity");
                // A receiver has no activity task, so the activity needs a new one to start.
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launch);
            } else if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                RemindService.startRemindService(context);
            }
        }
    }
}
