/*
 * Gson fills currentPage, totalPage and infoList into this same object, taking each from the
 * answer's JSON key of the same name.
 */
package com.android.cheyooh.network.resultdata;

import com.android.cheyooh.Models.InformationModel;

import java.util.ArrayList;

/**
 * One page of the news list; currentPage is zero-based.
 */
public class InformationResultData extends BaseResultData {
    private int currentPage;
    private int totalPage;
    /**
     * Null when the answer omits infoList, and page numbers left out of the answer stay 0.
     */
    private ArrayList<InformationModel> infoList;

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public ArrayList<InformationModel> getInfoList() {
        return infoList;
    }
}
