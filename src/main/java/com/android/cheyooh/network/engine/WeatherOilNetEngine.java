/*
 * Sends the city code under the weather_oil command, and the answer's JSON fills a
 * WeatherOilResultData with weather days and oil prices.
 */
package com.android.cheyooh.network.engine;

import com.android.cheyooh.network.resultdata.WeatherOilResultData;

/**
 * Asks for a city's weather and oil prices.
 */
public class WeatherOilNetEngine extends BaseNetEngine {

    public WeatherOilNetEngine(String cityCode) {
        mParams.put("cityCode", cityCode);
        mResultData = new WeatherOilResultData();
    }

    @Override
    protected String getCommand() {
        return "weather_oil";
    }
}
