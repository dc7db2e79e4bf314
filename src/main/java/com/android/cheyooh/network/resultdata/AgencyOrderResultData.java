package com.android.cheyooh.network.resultdata;

import com.android.cheyooh.Models.AgencyOrderModel;

import java.util.List;

/**
 * One page of the user's agency orders of one kind; currentPage counts from 0.
 */
public class AgencyOrderResultData extends BaseResultData {
    private List<AgencyOrderModel> agencyOrders;
    /**
     * Zero-based: the last page is totalPage - 1, e.g. 2 when totalPage is 3.
     */
    private int currentPage;
    private int totalPage;

    public List<AgencyOrderModel> getAgencyOrders() {
        return agencyOrders;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPages() {
        return totalPage;
    }
}
