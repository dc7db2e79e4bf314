/*
 * Gson fills currentPage, totalPage and carList from same-named JSON keys, and the hot,
 * hot-search, search and similar-car results reuse this shape unchanged.
 */
package com.android.cheyooh.network.resultdata;

import com.android.cheyooh.Models.UsedCarListItemModel;

import java.util.List;

/**
 * One page of used cars; currentPage is zero-based.
 */
public class UsedCarListResultData extends BaseResultData {
    private int currentPage;
    private int totalPage;
    /**
     * Null when the answer omits carList, and page numbers left out of the answer stay 0.
     */
    private List<UsedCarListItemModel> carList;

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public List<UsedCarListItemModel> getCarList() {
        return carList;
    }
}
