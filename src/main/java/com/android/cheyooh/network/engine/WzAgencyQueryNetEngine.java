package com.android.cheyooh.network.engine;

import com.android.cheyooh.network.resultdata.WzAgencyQueryResultData;

/**
 * Asks which violations of a query (its requestId) the agency can handle, and at what fee.
 */
public class WzAgencyQueryNetEngine extends BaseNetEngine {

    public WzAgencyQueryNetEngine(String requestId) {
        // The requestId comes from a violation query's result (TrafficViolationQueryResultData).
        mParams.put("requestId", requestId);
        mResultData = new WzAgencyQueryResultData();
    }

    @Override
    protected String getCommand() {
        return "wz_agency_query";
    }
}
