package com.android.cheyooh.Models;

import com.amap.api.maps.model.LatLng;

/**
 * A stretch of road where violation stickers were lately given: its name, the number of
 * stickers, and its start and end points; the marker stands at its centre.
 */
public class IllegalRoadModel {
    private String roadName;
    private int illegalCount;
    private double startLat;
    private double startLng;
    private double endLat;
    private double endLng;

    public String getRoadName() {
        return roadName;
    }

    public int getIllegalCount() {
        return illegalCount;
    }

    /**
     * Each call builds a new LatLng from the stored doubles.
     */
    public LatLng getStartLatLng() {
        return new LatLng(startLat, startLng);
    }

    public LatLng getEndLatLng() {
        return new LatLng(endLat, endLng);
    }

    /** Halfway between the start and the end. */
    public LatLng getCenterLatLng() {
        // A plain average of the degrees. For example, start (30.0, 120.0) and end (30.2, 120.4)
        // give (30.1, 120.2).
        return new LatLng((startLat + endLat) / 2, (startLng + endLng) / 2);
    }
}
