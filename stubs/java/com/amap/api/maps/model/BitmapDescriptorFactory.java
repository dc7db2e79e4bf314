// Stand-in for AMap map SDK's BitmapDescriptorFactory: marker images from a bitmap or from a drawable of the app (decoded with the context the last MapView was made with).
package com.amap.api.maps.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptorFactory {
    private static Context sContext;

    private BitmapDescriptorFactory() {
    }

    /** Called by MapView, as the SDK takes its context from the map. */
    public static void setContext(Context context) {
        sContext = context.getApplicationContext();
    }

    public static BitmapDescriptor fromResource(int resId) {
        Bitmap bitmap = sContext == null ? null : BitmapFactory.decodeResource(sContext.getResources(), resId);
        return new BitmapDescriptor(bitmap);
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDescriptor(bitmap);
    }
}
