/*
 * Sends the wz_agency_cancel command with one order id to cancel that unpaid agency order, reading
 * the answer into a SimpleResultData.
 */
package com.android.cheyooh.network.engine;

import com.android.cheyooh.network.resultdata.SimpleResultData;

/**
 * Cancels one of the logged-in user's unpaid agency orders.
 */
public class CancelAgencyOrderNetTask extends BaseNetEngine {

    public CancelAgencyOrderNetTask(String orderId) {
        mParams.put("orderId", orderId);
        mHttpMethod = 2;
        mResultData = new SimpleResultData();
    }

    @Override
    protected String getCommand() {
        return "wz_agency_cancel";
    }
}
