package com.android.cheyooh.network.engine;

import com.android.cheyooh.network.resultdata.SimpleResultData;

/**
 * Marks one of the logged-in user's cars as sold.
 */
public class SwitchToSaledNetEngine extends BaseNetEngine {

    public SwitchToSaledNetEngine(String carId) {
        // Keyed by car_id, like DeleteUsedCarNetEngine; the sold state is set on the server.
        mParams.put("car_id", carId);
        mHttpMethod = 2;
        mResultData = new SimpleResultData();
    }

    @Override
    protected String getCommand() {
        return "uc_switch_to_sold";
    }
}
