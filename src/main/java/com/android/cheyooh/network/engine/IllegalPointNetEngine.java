package com.android.cheyooh.network.engine;

import com.android.cheyooh.network.resultdata.IllegalPointResultData;

/**
 * Asks for the violation hot spots within RADIUS metres of a position.
 */
public class IllegalPointNetEngine extends BaseNetEngine {
    /** How far from the position the hot spots are asked for, in metres. */
    public static final int RADIUS = 5000;

    /**
     * Longitude comes before latitude; both are strings sent unchanged.
     */
    public IllegalPointNetEngine(String lng, String lat) {
        mParams.put("lng", lng);
        mParams.put("lat", lat);
        // Every parameter is a string, so the radius goes as "5000".
        mParams.put("radius", String.valueOf(RADIUS));
        mResultData = new IllegalPointResultData();
    }

    @Override
    protected String getCommand() {
        return "illegal_point";
    }
}
