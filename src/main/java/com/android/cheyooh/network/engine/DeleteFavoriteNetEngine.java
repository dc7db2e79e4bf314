package com.android.cheyooh.network.engine;

import com.android.cheyooh.network.resultdata.SimpleResultData;

/**
 * Takes an item of a type ("information") out of the logged-in user's favourites on the server.
 */
public class DeleteFavoriteNetEngine extends BaseNetEngine {

    /**
     * Type and id are both sent as given; neither is checked or defaulted here.
     */
    public DeleteFavoriteNetEngine(String type, String id) {
        mParams.put("type", type);
        mParams.put("id", id);
        mHttpMethod = 2;
        mResultData = new SimpleResultData();
    }

    @Override
    protected String getCommand() {
        return "delete_favorite";
    }
}
