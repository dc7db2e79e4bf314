package com.android.cheyooh.network.resultdata;

import com.android.cheyooh.Models.WeatherOfDay;

import java.util.ArrayList;

/**
 * A city's weather: the days from today on, and the picture behind the weather screen.
 */
public class WeatherResultData extends BaseResultData {
    private ArrayList<WeatherOfDay> weatherDatas;
    /**
     * Filled from the cityBgUrl key. Null when the answer lacks it.
     */
    private String cityBgUrl;

    public ArrayList<WeatherOfDay> getWeatherDatas() {
        return weatherDatas;
    }

    public String getmCityBgUrl() {
        return cityBgUrl;
    }
}
