// Stand-in for AMap map SDK's offline-map Province: a plain holder of a province's name and code (the stand-in has no offline maps, so a new one has no code).
package com.amap.api.maps.offlinemap;

public class Province {
    private String mProvinceName;
    private String mProvinceCode;

    public void setProvinceName(String name) {
        mProvinceName = name;
    }

    public String getProvinceCode() {
        return mProvinceCode;
    }
}
