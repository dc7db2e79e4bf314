/*
 * Joins the non-empty message ids with commas and runs a NetTask on a new thread with a
 * NotifyNetEngine, which sends the joined string as the msgIds parameter of the wz_notify command.
 * No listener is set, so nothing hears whether the call succeeded.
 */
package com.android.cheyooh.network.task;

import android.content.Context;

import com.android.cheyooh.network.engine.BaseNetEngine;
import com.android.cheyooh.network.resultdata.SimpleResultData;

/**
 * Tells the server which violation messages (msgIds) the app has received, in the background; the
 * answer is not waited for.
 */
public class NotifyTask {

    public static void doNotify(Context context, String[] msgIds) {
        if (msgIds == null || msgIds.length == 0) {
            return;
        }
        StringBuilder ids = new StringBuilder();
        for (String id : msgIds) {
            if (id == null || id.length() == 0) {
                continue;
            }
            // A comma goes only between ids that are kept, so {"a", null, "", "b"} gives "a,b".
            if (ids.length() > 0) {
                ids.append(',');
            }
            ids.append(id);
        }
        // Every id was null or empty, so no request is made.
        if (ids.length() == 0) {
            return;
        }
        new Thread(new NetTask(context, new NotifyNetEngine(ids.toString()), 0)).start();
    }

    private static class NotifyNetEngine extends BaseNetEngine {
        NotifyNetEngine(String msgIds) {
            mHttpMethod = 2;
            mParams.put("msgIds", msgIds);
            mResultData = new SimpleResultData();
        }

        @Override
        protected String getCommand() {
            return "wz_notify";
        }
    }
}
