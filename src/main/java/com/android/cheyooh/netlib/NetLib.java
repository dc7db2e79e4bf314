// watchUninstall is a plain stand-in: watching for the app's own uninstall needs a native process
// that outlives the app and opens the survey page in a browser once the app's files are gone; no
// host here can run such a process, so it only logs what it would watch. The other methods are real.
package com.android.cheyooh.netlib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.os.UserManager;

import com.android.cheyooh.beijing.R;
import com.android.cheyooh.util.LogUtil;
import com.android.cheyooh.util.NetTools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * The uninstall survey: once the app is uninstalled, a browser opens the server's survey page.
 */
public class NetLib {
    private static final String TAG = "NetLib";

    /**
     * The component ("package/activity") of an installed browser that opens web pages, or null
     * when there is none.
     */
    public static String getAvailableBrowser(Context context) {
        // A bare http address with the BROWSABLE category matches apps that open web links;
        // MATCH_DEFAULT_ONLY keeps only those an implicit intent can start.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (list == null || list.isEmpty()) {
            return null;
        }
        // The first match is taken; with several browsers the system's ordering decides which.
        ResolveInfo info = list.get(0);
        // Package "a.b" with activity "a.b.Main" gives "a.b/a.b.Main".
        return info.activityInfo.packageName + "/" + info.activityInfo.name;
    }

    /**
     * The serial number of the device user the app runs as, which a browser must be started for;
     * null before Android 4.2, which has one user only.
     */
    public static String getUserSerial(Context context) {
        // UserManager.getSerialNumberForUser and Process.myUserHandle need API 17.
        if (Build.VERSION.SDK_INT < 17) {
            return null;
        }
        UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
        if (um == null) {
            return null;
        }
        return String.valueOf(um.getSerialNumberForUser(Process.myUserHandle()));
    }

    /** The server's survey page, with the app's version and channel. */
    public static String getUninstallSurveryUrl(Context context) {
        // server_url is joined to the path without a separator, the same way BaseNetEngine joins
        // commands.
        return context.getString(R.string.server_url) + "uninstall_survey?version="
                + encode(NetTools.getVersionName(context)) + "&channel="
                + encode(NetTools.getChannelNumber(context));
    }

    private static String encode(String value) {
        try {
            // A null version or channel is sent as an empty value rather than the text "null".
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }

    /** Stand-in (see the top of this file): logs what would be watched. */
    public static void watchUninstall(String browser, String packageName, String userSerial,
            String url) {
        // Only logs: nothing is watched and no browser is started.
        LogUtil.d(TAG, "uninstall of " + packageName + " would open " + url + " in " + browser
                + " for user " + userSerial);
    }
}
