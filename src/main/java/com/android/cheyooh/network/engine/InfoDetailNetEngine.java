/*
 * Requests an article's detail by its id, parsed into InfoDetailResultData.
 */
package com.android.cheyooh.network.engine;

import com.android.cheyooh.network.resultdata.InfoDetailResultData;

/**
 * Asks for an article's detail.
 */
public class InfoDetailNetEngine extends BaseNetEngine {

    public InfoDetailNetEngine(String infoId) {
        // This is the same id parameter the gallery and comment requests use for an article.
        mParams.put("id", infoId);
        mResultData = new InfoDetailResultData();
    }

    @Override
    protected String getCommand() {
        return "information_detail";
    }
}
