// Stand-in for AMap location SDK's LocationManagerProxy, a device: each request gets one location, posted to the main thread.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.core.AMapException;
import com.amap.api.services.core.PlaceData;

import java.util.ArrayList;
import java.util.List;

/**
 * The device stands at the place of amap-poi.json that the system property "amap.location" names
 * by id (a test sets it), else at the data file's "device" place; "none" or an unknown id gives no
 * fix: the location then carries a non-zero error code.
 */
public class LocationManagerProxy {
    private static final int ERROR_NO_FIX = 1;
    private static AMapLocation sLastFix;

    private final List<AMapLocationListener> mListeners = new ArrayList<AMapLocationListener>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private LocationManagerProxy() {
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy();
    }

    /**
     * minTime and minDistance are ignored, so each call delivers one location. The SDK instead
     * repeats updates at the given interval.
     */
    public void requestLocationUpdates(String provider, long minTime, float minDistance,
            final AMapLocationListener listener) {
        mListeners.add(listener);
        final AMapLocation location = locate(provider);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListeners.contains(listener)) {
                    if (location.getAMapException().getErrorCode() == 0) {
                        sLastFix = location;
                    }
                    listener.onLocationChanged(location);
                }
            }
        });
    }

    public AMapLocation getLastKnownLocation(String provider) {
        return sLastFix;
    }

    public void removeUpdates(AMapLocationListener listener) {
        mListeners.remove(listener);
    }

    public void destory() {
        mListeners.clear();
    }

    private static AMapLocation locate(String provider) {
        AMapLocation location = new AMapLocation(provider);
        PlaceData data = PlaceData.get();
        PlaceData.Place place = data == null ? null
                : data.findPlace(System.getProperty("amap.location", data.device));
        if (place == null) {
            location.setAMapException(new AMapException(ERROR_NO_FIX));
            return location;
        }
        PlaceData.City city = data.cityOf(place);
        location.setLatitude(place.lat);
        location.setLongitude(place.lng);
        location.setPlace(city.name, city.citycode, place.address);
        return location;
    }
}
