// Stand-in for AMap map SDK's LocationSource: what feeds the map's location layer; the map activates it while location is enabled and the map is resumed.
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {
    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }

    void activate(OnLocationChangedListener listener);

    void deactivate();
}
