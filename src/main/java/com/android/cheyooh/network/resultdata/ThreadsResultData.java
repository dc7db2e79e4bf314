/*
 * Gson fills currentPage, totalPage and threadsList into this same object, taking each from the
 * answer's JSON key of the same name.
 */
package com.android.cheyooh.network.resultdata;

import com.android.cheyooh.Models.ThreadModel;

import java.util.ArrayList;

/**
 * One page of the user's threads; currentPage is zero-based.
 */
public class ThreadsResultData extends BaseResultData {
    private int currentPage;
    private int totalPage;
    /**
     * Null when the answer omits threadsList, and page numbers left out of the answer stay 0.
     */
    private ArrayList<ThreadModel> threadsList;

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public ArrayList<ThreadModel> getThreadsList() {
        return threadsList;
    }
}
