/*
 * Tests the map screen for a single traffic violation. open builds a TrafficViolation from JSON
 * with the given location and fixed reason, penalty and points. It passes that violation with the
 * city 北京 in the intent, sets up the activity and idles the main looper so the place search
 * finishes first. A found place gives one marker with the illegal_marker icon, the camera on that
 * place, and the wait view and info panel hidden. An unknown place leaves no markers, centres the
 * city at zoom 12 and shows the panel with the violation's address, penalty and reason.
 * MapTestSupport.map exposes the map state that the assertions read.
 */
package com.android.cheyooh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;
import com.android.cheyooh.Models.TrafficViolation;
import com.android.cheyooh.beijing.R;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The place of one violation, opened as the violation query list opens it. */
@RunWith(RobolectricTestRunner.class)
public class ViolateDetailMapActivityTest {

    private static ViolateDetailMapActivity open(String location) {
        // The location is pasted into the JSON text as is, so it must not contain a double quote
        // or backslash.
        TrafficViolation v = new Gson().fromJson("{\"location\":\"" + location
                + "\",\"reason\":\"机动车违反禁止停车标志指示的\",\"penalty\":200,\"points\":0}",
                TrafficViolation.class);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ViolateDetailMapActivity.class);
        i.putExtra("city", "北京");
        i.putExtra("violation_model", v);
        ViolateDetailMapActivity a = Robolectric.buildActivity(ViolateDetailMapActivity.class, i).setup().get();
        // Idling lets the posted place search and the map updates run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void placeIsFoundAndMarked() {
        // Only the text before the ideographic space is searched.
        ViolateDetailMapActivity a = open("西单北大街　西单商场门前");
        // Only markers currently on screen are counted, so exactly one means the search placed a
        // single result.
        List<Marker> markers = MapTestSupport.map(a).getMapScreenMarkers();
        assertEquals(1, markers.size());
        assertEquals("西单北大街公共停车场", markers.get(0).getTitle());
        // The marker's first icon bitmap must have been created from the illegal_marker drawable
        // resource.
        assertEquals(R.drawable.illegal_marker,
                shadowOf(markers.get(0).getIcons().get(0).getBitmap()).getCreatedFromResId());
        // Latitude is compared within 1e-6 degrees, so the camera must sit on the found car park.
        assertEquals(39.913841, MapTestSupport.map(a).getCameraPosition().target.latitude, 1e-6);
        assertEquals(View.GONE, a.findViewById(R.id.wait_view_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rl_info).getVisibility());
    }

    @Test
    public void unknownPlaceShowsTheCityWithTheViolation() {
        // "雍和宫" and then "雍" find nothing: the map shows 北京 and the violation's panel.
        ViolateDetailMapActivity a = open("雍和宫　东侧");
        // No marker at all, because both the full text and its shortened retry found nothing.
        assertEquals(0, MapTestSupport.map(a).getMapScreenMarkers().size());
        assertEquals(39.904989, MapTestSupport.map(a).getCameraPosition().target.latitude, 1e-6);
        // The fallback view shows the whole city at zoom 12.
        assertEquals(12f, MapTestSupport.map(a).getCameraPosition().zoom, 0.01);
        View info = a.findViewById(R.id.rl_info);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals("雍和宫　东侧", ((TextView) info.findViewById(R.id.tv_address)).getText().toString());
        // The penalty of 200 from the JSON is shown as plain text with no unit.
        assertEquals("200", ((TextView) info.findViewById(R.id.tv_money)).getText().toString());
        assertNotNull(((TextView) info.findViewById(R.id.tv_reason)).getText());
    }
}
