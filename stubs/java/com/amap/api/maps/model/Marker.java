// Stand-in for AMap map SDK's Marker: a point on the map, keeping its position, images, title and snippet; its map shows its info window.
package com.amap.api.maps.model;

import java.util.ArrayList;

public final class Marker {
    /** The map a marker is on (AMap): it shows the info window and drops removed markers. */
    public interface Owner {
        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);

        void remove(Marker marker);
    }

    private final Owner mOwner;
    private volatile LatLng mPosition;
    private volatile ArrayList<BitmapDescriptor> mIcons;
    private final String mTitle;
    private final String mSnippet;

    public Marker(MarkerOptions options, Owner owner) {
        mOwner = owner;
        mPosition = options.mPosition;
        mIcons = options.mIcons;
        mTitle = options.mTitle;
        mSnippet = options.mSnippet;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public ArrayList<BitmapDescriptor> getIcons() {
        return mIcons;
    }

    public void setIcon(BitmapDescriptor icon) {
        ArrayList<BitmapDescriptor> icons = new ArrayList<BitmapDescriptor>();
        icons.add(icon);
        mIcons = icons;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public void showInfoWindow() {
        mOwner.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        mOwner.hideInfoWindow(this);
    }

    public void remove() {
        mOwner.remove(this);
    }
}
