/*
 * Gson fills currentPage, totalPage and softList into this same object, taking each from the
 * answer's JSON key of the same name.
 */
package com.android.cheyooh.network.resultdata;

import com.android.cheyooh.Models.RecommendSoftData;

import java.util.List;

/**
 * One page of recommended apps; currentPage is zero-based.
 */
public class RecommendSoftResultData extends BaseResultData {
    private int currentPage;
    private int totalPage;
    /**
     * Null when the answer omits softList, and page numbers left out of the answer stay 0.
     */
    private List<RecommendSoftData> softList;

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public List<RecommendSoftData> getSoftList() {
        return softList;
    }
}
