// Stand-in for AMap map SDK's PolylineOptions: the points and colour of a line to add; width and geodesic are not drawn.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> mPoints = new ArrayList<LatLng>();
    int mColor;

    public PolylineOptions add(LatLng... points) {
        mPoints.addAll(Arrays.asList(points));
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions geodesic(boolean geodesic) {
        return this;
    }

    public PolylineOptions color(int color) {
        mColor = color;
        return this;
    }
}
