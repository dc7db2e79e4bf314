package com.android.cheyooh.network.engine;

import com.android.cheyooh.Models.WzAgencyOrderReq;
import com.android.cheyooh.network.resultdata.WzAgencySubmitOrderResultData;

/**
 * Submits an agency order for the logged-in user: the contact's name and phone and the violations'
 * ids; the answer names the order's serial number.
 */
public class WzAgencySubmitOrderNetEngine extends BaseNetEngine {

    public WzAgencySubmitOrderNetEngine(WzAgencyOrderReq req) {
        mParams.put("name", req.name);
        mParams.put("phoneNumber", req.phoneNumber);
        // orderId carries the violations' ids, not an order's id. The order's serial number comes
        // back in the answer.
        mParams.put("orderId", req.orderId);
        mHttpMethod = 2;
        mResultData = new WzAgencySubmitOrderResultData();
    }

    @Override
    protected String getCommand() {
        return "wz_agency_submit";
    }
}
