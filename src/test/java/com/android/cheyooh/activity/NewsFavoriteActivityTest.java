package com.android.cheyooh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.cheyooh.TestServer;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.database.NewsFavoriteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsFavoriteActivityTest {
    /**
     * Both screens are held so tearDown can destroy each one.
     */
    private ActivityController<BrowserActivity> browser;
    private ActivityController<NewsFavoriteActivity> controller;

    @After
    public void tearDown() {
        if (browser != null) {
            browser.pause().stop().destroy();
        }
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private BrowserActivity openBrowser(Intent it) {
        // Only one browser lives at a time; the earlier one is destroyed before the next is built.
        if (browser != null) {
            browser.pause().stop().destroy();
        }
        browser = Robolectric.buildActivity(BrowserActivity.class, it).setup();
        return browser.get();
    }

    @Test
    public void aPageFavouritedInTheBrowserIsListedAndRemoved() {
        TestServer.start();
        String uid = NewsTests.login(RuntimeEnvironment.getApplication());
        // Favourites are kept by url and uid, so the same url is checked after the star is pressed
        // again.
        String url = "http://localhost:8360/information_page?id=106&page=0";
        Intent it = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
                .putExtra(BrowserActivity.KEY_URL, url).putExtra(BrowserActivity.KEY_TITLE, "长途自驾前的车辆检查清单");
        BrowserActivity b = openBrowser(it);
        b.findViewById(R.id.browser_favorite_button).performClick();
        assertEquals(b.getString(R.string.collect_success), ShadowToast.getTextOfLatestToast());
        assertTrue(NewsFavoriteDatabase.instance(b).isFavorite(url, uid));

        // The favourites screen is built after the star is set, so its first load already holds
        // the entry.
        controller = Robolectric.buildActivity(NewsFavoriteActivity.class).setup();
        NewsFavoriteActivity a = controller.get();
        ListView list = (ListView) a.findViewById(R.id.news_favorite_layout_listview);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        // The row is built through the adapter directly and uses the maintenance-knowledge item's
        // name view.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("长途自驾前的车辆检查清单",
                ((TextView) row.findViewById(R.id.maintenance_knowledge_item_layout_name)).getText().toString());

        // The row opens the page again, where the star takes it out.
        list.performItemClick(row, 0, 0);
        Intent again = shadowOf(a).getNextStartedActivity();
        assertEquals(url, again.getStringExtra(BrowserActivity.KEY_URL));
        b = openBrowser(again);
        b.findViewById(R.id.browser_favorite_button).performClick();
        assertEquals(b.getString(R.string.cancel_collect_success), ShadowToast.getTextOfLatestToast());
        assertFalse(NewsFavoriteDatabase.instance(b).isFavorite(url, uid));

        // Pausing and resuming is expected to reload the list, so the removal made in the browser
        // shows as the empty state.
        controller.pause().resume();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.news_favorite_nodata_tv).getVisibility());
    }
}
