package com.android.cheyooh.network.resultdata;

import com.android.cheyooh.Models.TrafficViolation;
import com.android.cheyooh.Models.UserCarInfo;

import java.util.List;

/**
 * A violation query's result: the car's violations, the traffic police's own site (tmbSite), the
 * query's id (requestId, which the agency's orders name), whether the agency takes these
 * violations (canAgency), and the user's cars when the query synced them.
 */
public class TrafficViolationQueryResultData extends BaseResultData {
    private List<TrafficViolation> trafficViolationList;
    private String tmbSite;
    private String requestId;
    /**
     * False when the answer leaves it out, the same as the base class default.
     */
    private boolean canAgency;
    private List<UserCarInfo> cars;

    public List<TrafficViolation> getTrafficViolationList() {
        return trafficViolationList;
    }

    public String gettmbSite() {
        return tmbSite;
    }

    public String getRequestId() {
        return requestId;
    }

    @Override
    public boolean isCanAgency() {
        return canAgency;
    }

    /**
     * Overridden so code holding only a BaseResultData gets the synced cars. Null when the query
     * did not sync them.
     */
    @Override
    public List<UserCarInfo> getCars() {
        return cars;
    }
}
