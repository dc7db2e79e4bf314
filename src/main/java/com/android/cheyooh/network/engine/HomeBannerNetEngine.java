package com.android.cheyooh.network.engine;

import com.android.cheyooh.network.resultdata.HomeBannerResultData;

/**
 * Asks for the home screen's banner pages of a city.
 */
public class HomeBannerNetEngine extends BaseNetEngine {

    public HomeBannerNetEngine(String cityCode) {
        // The city code is sent as given; null is not replaced with a saved city.
        mParams.put("cityCode", cityCode);
        mResultData = new HomeBannerResultData();
    }

    @Override
    protected String getCommand() {
        return "home_banner";
    }
}
