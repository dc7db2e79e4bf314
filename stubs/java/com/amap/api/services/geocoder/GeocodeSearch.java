// Stand-in for AMap search SDK's GeocodeSearch: finds a city's centre, or the places whose name or address holds the text, in amap-poi.json; answers on the main thread.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PlaceData;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
    /** rCode when the data cannot be read or the query names nothing. */
    private static final int ERROR = 1;

    public interface OnGeocodeSearchListener {
        void onGeocodeSearched(GeocodeResult result, int rCode);

        void onRegeocodeSearched(RegeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener mListener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        mListener = listener;
    }

    public void getFromLocationNameAsyn(GeocodeQuery query) {
        final OnGeocodeSearchListener listener = mListener;
        // The lookup runs on the calling thread in this stub and only the answer is posted,
        // whereas AMap's asynchronous search does the lookup in the background.
        final GeocodeResult result = geocode(query);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGeocodeSearched(result, result == null ? ERROR : 0);
                }
            }
        });
    }

    private static GeocodeResult geocode(GeocodeQuery query) {
        PlaceData data = PlaceData.get();
        String name = query.mLocationName;
        if (data == null || name == null || name.length() == 0) {
            return null;
        }
        List<GeocodeAddress> found = new ArrayList<GeocodeAddress>();
        PlaceData.City named = data.findCity(name);
        if (named != null) {
            found.add(new GeocodeAddress(new LatLonPoint(named.lat, named.lng)));
            return new GeocodeResult(found);
        }
        PlaceData.City within = data.findCity(query.mCity);
        for (PlaceData.Place p : data.pois) {
            if ((within == null || within.citycode.equals(p.city))
                    && (p.name.contains(name) || p.address.contains(name))) {
                found.add(new GeocodeAddress(new LatLonPoint(p.lat, p.lng)));
            }
        }
        return new GeocodeResult(found);
    }
}
