package com.android.cheyooh.Models;

/**
 * Another car shown under a car's detail (similar price, level or brand).
 */
public class UsedCarDetailOtherCarInfo {
    /**
     * Identifies the other car, not the car whose detail lists it.
     */
    private String carId;
    private String img;
    private String carName;
    private String price;

    public String getCarId() {
        return carId;
    }

    public String getImg() {
        return img;
    }

    public String getCarName() {
        return carName;
    }

    public String getPrice() {
        return price;
    }
}
