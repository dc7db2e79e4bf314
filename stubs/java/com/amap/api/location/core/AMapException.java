// Stand-in for AMap location SDK's AMapException: the error code that comes with a location (0: a fix).
package com.amap.api.location.core;

public class AMapException {
    private final int mErrorCode;

    public AMapException(int errorCode) {
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
