/*
 * Declares the app's custom JPush message permission name as a constant.
 */
package com.android.cheyooh.beijing;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.android.cheyooh.beijing.permission.JPUSH_MESSAGE";
    }
}
