package com.android.cheyooh.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Questions about the apps installed on the phone.
 */
public class PackageTools {

    /** Package of the 360 mobile safe app. */
    private static final String MOBILE_SAFE_PACKAGE = "com.qihoo360.mobilesafe";

    /**
     * True when a package of that name is installed, whatever its state.
     */
    public static boolean isMobileSafeInstalled(Context context) {
        return isInstalled(context, MOBILE_SAFE_PACKAGE);
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // Flags 0 keep the lookup to the basic info; only whether it throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
