// Stand-in for AMap map SDK's Polyline: a line on the map, keeping its points and colour.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<LatLng> mPoints;
    private volatile int mColor;

    public Polyline(PolylineOptions options) {
        mPoints = new ArrayList<LatLng>(options.mPoints);
        mColor = options.mColor;
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }
}
