// Stand-in for AMap search SDK's GeocodeQuery: an address or place name to find, optionally within a city.
package com.amap.api.services.geocoder;

public class GeocodeQuery {
    final String mLocationName;
    final String mCity;

    public GeocodeQuery(String locationName, String city) {
        mLocationName = locationName;
        mCity = city;
    }
}
