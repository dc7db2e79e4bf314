package com.android.cheyooh.util;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.amap.api.maps.AMap;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

/**
 * Unit conversion, keyboard and map helpers for views.
 */
public class UITools {

    /** How far below the map's center a marker shown by getMapCenterLatLng sits, in dp. */
    private static final int MARKER_BELOW_CENTER_DP = 80;

    /**
     * Converts dp to pixels at the screen's density, rounded; e.g. 10dp at density 1.5 is 15px.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds a positive result to the nearest pixel.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Converts sp to pixels at the screen's font scale, rounded.
     */
    public static int sp2px(Context context, float spValue) {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        // scaledDensity includes the user's font size; e.g. 14sp at density 2 with font scale 1.15
        // gives 32px.
        return (int) (spValue * scale + 0.5f);
    }

    /**
     * Hides the soft keyboard that view's window shows.
     */
    public static void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * The position to center the map on so that marker shows a little below the middle, clear of
     * the panel over the map's top. Without a marker the current center is kept.
     */
    public static LatLng getMapCenterLatLng(Context context, Marker marker, AMap aMap) {
        if (marker == null) {
            return aMap.getCameraPosition().target;
        }
        Projection projection = aMap.getProjection();
        // The projection is that of the current camera, so the result holds only for the present
        // zoom and position.
        Point p = projection.toScreenLocation(marker.getPosition());
        // The point moves up, so centering on it leaves the marker 80dp below the middle.
        p.y -= dip2px(context, MARKER_BELOW_CENTER_DP);
        return projection.fromScreenLocation(p);
    }
}
