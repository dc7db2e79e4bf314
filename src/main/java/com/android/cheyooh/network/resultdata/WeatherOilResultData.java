package com.android.cheyooh.network.resultdata;

import com.android.cheyooh.Models.NewOil;
import com.android.cheyooh.Models.WeatherOfDay;

import java.util.ArrayList;

/**
 * A city's weather (the days from today on) and its oil prices today, for the home screen's banner.
 */
public class WeatherOilResultData extends BaseResultData {
    /**
     * Each list is null when the answer leaves it out. weatherDatas starts with today.
     */
    private ArrayList<WeatherOfDay> weatherDatas;
    private ArrayList<NewOil> oilDatas;

    public ArrayList<WeatherOfDay> getWeatherDatas() {
        return weatherDatas;
    }

    public ArrayList<NewOil> getOilDatas() {
        return oilDatas;
    }
}
