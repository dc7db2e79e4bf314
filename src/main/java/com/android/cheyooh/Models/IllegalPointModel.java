package com.android.cheyooh.Models;

import java.io.Serializable;
import java.util.List;

/**
 * A violation hot spot: its place (lat and lng as the server writes them), address, how many
 * violations were recorded there and their kinds.
 */
public class IllegalPointModel implements Serializable {
    /**
     * Keep it at 1. Changing it makes instances serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * These are strings, as the server sends them. Parse them to numbers before placing a marker.
     */
    private String lat;
    private String lng;
    private String address;
    private int illegalCount;
    private List<IllegalType> illegalTypeList;

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getAddress() {
        return address;
    }

    public int getIllegalCount() {
        return illegalCount;
    }

    public List<IllegalType> getIllegalTypeList() {
        return illegalTypeList;
    }
}
