package com.android.cheyooh.network.engine;

import com.android.cheyooh.network.resultdata.WeatherResultData;

/**
 * Asks for a city's weather: today and the next days.
 */
public class WeatherNetEngine extends BaseNetEngine {

    public WeatherNetEngine(String cityCode) {
        mParams.put("cityCode", cityCode);
        // The answer also carries the picture behind the weather screen.
        mResultData = new WeatherResultData();
    }

    @Override
    protected String getCommand() {
        return "weather";
    }
}
