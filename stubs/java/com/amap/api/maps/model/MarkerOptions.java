// Stand-in for AMap map SDK's MarkerOptions: position, images, title and snippet of a marker to add; anchor, period, draggable and flat are not drawn.
package com.amap.api.maps.model;

import java.util.ArrayList;

public final class MarkerOptions {
    LatLng mPosition;
    ArrayList<BitmapDescriptor> mIcons = new ArrayList<BitmapDescriptor>();
    String mTitle;
    String mSnippet;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcons = new ArrayList<BitmapDescriptor>();
        mIcons.add(icon);
        return this;
    }

    public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
        mIcons = new ArrayList<BitmapDescriptor>(icons);
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        mSnippet = snippet;
        return this;
    }

    /**
     * These four setters ignore their argument in this stub, whereas AMap's MarkerOptions keeps
     * the anchor, icon period, draggability and flatness for the marker.
     */
    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions period(int period) {
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    public MarkerOptions setFlat(boolean flat) {
        return this;
    }
}
