package com.android.cheyooh.network.resultdata;

import com.android.cheyooh.Models.SellCarsModel;

import java.util.List;

/**
 * One page of the cars the user sells; currentPage is zero-based.
 */
public class SaleListResultData extends BaseResultData {
    private int currentPage;
    /**
     * Pages count from 0, so the last one is totalPage - 1.
     */
    private int totalPage;
    private List<SellCarsModel> carList;

    public int getTotalPage() {
        return totalPage;
    }

    public List<SellCarsModel> getCarList() {
        return carList;
    }
}
