/*
 * Robolectric tests of AutoLocation with a listener that records each location and state it
 * reports. One test sets the system property amap.location to sz02 before locating and expects a
 * Shenzhen fix, and clearPosition removes the property after every test. The tests start locating,
 * idle the main looper so any answer is delivered, and count the callbacks.
 */
package com.android.cheyooh.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.amap.api.location.AMapLocation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AutoLocationTest {
    private final List<AMapLocation> mLocations = new ArrayList<AMapLocation>();
    private final List<Integer> mStates = new ArrayList<Integer>();
    /**
     * JUnit builds a new instance for each test, so every test gets a fresh AutoLocation and empty
     * lists.
     */
    private final AutoLocation mAutoLocation = new AutoLocation(RuntimeEnvironment.getApplication(),
            new AutoLocation.AutoLocationListener() {
                @Override
                public void onFinish(AMapLocation location, int state) {
                    mLocations.add(location);
                    mStates.add(state);
                }
            });

    @After
    public void clearPosition() {
        System.clearProperty("amap.location");
    }

    @Test
    public void reportsTheDevicePositionOnce() {
        System.setProperty("amap.location", "sz02");
        mAutoLocation.startLocation();
        // Started again while locating, as CityChooseActivity's retry does: one answer only.
        mAutoLocation.startLocation();
        // The answer comes through the main looper, so nothing is recorded until it is idled.
        shadowOf(Looper.getMainLooper()).idle();

        // Two starts still give only one callback.
        assertEquals(1, mLocations.size());
        AMapLocation location = mLocations.get(0);
        // A successful fix here comes with state 0.
        assertEquals(0, (int) mStates.get(0));
        assertEquals("深圳市", location.getCity());
        assertEquals("0755", location.getCityCode());
        assertEquals("深圳市福田区深南大道6008号", location.getAddress());
        assertEquals(22.540312, location.getLatitude(), 1e-9);
        assertEquals(114.035612, location.getLongitude(), 1e-9);
    }

    @Test
    public void stoppedBeforeTheFixReportsNothing() {
        mAutoLocation.startLocation();
        // stop is called before the looper runs, and no callback follows it.
        mAutoLocation.stop();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, mLocations.size());
    }
}
