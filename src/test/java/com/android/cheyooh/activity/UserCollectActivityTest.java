/*
 * Covers the collection screen's two tabs: favourite news and collected used cars, both seeded
 * straight into their local tables before the screen is built. One list serves both tabs and
 * reloads when the RadioGroup tab changes. A tap opens the browser or the used car detail screen.
 * A long press shows a dialog whose first button removes the item and whose second keeps it. When
 * a tab becomes empty, the no-data text shows that tab's message.
 */
package com.android.cheyooh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.cheyooh.Models.NewsFavoriteModel;
import com.android.cheyooh.Models.UsedCarListItemModel;
import com.android.cheyooh.activity.usedcar.DetailActivity;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.database.CollectUsedCarTable;
import com.android.cheyooh.database.NewsFavoriteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserCollectActivityTest {
    /**
     * The Robolectric application, used as the context for both tables.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static String firstTitle(ListView list) {
        // Builds row 0 straight from the adapter to read its title, which relies on both tabs'
        // rows using the same title view id.
        View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(R.id.information_item_title_tv)).getText().toString();
    }

    @Test
    public void favouriteNewsAndCollectedCarsAreListedOpenedAndRemoved() {
        // News favourites are stored per uid, so a logged-in user is needed for the row to be
        // listed and later found by find(uid).
        String uid = NewsTests.login(app);
        String url = "http://localhost:8360/information_page?id=101&page=0";
        NewsFavoriteDatabase.instance(app).add(new NewsFavoriteModel(null, url, "北京明起调整部分路段限行时间", null, null, uid));
        CollectUsedCarTable.instance(app).insert(new UsedCarListItemModel("c7", "大众朗逸 2012款", "5万公里",
                "2012-05", "7.8万", "90%", null));

        UserCollectActivity a = Robolectric.buildActivity(UserCollectActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.user_collect_listview);
        // The first tab lists only news, so the count is 1 even though a car is also collected.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("北京明起调整部分路段限行时间", firstTitle(list));
        // The view comes from the adapter because the list itself has not laid out any child rows.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(url, page.getStringExtra(BrowserActivity.KEY_URL));

        RadioGroup tabs = (RadioGroup) a.findViewById(R.id.title_bar_radio);
        // The second radio button switches the same list to collected cars.
        tabs.getChildAt(1).performClick();
        assertEquals("大众朗逸 2012款", firstTitle(list));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent car = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), car.getComponent().getClassName());
        assertEquals("c7", car.getStringExtra(DetailActivity.KEY));

        // Calls the long-press listener directly for position 0; the view argument is not needed
        // here.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // The first dialog button deletes the car from the table and leaves the tab empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_button1).performClick();
        assertTrue(CollectUsedCarTable.instance(app).findAll().isEmpty());
        TextView nodata = (TextView) a.findViewById(R.id.user_collect_nodata_tv);
        assertEquals(View.VISIBLE, nodata.getVisibility());
        assertEquals(a.getString(R.string.usedcar_no_collect_car), nodata.getText().toString());

        // Back on the news tab, the same long press and first button remove the favourite, and the
        // no-data text switches to the news message.
        tabs.getChildAt(0).performClick();
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_button1).performClick();
        assertEquals(0, NewsFavoriteDatabase.instance(app).find(uid).size());
        assertEquals(a.getString(R.string.no_favorite), nodata.getText().toString());
    }

    @Test
    public void cancellingTheDialogKeepsTheCollection() {
        CollectUsedCarTable.instance(app).insert(new UsedCarListItemModel("c8", "本田飞度", "3万公里",
                "2013-01", "5.5万", "95%", null));
        UserCollectActivity a = Robolectric.buildActivity(UserCollectActivity.class).setup().get();
        // Finds the car tab by view id 1 inside the radio group.
        a.findViewById(R.id.title_bar_radio).findViewById(1).performClick();
        ListView list = (ListView) a.findViewById(R.id.user_collect_listview);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // The second button dismisses without deleting, so both the table and the list still hold
        // the car.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_button2).performClick();
        assertEquals(1, CollectUsedCarTable.instance(app).findAll().size());
        assertEquals(1, list.getAdapter().getCount());
    }
}
