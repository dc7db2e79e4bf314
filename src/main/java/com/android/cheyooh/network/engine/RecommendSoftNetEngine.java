/*
 * Requests one zero-based page of recommended apps, parsed into RecommendSoftResultData; the page
 * index is its only parameter.
 */
package com.android.cheyooh.network.engine;

import com.android.cheyooh.network.resultdata.RecommendSoftResultData;

/**
 * Asks for one page (zero-based) of recommended apps.
 */
public class RecommendSoftNetEngine extends BaseNetEngine {

    public RecommendSoftNetEngine(int page) {
        setPageIndex(page);
        mResultData = new RecommendSoftResultData();
    }

    @Override
    protected String getCommand() {
        return "recommend_soft";
    }
}
