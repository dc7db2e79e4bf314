/*
 * Drives the used-car search screen against the test server under Robolectric. It checks the
 * hot-search list, the results for a keyword, the saved search history, the hint for an empty
 * keyword and the no-results state. open() starts the server, builds the screen up to resumed and
 * waits for the requests it made. search() types a keyword, presses the search button and waits in
 * the same way. adapter() reaches past the list's header wrapper, so a test can tell whether the
 * screen is showing the hot adapter or the result adapter.
 */
package com.android.cheyooh.activity.usedcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.cheyooh.Models.UsedCarListItemModel;
import com.android.cheyooh.TestServer;
import com.android.cheyooh.adapter.HotSearchAdapter;
import com.android.cheyooh.adapter.SimpleBaseAdapter;
import com.android.cheyooh.adapter.UsedCarListAdapter;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.database.SearchHistoryTB;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    /**
     * Holds the screen opened last. A test that opens the screen a second time must first close
     * the old one itself, since open() overwrites this field and tearDown closes only the newest.
     */
    private ActivityController<SearchActivity> controller;

    @After
    public void tearDown() {
        // Stays null when open() fails before the activity is built, for example if the server
        // fails to start.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private SearchActivity open() {
        TestServer.start();
        // setup() runs the activity through create, start and resume. The wait that follows lets
        // the requests made on opening finish before any assertion reads the list.
        controller = Robolectric.buildActivity(SearchActivity.class).setup();
        TestServer.waitForTasks();
        return controller.get();
    }

    @SuppressWarnings("unchecked")
    private static SimpleBaseAdapter<UsedCarListItemModel> adapter(SearchActivity a) {
        ListView list = (ListView) a.findViewById(R.id.pull_to_refresh_listview);
        // The list carries header views, so ListView wraps the real adapter in a
        // HeaderViewListAdapter. The cast is unchecked because the hot adapter and the result
        // adapter are both read through the generic base.
        return (SimpleBaseAdapter<UsedCarListItemModel>) ((HeaderViewListAdapter) list.getAdapter())
                .getWrappedAdapter();
    }

    private static void search(SearchActivity a, String keyword) {
        ((AutoCompleteTextView) a.findViewById(R.id.search_page_activity_layout_editor)).setText(keyword);
        a.findViewById(R.id.search_page_activity_layout_search).performClick();
        // Waiting here means the result adapter has been swapped in before the caller asserts on
        // it.
        TestServer.waitForTasks();
    }

    @Test
    public void hotWordsShowAKeywordFindsCarsAndJoinsTheHistory() {
        // car() returns the stored object itself, so raising its views changes the server data
        // before the screen opens and puts car 1033 at the head of the hot list.
        JsonObject mostViewed = UsedCarTestData.car("1033");
        mostViewed.addProperty("views", 1000000);
        SearchActivity a = open();

        // The hot searches: the most viewed cars, the most viewed first; a row opens its car.
        assertTrue(adapter(a) instanceof HotSearchAdapter);
        assertEquals(8, adapter(a).getCount());
        assertEquals(mostViewed.get("title").getAsString(), adapter(a).getList().get(0).getName());
        ListView list = (ListView) a.findViewById(R.id.pull_to_refresh_listview);
        // Position 1 is the first data row, the 1033 car checked just above, because the list has
        // one header ahead of its rows.
        list.performItemClick(null, 1, 1);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1033", detail.getStringExtra("carId"));

        // A keyword lists the cars whose names hold it.
        search(a, "雅阁");
        assertTrue(adapter(a) instanceof UsedCarListAdapter);
        List<UsedCarListItemModel> found = adapter(a).getList();
        // The expected count is taken from the server store. It counts only titles that hold the
        // keyword and have status SELLING, so sold cars must not show.
        int expected = 0;
        for (JsonObject car : UsedCarTestData.cars()) {
            if (car.get("title").getAsString().contains("雅阁")
                    && car.get("status").getAsString().equals("SELLING")) {
                expected++;
            }
        }
        // Without this check, a keyword matching nothing would pass as a count of zero against
        // zero.
        assertTrue(expected > 0);
        assertEquals(expected, found.size());
        for (UsedCarListItemModel car : found) {
            assertTrue(car.getName(), car.getName().contains("雅阁"));
        }
        assertEquals(View.VISIBLE, list.getVisibility());

        // It is kept and offered the next time the screen opens.
        assertEquals("雅阁", SearchHistoryTB.instance(a).getSearchHistory().get(0));
        // The first screen is closed here because open() replaces the controller, and tearDown
        // would never destroy this one.
        controller.pause().stop().destroy();
        SearchActivity again = open();
        AutoCompleteTextView editor = (AutoCompleteTextView) again.findViewById(
                R.id.search_page_activity_layout_editor);
        // On reopening, the saved keyword comes back as the first suggestion in the editor's
        // adapter.
        assertEquals("雅阁", editor.getAdapter().getItem(0));
    }

    @Test
    public void emptyKeywordOnlyHintsAndNothingFoundSaysSo() {
        SearchActivity a = open();
        // An empty keyword only shows the hint toast. It stores no history and leaves the hot
        // adapter in place.
        search(a, "");
        assertEquals(a.getString(R.string.search_hint), ShadowToast.getTextOfLatestToast());
        assertTrue(SearchHistoryTB.instance(a).getSearchHistory().isEmpty());
        assertTrue(adapter(a) instanceof HotSearchAdapter);

        // A keyword that matches no car hides the list and puts the no-results text in the wait
        // view.
        search(a, "拖拉机");
        assertEquals(View.GONE, a.findViewById(R.id.pull_to_refresh_listview).getVisibility());
        assertEquals(a.getString(R.string.no_results),
                ((TextView) a.findViewById(R.id.wait_view_layout_textview)).getText().toString());
    }
}
