package com.android.cheyooh.network.engine;

import com.android.cheyooh.network.resultdata.CommontsResultData;

/**
 * Asks for one thread: the top-level comment with its floors, as a one-comment list.
 */
public class OriginThreadNetEngine extends BaseNetEngine {

    public OriginThreadNetEngine(String commentId) {
        mParams.put("id", commentId);
        // Reuses the comments list data, so the thread arrives as a list with one comment.
        mResultData = new CommontsResultData();
    }

    @Override
    protected String getCommand() {
        return "origin_thread";
    }
}
