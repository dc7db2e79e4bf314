package com.android.cheyooh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;

import com.amap.api.maps.model.Marker;
import com.android.cheyooh.Models.NearByServicePOI;
import com.android.cheyooh.adapter.NearByServiceAdaper;
import com.android.cheyooh.beijing.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Nearby services, with the device at a petrol station in 深圳 (the screen searches city 0755). */
@RunWith(RobolectricTestRunner.class)
public class NearbyServiceActivityTest {

    @Before
    public void locateInShenzhen() {
        // Must be set before the activity is built, because the location is read from this
        // property.
        System.setProperty("amap.location", "sz02");
    }

    @After
    public void clearLocation() {
        // Cleared so later tests see the default location.
        System.clearProperty("amap.location");
    }

    private static NearbyServiceActivity open() {
        NearbyServiceActivity a = Robolectric.buildActivity(NearbyServiceActivity.class).setup().get();
        // Idled so the first location is handled before any search.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static void search(NearbyServiceActivity a, int position) {
        GridView grid = (GridView) a.findViewById(R.id.gridViewSearch);
        // The click passes a null view; the search is chosen by position alone.
        grid.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void petrolStationsAreMarked() {
        NearbyServiceActivity a = open();
        search(a, 0); // 加油站, type 010100
        List<String> names = new ArrayList<String>();
        for (Marker m : MapTestSupport.map(a).getMapScreenMarkers()) {
            names.add(m.getTitle());
        }
        assertEquals(3, names.size());
        assertEquals("中国石化深南大道加油站", names.get(0));
        assertEquals("中国石油滨河大道加油站", names.get(1));
        assertEquals("中海油南海大道加油站", names.get(2));
        // With results found, the latest dialog is closed and no toast has appeared.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aServiceFoundNowhereShowsNoResult() {
        NearbyServiceActivity a = open();
        search(a, 1); // 停车场: two markers
        GridView grid = (GridView) a.findViewById(R.id.gridViewSearch);
        NearByServicePOI none = new NearByServicePOI();
        none.searchName = "充电桩";
        none.poiValue = "";
        ((NearByServiceAdaper) grid.getAdapter()).mList.add(none);
        search(a, 9);
        assertEquals("没有搜索结果", ShadowToast.getTextOfLatestToast());
        // The earlier result stays on the map.
        assertEquals(2, MapTestSupport.map(a).getMapScreenMarkers().size());
    }
}
