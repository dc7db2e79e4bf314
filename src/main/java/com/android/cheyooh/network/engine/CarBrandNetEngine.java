package com.android.cheyooh.network.engine;

import com.android.cheyooh.network.resultdata.CarBrandResultData;

/**
 * Asks for one level of the car brand list: "-1" for the brands alone, "" for the brands as the
 * top of a multi-level choice, a brand's or series' id for its series or models.
 */
public class CarBrandNetEngine extends BaseNetEngine {

    public CarBrandNetEngine(String brandId) {
        // A null id is sent as "", the top of the multi-level choice, never as a missing value.
        mParams.put("brandId", brandId == null ? "" : brandId);
        mResultData = new CarBrandResultData();
    }

    @Override
    protected String getCommand() {
        return "car_brand";
    }
}
