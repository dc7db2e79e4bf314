package com.android.cheyooh.network.engine;

import com.android.cheyooh.network.resultdata.IllegalRoadResultData;

/**
 * Asks for the roads within RADIUS metres of a position where violation stickers were lately
 * given.
 */
public class IllegalRoadNetEngine extends BaseNetEngine {
    /** How far from the position the roads are asked for, in metres. */
    public static final int RADIUS = 5000;

    /**
     * Longitude first, then latitude, as in IllegalPointNetEngine; both are sent unchanged.
     */
    public IllegalRoadNetEngine(String lng, String lat) {
        mParams.put("lng", lng);
        mParams.put("lat", lat);
        // Sent as "5000": the same five-kilometre radius as the hot spots.
        mParams.put("radius", String.valueOf(RADIUS));
        mResultData = new IllegalRoadResultData();
    }

    @Override
    protected String getCommand() {
        return "illegal_road";
    }
}
