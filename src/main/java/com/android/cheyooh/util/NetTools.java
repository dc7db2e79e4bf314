package com.android.cheyooh.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.android.cheyooh.beijing.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Network state, the app's version and channel, and what every HTTP request of the app shares.
 */
public class NetTools {
    private static final String TAG = "NetTools";

    /** Meta-data of the manifest's application element that names the distribution channel. */
    private static final String CHANNEL_KEY = "UMENG_CHANNEL";

    /** The CMWAP access point only reaches the internet through this proxy. */
    private static final String CMWAP_PROXY_HOST = "10.0.0.172";
    private static final int CMWAP_PROXY_PORT = 80;

    /**
     * @return the manifest's versionName, or null when it cannot be read
     */
    public static String getVersionName(Context context) {
        try {
            // Flags 0 ask for the basic package info only, which holds versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, "no package info: " + e);
            return null;
        }
    }

    /**
     * @return the channel the manifest's meta-data names, or null when there is none
     */
    public static String getChannelNumber(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // metaData is null when the application element has no meta-data at all.
            if (info.metaData == null) {
                return null;
            }
            Object channel = info.metaData.get(CHANNEL_KEY);
            // A meta-data value written as a number is read back as an Integer, so it is turned
            // into text rather than cast.
            return channel == null ? null : channel.toString();
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, "no application info: " + e);
            return null;
        }
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is up; both nulls mean "no network" to
        // the callers.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * Like isNetworkAvailable, and tells the user when there is no network.
     */
    public static boolean isNetworkAvailableWithToast(Context context) {
        boolean available = isNetworkAvailable(context);
        if (!available) {
            Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
        }
        return available;
    }

    /**
     * @return true when the connection in use is mobile data
     */
    public static boolean isMobileState(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // Only TYPE_MOBILE counts; Wi-Fi and other network types give false.
        return info != null && info.isConnected()
                && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * @return true when the connection in use is mobile data over the CMWAP access point
     */
    public static boolean isCmwap(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // For mobile networks getExtraInfo carries the access point name, compared here ignoring
        // case.
        return isMobileState(context) && "cmwap".equalsIgnoreCase(info.getExtraInfo());
    }

    /**
     * Opens a connection to url through the CMWAP proxy.
     */
    public static HttpURLConnection getCmwapConnect(String url) throws IOException {
        Proxy proxy = new Proxy(Proxy.Type.HTTP,
                new InetSocketAddress(CMWAP_PROXY_HOST, CMWAP_PROXY_PORT));
        // openConnection does not connect yet, so the caller can still set headers such as
        // setCommonHttpHeader's.
        return (HttpURLConnection) new URL(url).openConnection(proxy);
    }

    /**
     * Headers every request of the app sends.
     */
    public static void setCommonHttpHeader(HttpURLConnection conn) {
        conn.setRequestProperty("Accept", "*/*");
        conn.setRequestProperty("Accept-Charset", "utf-8");
        conn.setRequestProperty("User-Agent", "cheyooh-android");
    }

    /**
     * @return the response headers, names in lower case, each with its first value
     */
    public static Map<String, String> getHttpResponseHeader(HttpURLConnection conn) {
        Map<String, String> headers = new HashMap<String, String>();
        // getHeaderFields lists the status line under a null key; the null check leaves it out.
        for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
            if (e.getKey() != null && e.getValue() != null && !e.getValue().isEmpty()) {
                // Names are lower-cased so lookups work whatever case the server sends; later
                // values of a repeated header are dropped.
                headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
            }
        }
        return headers;
    }

    /**
     * @return the device id, or null when the phone does not give it
     */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId may give null, e.g. on a device without a phone.
            return tm == null ? null : tm.getDeviceId();
        } catch (SecurityException e) {
            LogUtil.w(TAG, "device id not allowed: " + e);
            return null;
        }
    }

    /**
     * @return the Wi-Fi MAC address, or null when it cannot be read
     */
    public static String getLocalMacAddress(Context context) {
        // The application context keeps the WifiManager from holding on to an activity.
        WifiManager wifi = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (wifi == null) {
            return null;
        }
        WifiInfo info = wifi.getConnectionInfo();
        return info == null ? null : info.getMacAddress();
    }
}
