package com.android.cheyooh.network.engine;

import com.android.cheyooh.network.resultdata.UsedCarDetailResultData;

/**
 * Asks for a used car's detail; from tells the server which screen the car was opened from.
 */
public class UsedCarDetailNetEngine extends BaseNetEngine {

    public UsedCarDetailNetEngine(String carId, int from) {
        mParams.put("car_id", carId);
        // from is sent as its number in text; which screen each value means is not checked here.
        mParams.put("from", String.valueOf(from));
        mResultData = new UsedCarDetailResultData();
    }

    @Override
    protected String getCommand() {
        return "uc_car_detail";
    }
}
