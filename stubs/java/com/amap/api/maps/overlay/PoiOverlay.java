// Stand-in for AMap map SDK's PoiOverlay: one marker per POI (its name as title, its address as snippet), and a camera move that shows them all.
package com.amap.api.maps.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.List;

public class PoiOverlay {
    private final AMap mAMap;
    private final List<PoiItem> mPois;
    private final List<Marker> mMarkers = new ArrayList<Marker>();

    public PoiOverlay(AMap amap, List<PoiItem> pois) {
        mAMap = amap;
        mPois = pois;
    }

    public void addToMap() {
        for (int i = 0; i < mPois.size(); i++) {
            PoiItem poi = mPois.get(i);
            MarkerOptions options = new MarkerOptions().position(position(poi)).title(poi.getTitle())
                    .snippet(poi.getSnippet());
            BitmapDescriptor icon = getBitmapDescriptor(i);
            if (icon != null) {
                options.icon(icon);
            }
            mMarkers.add(mAMap.addMarker(options));
        }
    }

    public void removeFromMap() {
        for (Marker m : mMarkers) {
            m.remove();
        }
        mMarkers.clear();
    }

    public void zoomToSpan() {
        if (mPois.isEmpty()) {
            return;
        }
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for (PoiItem poi : mPois) {
            bounds.include(position(poi));
        }
        mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 5));
    }

    /** The marker image of the index-th POI; null draws the default marker. */
    protected BitmapDescriptor getBitmapDescriptor(int index) {
        return null;
    }

    private static LatLng position(PoiItem poi) {
        return new LatLng(poi.getLatLonPoint().getLatitude(), poi.getLatLonPoint().getLongitude());
    }
}
