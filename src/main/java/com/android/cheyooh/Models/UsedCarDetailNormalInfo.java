package com.android.cheyooh.Models;

/**
 * The main facts of a car's detail: title, asking price, registration date, city, who sells it and
 * how it was verified.
 */
public class UsedCarDetailNormalInfo {
    private String title;
    /**
     * addToCollect copies prePrice and regDate into the collected row, with the title as the row's
     * name.
     */
    private String prePrice;
    private String regDate;
    private String cityName;
    private String origin;
    private String outhentication;

    public String getTitle() {
        return title;
    }

    public String getPrePrice() {
        return prePrice;
    }

    public String getRegDate() {
        return regDate;
    }

    public String getCityName() {
        return cityName;
    }

    public String getOrigin() {
        return origin;
    }

    public String getOuthentication() {
        return outhentication;
    }
}
