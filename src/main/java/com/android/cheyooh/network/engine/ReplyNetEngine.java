package com.android.cheyooh.network.engine;

import com.android.cheyooh.network.resultdata.ReplyResultData;

/**
 * Asks for one page (zero-based) of the replies to the logged-in user's threads, the latest first;
 * the server then counts them as read.
 */
public class ReplyNetEngine extends BaseNetEngine {

    public ReplyNetEngine(int pageIndex) {
        // Fetching marks the replies read on the server, so each request changes the unread count.
        setPageIndex(pageIndex);
        mResultData = new ReplyResultData();
    }

    @Override
    protected String getCommand() {
        return "user_replies";
    }
}
