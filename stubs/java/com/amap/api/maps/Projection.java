// Stand-in for AMap map SDK's Projection: screen pixels of the map view <-> positions, in Web Mercator with 256-pixel tiles around the camera target.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {
    private final CameraPosition mCamera;
    private final int mWidth;
    private final int mHeight;

    Projection(CameraPosition camera, int width, int height) {
        mCamera = camera;
        mWidth = width;
        mHeight = height;
    }

    /**
     * Ignores the camera bearing, unlike the SDK, whose projection follows the map's rotation.
     */
    public Point toScreenLocation(LatLng position) {
        double scale = scale(mCamera.zoom);
        double x = (worldX(position.longitude) - worldX(mCamera.target.longitude)) * scale + mWidth / 2.0;
        double y = (worldY(position.latitude) - worldY(mCamera.target.latitude)) * scale + mHeight / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double scale = scale(mCamera.zoom);
        double x = worldX(mCamera.target.longitude) + (point.x - mWidth / 2.0) / scale;
        double y = worldY(mCamera.target.latitude) + (point.y - mHeight / 2.0) / scale;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }

    static double scale(float zoom) {
        return 256 * Math.pow(2, zoom);
    }

    /** Longitude as a share of the world's width, 0 at 180 degrees west. */
    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Latitude as a share of the world's height, 0 at the top. */
    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
