/*
 * Passes app messages to Android's Log at debug, info, warning or error level, one stateless
 * static method per level.
 */
package com.android.cheyooh.util;

import android.util.Log;

/**
 * Log output of the app, one method per level.
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        // String.valueOf makes a null msg print as "null".
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
