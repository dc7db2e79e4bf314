package com.android.cheyooh.interfaces;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;

/**
 * The hot spot screen as its page views see it: the map they draw on and the page state they
 * report.
 */
public interface IllegalDelegate {
    /** Moves the map back to the located position. */
    void onLocation();

    /** Puts the page's markers on the map; may be called from a worker thread. */
    void addMarkers(ArrayList<MarkerOptions> o);

    /**
     * Moves the map to the caller's coordinate; unlike onLocation, this is not the located
     * position.
     */
    void moveToOnePoint(LatLng l);

    /**
     * A page finished loading: type 1 near points, 2 sticker roads, 3 ranking; errorCode 4 when
     * there is data to show, 5 when there is none or the load failed.
     */
    void loadDataComplete(int type, int errorCode);
}
