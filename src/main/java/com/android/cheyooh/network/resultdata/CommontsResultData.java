package com.android.cheyooh.network.resultdata;

import com.android.cheyooh.Models.FatherCommontsModel;

import java.util.List;

/**
 * One page of comments, each with its replies; currentPage is zero-based.
 */
public class CommontsResultData extends BaseResultData {
    /**
     * Zero-based: more pages remain while currentPage + 1 < totalPages.
     */
    private int currentPage;
    private int totalPages;
    private List<FatherCommontsModel> commonts;

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public List<FatherCommontsModel> getCommonts() {
        return commonts;
    }
}
