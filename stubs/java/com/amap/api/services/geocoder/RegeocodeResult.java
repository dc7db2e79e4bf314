// Stand-in for AMap search SDK's RegeocodeResult: the reverse-geocoding answer type; the stand-in runs no reverse geocoding.
package com.amap.api.services.geocoder;

public class RegeocodeResult {
}
