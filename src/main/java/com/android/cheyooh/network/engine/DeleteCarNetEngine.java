package com.android.cheyooh.network.engine;

import com.android.cheyooh.network.resultdata.SimpleResultData;

/**
 * Deletes the logged-in user's car of that plate on the server.
 */
public class DeleteCarNetEngine extends BaseNetEngine {

    public DeleteCarNetEngine(String lpn) {
        mHttpMethod = 2;
        // The plate is the only key sent, so it alone picks the user's car.
        mParams.put("lpn", lpn);
        mResultData = new SimpleResultData();
    }

    @Override
    protected String getCommand() {
        return "uc_del_car";
    }
}
