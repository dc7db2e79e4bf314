package com.android.cheyooh.Models;

import java.io.Serializable;
import java.util.List;

/**
 * The agency order the user is putting together: how many violations are picked, their summed fine
 * (penalty) and agency fee, the total, all as the list screen formats them, and the picked
 * violations themselves. It goes from the list page to the confirm page in the activity's intent.
 */
public class AgencyOrderInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * These are display strings, not numbers. Totals must be recomputed from trafficViolationList.
     */
    public String orderCount;
    public String penalty;
    public String fee;
    public String totalPrice;
    /**
     * TrafficViolation must be Serializable too, or putting this in the intent fails.
     */
    public List<TrafficViolation> trafficViolationList;
}
