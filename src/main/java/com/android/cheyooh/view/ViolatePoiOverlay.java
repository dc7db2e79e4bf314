/*
 * Shows AMap search results as map markers through the library's PoiOverlay, replacing its
 * per-item icon with a single drawable.
 */
package com.android.cheyooh.view;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.overlay.PoiOverlay;
import com.amap.api.services.core.PoiItem;
import com.android.cheyooh.beijing.R;

import java.util.List;

public class ViolatePoiOverlay extends PoiOverlay {
    public ViolatePoiOverlay(AMap aMap, List<PoiItem> poiItems) {
        super(aMap, poiItems);
    }

    /**
     * The index is ignored, so every point gets this icon.
     */
    @Override
    protected BitmapDescriptor getBitmapDescriptor(int arg0) {
        return BitmapDescriptorFactory.fromResource(R.drawable.illegal_marker);
    }
}
