package com.android.cheyooh.network.engine;

import com.android.cheyooh.network.resultdata.ThreadsResultData;

/**
 * Asks for one page (zero-based) of the logged-in user's threads, the latest first.
 */
public class ThreadsNetEngine extends BaseNetEngine {

    public ThreadsNetEngine(int pageIndex) {
        // Zero-based: page 0 holds the latest threads, since the list is newest first.
        setPageIndex(pageIndex);
        mResultData = new ThreadsResultData();
    }

    @Override
    protected String getCommand() {
        return "user_threads";
    }
}
