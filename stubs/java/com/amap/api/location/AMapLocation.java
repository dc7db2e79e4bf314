// Stand-in for AMap location SDK's AMapLocation: a position with its city and address, or an error code when there is no fix.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapException;

public class AMapLocation extends Location {
    private String mCity;
    private String mCityCode;
    private String mAddress;
    private AMapException mException = new AMapException(0);

    AMapLocation(String provider) {
        super(provider);
    }

    void setPlace(String city, String cityCode, String address) {
        mCity = city;
        mCityCode = cityCode;
        mAddress = address;
    }

    void setAMapException(AMapException exception) {
        mException = exception;
    }

    public String getCity() {
        return mCity;
    }

    public String getCityCode() {
        return mCityCode;
    }

    public String getAddress() {
        return mAddress;
    }

    public AMapException getAMapException() {
        return mException;
    }
}
