package com.android.cheyooh.Models;

/**
 * One day's weather of a city: the icon number (picId, as in the weather_icon_&lt;size&gt;_&lt;picId&gt;
 * drawables), description, low and high temperature, car wash advice and the driving restriction
 * (plate numbers, comma separated).
 */
public class WeatherOfDay {
    private String picId;
    private String describe;
    private String temperatureLow;
    private String temperatureHight;
    private String washCar;
    private String restrict;

    public String getPicId() {
        return picId;
    }

    public String getDescribe() {
        return describe;
    }

    public String getTemperatureLow() {
        return temperatureLow;
    }

    public String getTemperatureHight() {
        return temperatureHight;
    }

    public String getWashCar() {
        return washCar;
    }

    public String getRestrict() {
        return restrict;
    }
}
