package com.android.cheyooh.network.resultdata;

/**
 * The answer to publishing a car: the id the server gives the car.
 */
public class PublishUsedCarResultData extends BaseResultData {
    /**
     * Null when the answer has no carId key.
     */
    private String carId;

    public String getCarId() {
        return carId;
    }
}
