package com.android.cheyooh.network.engine;

import android.content.Context;

import com.android.cheyooh.network.resultdata.IllegalRankResultData;

/**
 * Asks for the ranking of a city's violation hot spots.
 */
public class IllegalSortNetEngine extends BaseNetEngine {

    public IllegalSortNetEngine(Context context, String cityCode) {
        // Only the city code is sent; the ranking is asked for that city alone.
        mParams.put("cityCode", cityCode);
        mResultData = new IllegalRankResultData();
    }

    @Override
    protected String getCommand() {
        return "illegal_sort";
    }
}
