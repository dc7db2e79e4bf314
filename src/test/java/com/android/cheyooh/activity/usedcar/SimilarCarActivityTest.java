/*
 * Checks that the similar-cars screen, opened for car 1006 with the same-level type, lists exactly
 * the selling cars of 1006's level other than 1006 itself, and takes the same-level title. The
 * expected ids are computed from the server store, not written out. Both sides are compared as
 * sets, so the order of the list does not matter.
 */
package com.android.cheyooh.activity.usedcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.android.cheyooh.Models.UsedCarListItemModel;
import com.android.cheyooh.TestServer;
import com.android.cheyooh.adapter.UsedCarListAdapter;
import com.android.cheyooh.beijing.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SimilarCarActivityTest {

    @Test
    public void sameLevelListsTheOtherCarsOnSaleOfThatLevel() {
        TestServer.start();
        Intent it = new Intent(RuntimeEnvironment.getApplication(), SimilarCarActivity.class);
        it.putExtra(SimilarCarActivity.CAR_ID, "1006");
        it.putExtra(SimilarCarActivity.DATA_TYPE, SimilarCarActivity.SIMILAR_LEVEL);
        // The two extras choose the car and the kind of similarity, as a caller of the screen
        // would set them.
        SimilarCarActivity a = Robolectric.buildActivity(SimilarCarActivity.class, it).setup().get();
        // Waits for the list request so the adapter is filled before it is read.
        TestServer.waitForTasks();

        String level = UsedCarTestData.car("1006").get("level").getAsString();
        Set<String> expected = new HashSet<String>();
        for (JsonObject car : UsedCarTestData.cars()) {
            // A car is expected only if all three hold: same level, status SELLING and not the car
            // the screen was opened for.
            if (car.get("level").getAsString().equals(level) && car.get("status").getAsString().equals("SELLING")
                    && !car.get("id").getAsString().equals("1006")) {
                expected.add(car.get("id").getAsString());
            }
        }
        ListView list = (ListView) a.findViewById(R.id.pull_to_refresh_listview);
        // The list has header views, so the result adapter is unwrapped from the
        // HeaderViewListAdapter.
        UsedCarListAdapter adapter = (UsedCarListAdapter) ((HeaderViewListAdapter) list.getAdapter())
                .getWrappedAdapter();
        Set<String> shown = new HashSet<String>();
        for (UsedCarListItemModel car : adapter.getList()) {
            shown.add(car.getId());
        }
        // Guards against a vacuous pass where both sets are empty.
        assertFalse(expected.isEmpty());
        assertEquals(expected, shown);
        assertEquals(a.getString(R.string.similar_level),
                ((android.widget.TextView) a.findViewById(R.id.title_text)).getText().toString());
    }
}
