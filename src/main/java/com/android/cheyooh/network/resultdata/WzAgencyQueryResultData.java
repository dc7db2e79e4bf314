package com.android.cheyooh.network.resultdata;

import com.android.cheyooh.Models.TrafficViolation;

import java.util.List;

/**
 * The violations of a query that the agency can handle, each with its fee and status (1: already
 * in an order).
 */
public class WzAgencyQueryResultData extends BaseResultData {
    /**
     * Public and set by parsing. A status of 1 means the violation is already in an order.
     */
    public List<TrafficViolation> mTrafficViolationList;
}
