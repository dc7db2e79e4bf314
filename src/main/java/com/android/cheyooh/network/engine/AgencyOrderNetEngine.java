package com.android.cheyooh.network.engine;

import com.android.cheyooh.network.resultdata.AgencyOrderResultData;

/**
 * Lists the logged-in user's agency orders of one kind, a page at a time. The kind is the order
 * list screen's OrderType, sent by its constant's name (O_WAIT_PAY, O_ALEADY_PAY, O_COMPLETE).
 */
public class AgencyOrderNetEngine extends BaseNetEngine {

    public AgencyOrderNetEngine(Enum<?> orderType) {
        // Sent by constant name, so renaming a constant changes what the server receives.
        mParams.put("orderType", orderType.name());
        mResultData = new AgencyOrderResultData();
    }

    @Override
    protected String getCommand() {
        return "wz_agency_orders";
    }
}
