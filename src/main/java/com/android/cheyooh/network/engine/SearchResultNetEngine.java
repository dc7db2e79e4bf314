package com.android.cheyooh.network.engine;

import com.android.cheyooh.network.resultdata.SearchResultData;

/**
 * Asks for one page (zero-based) of the used cars a keyword finds.
 */
public class SearchResultNetEngine extends BaseNetEngine {

    public SearchResultNetEngine(String keyword, int page) {
        // The keyword is sent as given, untrimmed; page 0 is the first page.
        mParams.put("keyword", keyword);
        setPageIndex(page);
        mResultData = new SearchResultData();
    }

    @Override
    protected String getCommand() {
        return "uc_search";
    }
}
