package com.android.cheyooh.network.engine;

import com.android.cheyooh.network.resultdata.NewNotifyResultData;

/**
 * Asks what is new for the user: new replies to the user's threads, today's new articles and the
 * user's agency orders by state.
 */
public class NewNotifyNetEngine extends BaseNetEngine {

    /**
     * Sends no parameters of its own; the answer is for whoever is logged in.
     */
    public NewNotifyNetEngine() {
        mResultData = new NewNotifyResultData();
    }

    @Override
    protected String getCommand() {
        return "new_notify";
    }
}
