// A plain stand-in for the UMeng feedback SDK's UMFeedbackService: the feedback screen is a dialog and sent feedback is kept in memory.
package com.umeng.fb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.umeng.fb.util.FeedBackListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UMFeedbackService {
    private static FeedBackListener sListener;
    private static Map<String, String> sRemarkMap = new HashMap<String, String>();
    private static Map<String, String> sContactMap = new HashMap<String, String>();
    private static final List<String> sSent = new ArrayList<String>();

    public static void enableNewReplyNotification(Context context, NotificationType type) {
    }

    public static void setFeedBackListener(FeedBackListener listener) {
        sListener = listener;
    }

    public static void setRemarkMap(Map<String, String> remarkMap) {
        sRemarkMap = remarkMap;
    }

    public static void setContactMap(Map<String, String> contactMap) {
        sContactMap = contactMap;
    }

    /**
     * Opens the feedback screen: a dialog with a text box. Sending asks the listener for the
     * contact map, then keeps the text with the remarks and contacts.
     */
    public static void openUmengFeedbackSDK(final Context context) {
        final EditText edit = new EditText(context);
        new AlertDialog.Builder(context)
                .setTitle("意见反馈")
                .setView(edit)
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (sListener != null && context instanceof Activity) {
                            sListener.onSubmitFB((Activity) context);
                        }
                        sSent.add(edit.getText() + " " + sRemarkMap + " " + sContactMap);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /** Feedback sent so far in this process: text, then remarks and contacts. */
    public static List<String> getSentFeedback() {
        return new ArrayList<String>(sSent);
    }
}
