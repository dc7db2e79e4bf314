/*
 * Handles broadcasts from the JPush SDK: custom messages and notifications become PushModel
 * records saved in PushDatabase, and a custom message also becomes a local notification when the
 * stored push switch is on. Tapping that notification sends ACTION_NOTIFICATION_OPENED back to
 * this receiver with the model as the "data" extra. That branch opens a detail screen or a browser
 * and marks the message read. After saving, BROADCAST_ACTION goes out so other parts of the app
 * can refresh, and the push switch lives in a private preferences file used by the two static
 * helpers.
 */
package com.android.cheyooh.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.android.cheyooh.activity.BrowserActivity;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.util.JsonParse;
import com.android.cheyooh.util.LogUtil;

/**
 * Custom receiver to handle various events which are broadcast by the push sdk.
 */
public class PushReceiver extends BroadcastReceiver {
    private static String TAG = PushReceiver.class.getSimpleName();
    
    /**
     * Sent with no extras, so listeners only learn that push data changed and must reload it
     * themselves.
     */
    public static final String BROADCAST_ACTION = "com.cheyooh.newpush";
    
    private static final String PUSH_CFG_NAME = "push_cfg.xml";
    
    private static final String ATTR_PUSH_ENABLE = "push_enable";
    
    private PushDatabase mPushDatabase;
    
	public static void setPushEnable(Context context, boolean enable) {
		// Mode 0 is Context.MODE_PRIVATE, and commit writes synchronously, so a getPushEnable call
		// right after sees the new value.
		SharedPreferences sp = context.getSharedPreferences(PUSH_CFG_NAME, 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(ATTR_PUSH_ENABLE, enable);
		editor.commit();
		
	}
	
	public static boolean getPushEnable(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PUSH_CFG_NAME,0);
		// Defaults to true, so pushes are shown until the switch has been explicitly turned off.
		return sp.getBoolean(ATTR_PUSH_ENABLE, true);
	}
    
    @Override
	public void onReceive(Context context, Intent intent) {
		// A missing extras bundle is replaced with an empty one so the getString and getInt calls
		// below return defaults instead of failing on null.
		Bundle bundle = intent.getExtras();
		if (null == bundle) {
		    bundle = new Bundle();
		}
		LogUtil.d(TAG, "onReceive - " + intent.getAction() 
		        + ", extras: " + printBundle(bundle));
		// Set before dispatch because both saveData and the opened branch write through it.
		mPushDatabase = PushDatabase.instance(context);
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            LogUtil.d(TAG, "接收Registration Id : " + regId);

        } else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            LogUtil.d(TAG, "接收UnRegistration Id : " + regId);

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            LogUtil.d(TAG, "接收到推送下来的自定义消息 message: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            LogUtil.d(TAG, "接收到推送下来的自定义消息 title：" + bundle.getString(JPushInterface.EXTRA_TITLE));
            // With push disabled the message is neither saved nor shown, but the refresh broadcast
            // below still goes out.
            if(getPushEnable(context)) {
            	PushModel model = saveData(bundle);
            	createNotification(context, model);
            }
            sendBroadcast(context);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            LogUtil.d(TAG, "接收到推送下来的通知的ID: " + notifactionId);
            // SDK notifications are stored whatever the push switch says, and no local
            // notification is built here.
            saveData(bundle);
            sendBroadcast(context);
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            LogUtil.d(TAG, "用户点击打开了通知");
            // Only notifications built by createNotification carry a PushModel under "data";
            // without it this branch does nothing.
            PushModel model = (PushModel) intent.getSerializableExtra("data");
            if(model != null) {
	            // Content type 1 shows the text in MsgContentActivity and 2 loads the extras URL
	            // in BrowserActivity; any other value opens nothing and leaves the message unread.
	            if(model.getContentType() == 1) {
	            	Intent i = new Intent(context, MsgContentActivity.class);
	            	i.putExtra("title", model.getTitle());
	            	i.putExtra("content", model.getMessage());
	            	// NEW_TASK is needed because a receiver's context is not an activity.
	            	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                context.startActivity(i);
	                // Marks the stored message as read, keyed by the msg_id from its parsed
	                // extras.
	                mPushDatabase.updateState(model.getExtras().getMsg_id(), true);
	            } else if(model.getContentType() == 2) {
	            	Intent i = new Intent(context, BrowserActivity.class);
	            	Bundle browserBundle = new Bundle();
	            	browserBundle.putString("title", model.getTitle());
	            	browserBundle.putString("url", model.getExtras().getUrl());
	            	i.putExtras(browserBundle);
	            	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                context.startActivity(i);
	                mPushDatabase.updateState(model.getExtras().getMsg_id(), true);
	            }
            }
        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
            LogUtil.d(TAG, "用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
            
        } else {
        	LogUtil.d(TAG, "Unhandled intent - " + intent.getAction());
        }
    }
    
    // 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		if(bundle != null) {
			for (String key : bundle.keySet()) {
				// The notification id is stored as an int, so it is read with getInt. Every other
				// key is read as a string, and any exception is swallowed so that key is simply
				// skipped.
				if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
					sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
				} else{
					try {
						sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
					} catch (Exception e) {
					}
				}
			}
		}
		return sb.toString();
	}
	
	private PushModel saveData(Bundle bundle) {
		PushModel model = new PushModel();
		model.setTitle(bundle.getString(JPushInterface.EXTRA_TITLE));
		model.setMessage(bundle.getString(JPushInterface.EXTRA_MESSAGE));
		// An empty or missing content type defaults to "1": with no EXTRA_CONTENT_TYPE the type is
		// 1, and a later tap opens MsgContentActivity. A non-numeric value makes Integer.valueOf
		// throw NumberFormatException out of onReceive.
		model.setContentType(Integer.valueOf(TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE))?"1":bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE)));
		PushExtrasModel extras = null;
		// If the EXTRA_EXTRA JSON cannot be parsed, the stack trace is printed and the model is
		// still saved, with null extras.
		try {
			extras = JsonParse.getJsonParse().parseJson(bundle.getString(JPushInterface.EXTRA_EXTRA), PushExtrasModel.class);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		model.setExtras(extras);
        mPushDatabase.save(model);
        return model;
	}
    
    /**
     * 在通知栏生成通知
     * @param context
     * @param model
     */
    private void createNotification(Context context, PushModel model) {
    	// The legacy fields are filled first and then copied into the builder below, which
    	// replaces nf.
    	Notification nf = new Notification();
    	nf.icon = R.drawable.ic_launcher_new;
    	nf.tickerText = model.getTitle();
    	nf.when = System.currentTimeMillis();
    	nf.defaults = Notification.DEFAULT_ALL;
    	nf.flags = Notification.FLAG_AUTO_CANCEL;
    	Intent intent = new Intent();
    	// The tap is routed back through this receiver so onReceive can pick the screen from the
    	// model's content type.
    	intent.setAction(JPushInterface.ACTION_NOTIFICATION_OPENED);
    	intent.addCategory(context.getPackageName());
    	// SDK 26+ delivers no implicit broadcast to a manifest receiver: the package names it.
    	intent.setPackage(context.getPackageName());
    	// PushModel travels as a Serializable extra, and the opened branch casts it back.
    	intent.putExtra("data", model);
    	// SDK 31+ refuses a PendingIntent without a mutability flag.
    	PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);	
    	NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	// setLatestEventInfo is gone from the SDK (23+): the builder sets the same, on the channel SDK 26+ needs.
    	nm.createNotificationChannel(new NotificationChannel("push", context.getString(R.string.msg_center), NotificationManager.IMPORTANCE_DEFAULT));
    	nf = new Notification.Builder(context, "push").setSmallIcon(nf.icon).setTicker(nf.tickerText).setWhen(nf.when).setDefaults(nf.defaults)
    			.setAutoCancel(true).setContentTitle(model.getTitle()).setContentText(model.getMessage()).setContentIntent(pendingIntent).build();
    	// The fixed id R.string.app_name makes each new message replace the previous push
    	// notification instead of stacking.
    	nm.notify(R.string.app_name, nf);
    }
    
    private void sendBroadcast(Context context){
        // An implicit broadcast that tells in-app listeners the saved push list has changed.
        Intent intent = new Intent(BROADCAST_ACTION);
        context.sendBroadcast(intent);
    }
    
}
