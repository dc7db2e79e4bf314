package com.android.cheyooh.network.engine;

import com.android.cheyooh.network.resultdata.CommontsResultData;

/**
 * Asks for one page (zero-based) of an article's comments with their replies.
 */
public class CommontsNetEngine extends BaseNetEngine {

    public CommontsNetEngine(String infoId, int pageIndex) {
        mParams.put("id", infoId);
        // The page index is zero-based: 0 asks for the first page of comments.
        setPageIndex(pageIndex);
        mResultData = new CommontsResultData();
    }

    @Override
    protected String getCommand() {
        return "information_comments";
    }
}
