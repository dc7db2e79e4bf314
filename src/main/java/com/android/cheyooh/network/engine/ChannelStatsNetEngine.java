package com.android.cheyooh.network.engine;

import android.content.Context;

import com.android.cheyooh.network.resultdata.SimpleResultData;
import com.android.cheyooh.util.NetTools;

/**
 * Reports a first start of the app with its channel and version.
 */
public class ChannelStatsNetEngine extends BaseNetEngine {

    /**
     * Channel and version are read from the context at construction, so the report carries the
     * running build's values.
     */
    public ChannelStatsNetEngine(Context context) {
        mParams.put("channel", NetTools.getChannelNumber(context));
        mParams.put("version", NetTools.getVersionName(context));
        mResultData = new SimpleResultData();
    }

    @Override
    protected String getCommand() {
        return "channel_stats";
    }
}
