/*
 * Checks the illegal-parking hot spot screen against the test server at its default position. The
 * tests cover the near page's markers and the panel a tapped marker fills, the sticker page's road
 * lines and info window, and the ranking list with a row opening RankerDetailMapActivity. They
 * also cover a failed ranking load followed by a working retry, and the ranking when no location
 * is found. setUp clears the amap.location property and starts the server. The open helpers build
 * the activity, wait for server tasks and move the camera before waiting for markers;
 * MapTestSupport supplies the map, marker lookup, taps and the info window view.
 */
package com.android.cheyooh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.android.cheyooh.Models.IllegalPointModel;
import com.android.cheyooh.TestServer;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.server.StubServer;
import com.android.cheyooh.server.parts.IllegalCommands;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/** The hot spot screen, located at 天安门广场 (the AMap stand-in's default place bj01) in 北京. */
@RunWith(RobolectricTestRunner.class)
public class IllegalHighPointActivityTest {

    @Before
    public void setUp() {
        // System properties persist between tests in one JVM, and
        // rankingWithoutALocatedCityIsBeijings sets this one to none; clearing it brings back the
        // default location.
        System.clearProperty("amap.location");
        TestServer.start();
    }

    /** Opens the screen, zooms the map out to show 15 km around the position and waits for the near page's spots. */
    private IllegalHighPointActivity open() {
        IllegalHighPointActivity a = Robolectric.buildActivity(IllegalHighPointActivity.class).setup().get();
        TestServer.waitForTasks();
        MapTestSupport.map(a).moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(39.903182, 116.397755), 11));
        // Blocks until five markers are on the map, the count of near spots the first test
        // expects.
        MapTestSupport.waitForMarkers(a, 5);
        return a;
    }

    /** Opens the screen and turns to the page of that bottom bar. */
    private IllegalHighPointActivity openPage(int bar) {
        IllegalHighPointActivity a = open();
        // bar is the id of a bottom bar view; switching page can start a server load, so the
        // helper waits for tasks before returning.
        a.findViewById(bar).performClick();
        TestServer.waitForTasks();
        return a;
    }

    /**
     * The two overloads read a TextView's text from an activity or from inside a row or window
     * view; a missing id fails with a NullPointerException and a view of another kind fails the
     * cast.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void nearSpotsAreMarkedAndATapShowsTheirKinds() {
        IllegalHighPointActivity a = open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_near).getVisibility());
        // Only the five spots within 5 km are marked: not 国贸桥 (5.3 km) nor 中关村 (11 km).
        assertEquals(5, MapTestSupport.map(a).getMapScreenMarkers().size());
        // markerAt returns null when no marker sits at the given coordinates, here a spot outside
        // the marked range.
        assertEquals(null, MapTestSupport.markerAt(a, 39.908512, 116.459012));

        // 前门大街, 831 m from the position: its address, count and kinds in the top panel.
        Marker qianmen = MapTestSupport.markerAt(a, 39.895712, 116.397701);
        assertNotNull(qianmen);
        MapTestSupport.tap(a, qianmen);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_marker).getVisibility());
        assertEquals("北京市东城区前门大街", text(a, R.id.tv_illegal_address));
        assertEquals("违章201人次", text(a, R.id.tv_illegal_count));
        ListView kinds = (ListView) a.findViewById(R.id.lv_illegal_type);
        assertEquals(2, kinds.getAdapter().getCount());
        // getView with a null convertView inflates a fresh row, so its texts can be read without
        // laying out the list.
        View first = kinds.getAdapter().getView(0, null, kinds);
        assertEquals("违法停车", text(first, R.id.tv_illegal_des));
        assertEquals("71%", text(first, R.id.tv_illegal_precent));
    }

    @Test
    public void stickerPageDrawsTheRoadsNearby() {
        IllegalHighPointActivity a = openPage(R.id.bottom_layou_sticker);
        // The sticker page puts three markers on the map, one for each of the three polylines
        // counted below.
        MapTestSupport.waitForMarkers(a, 3);

        List<Polyline> lines = MapTestSupport.map(a).getPolylines();
        assertEquals(3, lines.size());
        // Picks the marker by its title; if none matches, changan stays null and the assertion
        // stops the test.
        Marker changan = null;
        for (Marker m : MapTestSupport.map(a).getMapScreenMarkers()) {
            if ("东长安街（东单至建国门）".equals(m.getTitle())) {
                changan = m;
            }
        }
        assertNotNull(changan);
        MapTestSupport.tap(a, changan);

        // The road's line turns to the selected colour and its window names it.
        int selected = a.getResources().getColor(R.color.map_route_click);
        Polyline line = null;
        for (Polyline l : lines) {
            if (l.getColor() == selected) {
                line = l;
            }
        }
        assertNotNull(line);
        // Coordinates are compared to within 1e-9 degrees, on the first point's latitude and the
        // second point's longitude.
        assertEquals(39.908012, line.getPoints().get(0).latitude, 1e-9);
        assertEquals(116.434512, line.getPoints().get(1).longitude, 1e-9);
        View window = MapTestSupport.mapView(a);
        assertEquals("东长安街（东单至建国门）", text(window, R.id.tv_road_name));
        assertEquals("路贴57张", text(window, R.id.tv_illegal_count));
    }

    @Test
    public void rankingListsTheCitysSpotsAndARowOpensItsMap() {
        IllegalHighPointActivity a = openPage(R.id.bottom_layout_ranker);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_rank).getVisibility());
        // The city label has spaces between its prefix and the name, and is matched exactly.
        assertEquals("当前城市   北京市", text(a.findViewById(R.id.layout_rank), R.id.tv_city));
        ListView list = (ListView) a.findViewById(R.id.lv_rank);
        // Seven ranked spots, with the first row showing rank 1.
        assertEquals(7, list.getAdapter().getCount());
        View top = list.getAdapter().getView(0, null, list);
        assertEquals("1", text(top, R.id.tv_seq));
        assertEquals("北京市朝阳区国贸桥", text(top, R.id.tv_addr));
        assertEquals("435人次", text(top, R.id.tv_num));

        // Clicks the second row (position 1), which starts the detail map activity with that spot
        // in the model extra.
        shadowOf(list).performItemClick(1);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(RankerDetailMapActivity.class.getName(), next.getComponent().getClassName());

        RankerDetailMapActivity detail = Robolectric.buildActivity(RankerDetailMapActivity.class, next).setup().get();
        // Runs the main looper through 1.6 seconds of scheduled work so the detail screen's
        // delayed steps finish before its views are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        IllegalPointModel spot = (IllegalPointModel) next.getSerializableExtra("model");
        assertEquals("北京市西城区西单北大街与西长安街路口", spot.getAddress());
        assertEquals(spot.getAddress(), text(detail, R.id.tv_address));
        assertEquals("违章321人次", text(detail, R.id.tv_count));
        assertEquals(3, ((ListView) detail.findViewById(R.id.lv_details)).getAdapter().getCount());
        assertNotNull(MapTestSupport.markerAt(detail, 39.907521, 116.374312));
        assertEquals(View.GONE, detail.findViewById(R.id.wait_view_layout).getVisibility());
    }

    @Test
    public void rankingFailureOffersARetryThatLoadsIt() {
        IllegalHighPointActivity a = open();
        // start hands back the server so its illegal_sort handler can be replaced for this test.
        StubServer server = TestServer.start();
        // An answer that is no JSON fails the load.
        server.on("illegal_sort", req -> "<html>502 Bad Gateway</html>".getBytes("UTF-8"));
        try {
            a.findViewById(R.id.bottom_layout_ranker).performClick();
            TestServer.waitForTasks();
            assertEquals(View.GONE, a.findViewById(R.id.layout_rank).getVisibility());
            assertEquals(a.getString(R.string.ptrl_refresh_fail),
                    text(a.findViewById(R.id.wait_view_layout), R.id.wait_view_layout_textview));
        } finally {
            // Registers the normal handlers again in finally, so the retry below and later tests
            // get valid answers even if an assertion above fails.
            new IllegalCommands().register(server);
        }
        // The retry button belongs to the wait view that is shown in place of the ranking list.
        View retry = a.findViewById(R.id.wait_view_layout_button);
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        TestServer.waitForTasks();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_rank).getVisibility());
        assertEquals(7, ((ListView) a.findViewById(R.id.lv_rank)).getAdapter().getCount());
    }

    @Test
    public void rankingWithoutALocatedCityIsBeijings() {
        // none makes the screen get no location fix; setUp clears the property again before the
        // next test.
        System.setProperty("amap.location", "none");
        IllegalHighPointActivity a = Robolectric.buildActivity(IllegalHighPointActivity.class).setup().get();
        // Only queued main-thread work is run here, with no camera move and no wait for markers,
        // since none are expected.
        shadowOf(Looper.getMainLooper()).idle();
        // No fix: no spots are marked, and the ranking takes 北京 for the city.
        assertTrue(MapTestSupport.map(a).getMapScreenMarkers().isEmpty());
        a.findViewById(R.id.bottom_layout_ranker).performClick();
        TestServer.waitForTasks();
        assertEquals(7, ((ListView) a.findViewById(R.id.lv_rank)).getAdapter().getCount());
    }
}
