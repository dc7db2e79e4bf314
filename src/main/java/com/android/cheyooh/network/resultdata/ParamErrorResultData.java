package com.android.cheyooh.network.resultdata;

import com.android.cheyooh.Models.CityRule;

/**
 * A violation query refused for the car's numbers: why (reason), the numbers sent, and the city's
 * rule that says which numbers it needs.
 */
public class ParamErrorResultData extends BaseResultData {
    private String reason;
    /**
     * The numbers as the answer gives them back. Any the answer leaves out stays null, so check
     * each before showing it.
     */
    private String vin;
    private String vfn;
    private String rn;
    private String owner;
    private CityRule rule;

    public String getReason() {
        return reason;
    }

    public String getVin() {
        return vin;
    }

    public String getVfn() {
        return vfn;
    }

    public String getRn() {
        return rn;
    }

    public String getOwner() {
        return owner;
    }

    public CityRule getRule() {
        return rule;
    }
}
