package com.android.cheyooh.network.engine;

import com.android.cheyooh.network.resultdata.ActivityResultData;

/**
 * Asks for the activities running now, one for each place the app shows one.
 */
public class ActivityNetEngine extends BaseNetEngine {

    public ActivityNetEngine() {
        mResultData = new ActivityResultData();
    }

    @Override
    protected String getCommand() {
        // Sent as GET with no parameters besides uid and token when logged in.
        return "home_activity";
    }
}
