// Stand-in for AMap search SDK's SuggestionCity: a city where a POI search that found nothing in the asked city has hits.
package com.amap.api.services.core;

public class SuggestionCity {
    private final String mCityName;

    public SuggestionCity(String cityName) {
        mCityName = cityName;
    }

    public String getCityName() {
        return mCityName;
    }
}
