package com.android.cheyooh.network.engine;

import com.android.cheyooh.network.resultdata.SimpleResultData;

/**
 * Tells the server an activity page (by its share address) was shared.
 */
public class ShareActivitySuccessNetEngine extends BaseNetEngine {

    public ShareActivitySuccessNetEngine(String shareUrl) {
        // The share address itself names the page; it goes as "url" unchanged.
        mParams.put("url", shareUrl);
        mHttpMethod = 2;
        mResultData = new SimpleResultData();
    }

    @Override
    protected String getCommand() {
        return "share_activity_success";
    }
}
