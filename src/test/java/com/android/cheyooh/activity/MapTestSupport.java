package com.android.cheyooh.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.android.cheyooh.beijing.R;

import java.util.List;

/** Reading and tapping the map stand-in of a map screen (the view R.id.map). */
final class MapTestSupport {
    private MapTestSupport() {
    }

    static MapView mapView(Activity a) {
        return (MapView) a.findViewById(R.id.map);
    }

    static AMap map(Activity a) {
        return mapView(a).getMap();
    }

    /** Runs the main looper until the map shows at least count markers (markers may come from worker threads). */
    static List<Marker> waitForMarkers(Activity a, int count) {
        // Gives up after ten seconds and returns whatever is shown, so callers must check the size
        // themselves.
        long deadline = System.currentTimeMillis() + 10000;
        List<Marker> shown = map(a).getMapScreenMarkers();
        while (shown.size() < count && System.currentTimeMillis() < deadline) {
            // Sleeping before each idle gives worker threads time to post their markers to the
            // main looper.
            sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            shown = map(a).getMapScreenMarkers();
        }
        return shown;
    }

    /** The marker at that place, or null. */
    static Marker markerAt(Activity a, double lat, double lng) {
        for (Marker m : map(a).getMapScreenMarkers()) {
            // Positions match within 1e-6 degrees, so small rounding does not hide a marker.
            if (Math.abs(m.getPosition().latitude - lat) < 1e-6
                    && Math.abs(m.getPosition().longitude - lng) < 1e-6) {
                return m;
            }
        }
        return null;
    }

    /** Taps the map where the marker is drawn. */
    static void tap(Activity a, Marker marker) {
        MapView view = mapView(a);
        Point p = view.getMap().getProjection().toScreenLocation(marker.getPosition());
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a tap. The looper is idled
        // afterwards so whatever the tap posted has run.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, p.x, p.y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so a caller can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
