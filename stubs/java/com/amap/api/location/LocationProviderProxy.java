// Stand-in for AMap location SDK's LocationProviderProxy: the name of its network location provider.
package com.amap.api.location;

public class LocationProviderProxy {
    public static final String AMapNetwork = "lbs";
}
