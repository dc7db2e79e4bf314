package com.android.cheyooh.network.engine;

import com.android.cheyooh.network.resultdata.SimpleResultData;

import java.util.Map;

/**
 * Reports one user action (the event) with its parameters to the server's statistics.
 */
public class StatisticNetEngine extends BaseNetEngine {

    public StatisticNetEngine(String event, Map<String, String> params) {
        mParams.put("event", event);
        // Extra parameters are added after the event, so a key "event" among them replaces it;
        // null adds none.
        if (params != null) {
            mParams.putAll(params);
        }
        mResultData = new SimpleResultData();
    }

    @Override
    protected String getCommand() {
        return "statistic";
    }
}
