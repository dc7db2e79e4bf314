package com.android.cheyooh.network.engine;

import com.android.cheyooh.network.resultdata.HotSearchResultData;

/**
 * Asks for the hot searches: the most sought-after used cars.
 */
public class HotSearchNetEngine extends BaseNetEngine {

    /**
     * Sends no parameters of its own; only the command picks the list.
     */
    public HotSearchNetEngine() {
        mResultData = new HotSearchResultData();
    }

    @Override
    protected String getCommand() {
        return "uc_hot_search";
    }
}
