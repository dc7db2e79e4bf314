package com.android.cheyooh.network.resultdata;

import com.android.cheyooh.Models.CarBrandInfoData;

import java.util.ArrayList;

/**
 * One level of the car brand list, with its section header rows (type 0).
 */
public class CarBrandResultData extends BaseResultData {
    /**
     * Header rows (type 0) sit among the brands, so check each row's type.
     */
    private ArrayList<CarBrandInfoData> resultList;

    public ArrayList<CarBrandInfoData> getResultList() {
        return resultList;
    }
}
