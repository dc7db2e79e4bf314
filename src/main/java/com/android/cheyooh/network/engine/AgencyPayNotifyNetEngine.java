package com.android.cheyooh.network.engine;

import com.android.cheyooh.network.resultdata.SimpleResultData;

/**
 * Tells the server what the payment service answered for agency orders: paid or not. payFor 0
 * names the orders by the serial number of their submit, 1 by their ids joined by commas; payType
 * is the way paid with (1 the first, 3 the bank card).
 */
public class AgencyPayNotifyNetEngine extends BaseNetEngine {

    public AgencyPayNotifyNetEngine(int payFor, String id, int payType, boolean paid) {
        mParams.put("payFor", String.valueOf(payFor));
        mParams.put("id", id);
        mParams.put("payType", String.valueOf(payType));
        // paid goes as "1" or "0"; payFor and payType go as decimal text, so payType 3 is "3".
        mParams.put("paid", paid ? "1" : "0");
        mHttpMethod = 2;
        mResultData = new SimpleResultData();
    }

    @Override
    protected String getCommand() {
        return "wz_agency_pay_notify";
    }
}
