package com.android.cheyooh.network.engine;

import com.android.cheyooh.network.resultdata.SimpleResultData;

/**
 * Adds an item of a type ("information") to the logged-in user's favourites on the server.
 */
public class AddFavoriteNetEngine extends BaseNetEngine {

    public AddFavoriteNetEngine(String type, String id) {
        mParams.put("type", type);
        mParams.put("id", id);
        // POST form: type and id go in the body together with uid and token.
        mHttpMethod = 2;
        mResultData = new SimpleResultData();
    }

    @Override
    protected String getCommand() {
        return "add_favorite";
    }
}
