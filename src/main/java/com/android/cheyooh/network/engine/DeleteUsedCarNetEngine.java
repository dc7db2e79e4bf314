package com.android.cheyooh.network.engine;

import com.android.cheyooh.network.resultdata.SimpleResultData;

/**
 * Deletes one of the logged-in user's cars from the server.
 */
public class DeleteUsedCarNetEngine extends BaseNetEngine {

    public DeleteUsedCarNetEngine(String carId) {
        // Keyed by car_id, unlike DeleteCarNetEngine, which finds the user's car by its plate.
        mParams.put("car_id", carId);
        mHttpMethod = 2;
        mResultData = new SimpleResultData();
    }

    @Override
    protected String getCommand() {
        return "uc_delete_car";
    }
}
