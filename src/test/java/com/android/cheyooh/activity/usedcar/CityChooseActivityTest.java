/*
 * Tests the city chooser that screens open through CityChooseActivity's static startCityChoose
 * helpers. open runs the given start call against a bare host Activity and takes the intent that
 * call started. It builds the chooser from that intent and idles the main looper so locating and
 * list filling finish. The reported position comes from the "amap.location" system property, which
 * is cleared after every test. The cases cover the sectioned list with its located city, hot
 * cities and pinned letter headers; pinyin search that starts a target screen; a list pick
 * returned as a result; and a failed location with its retry.
 */
package com.android.cheyooh.activity.usedcar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.cheyooh.activity.WeatherActivity;
import com.android.cheyooh.adapter.CityListAdapter;
import com.android.cheyooh.adapter.CitySearchWordsAdapter;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.view.PinnedHeaderListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CityChooseActivityTest {
    /**
     * The start lambdas read this field, so open assigns it before running them.
     */
    private Activity mHost;

    @After
    public void clearPosition() {
        // Clearing the property means the next test sees the default position again.
        System.clearProperty("amap.location");
    }

    /** Starts the chooser the way the given call from the host screen does. */
    private CityChooseActivity open(Runnable start) {
        mHost = Robolectric.buildActivity(Activity.class).setup().get();
        start.run();
        // The host never starts anything itself; this is the intent that startCityChoose asked it
        // to launch.
        Intent intent = shadowOf(mHost).getNextStartedActivity();
        CityChooseActivity a = Robolectric.buildActivity(CityChooseActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Each row is rendered to find its text: header rows are bare TextViews, while city rows hold
     * a city_name view. Returns -1 when no row has the name.
     */
    private static int indexOf(ListAdapter adapter, String name) {
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, null);
            TextView tv = (TextView) (row instanceof TextView ? row : row.findViewById(R.id.city_name));
            if (tv.getText().toString().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private static String text(View row, int id) {
        return ((TextView) (row instanceof TextView ? row : row.findViewById(id))).getText().toString();
    }

    @Test
    public void sectionedListWithLocatedCityAndPinnedLetterHeaders() {
        // The four-argument form names WeatherActivity, so a pick later starts that screen.
        CityChooseActivity a = open(() -> CityChooseActivity.startCityChoose(mHost, "", 0, WeatherActivity.class));
        PinnedHeaderListView list = (PinnedHeaderListView) a.findViewById(R.id.city_choose_listview);
        CityListAdapter adapter = (CityListAdapter) list.getAdapter();

        // Row 0 is the location header and row 1 the located city; row 2 heads the hot cities,
        // which run on until 成都 at row 12.
        assertEquals("定位城市", text(adapter.getView(0, null, list), R.id.header_text));
        // The stand-in device stands in 北京市, which the list names 北京.
        assertEquals("北京", text(adapter.getView(1, null, list), R.id.city_name));
        assertEquals("热门城市", text(adapter.getView(2, null, list), R.id.header_text));
        assertEquals("成都", text(adapter.getView(12, null, list), R.id.city_name));
        // Header rows are disabled, so tapping one selects nothing.
        assertFalse(adapter.isEnabled(2));

        int shenyang = indexOf(adapter, "沈阳");
        // 沈阳 appears after row 12, so it was found in its letter section rather than among the hot
        // cities.
        assertTrue(shenyang > 12);
        View header = a.getLayoutInflater().inflate(R.layout.city_list_section, list, false);
        // Configuring the pinned header for 沈阳's row, fully opaque, labels it with that row's
        // section letter, S.
        adapter.configurePinnedHeader(header, shenyang, 255);
        assertEquals("S", text(header, R.id.header_text));
        // The row before a section's header pushes the pinned header up.
        int w = indexOf(adapter, "W");
        assertEquals(2, adapter.getPinnedHeaderState(w - 1));
    }

    @Test
    public void searchNarrowsAndPickingStartsTheTarget() throws Exception {
        CityChooseActivity a = open(() -> CityChooseActivity.startCityChoose(mHost, "", 0, WeatherActivity.class));
        AutoCompleteTextView search = (AutoCompleteTextView) a.findViewById(R.id.city_choose_search_edit);
        CitySearchWordsAdapter words = (CitySearchWordsAdapter) search.getAdapter();

        search.setText("sh");
        // Filtering finishes off the main thread, so this polls for up to 100 rounds of 20 ms
        // until seven or fewer matches remain.
        for (int i = 0; i < 100 && words.getCount() > 7; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Names whose pinyin starts with "sh" (上海 深圳 沈阳 石家庄) or has a word that does (唐山
        // 佛山 长沙); 上海 and 深圳 are in the hot cities and in their letter's section, yet show once.
        assertEquals(7, words.getCount());
        // Finds 深圳's position among the filtered matches; get throws if 深圳 is not one of them.
        int shenzhen = words.getObjects().indexOf(words.getObjects().stream()
                .filter(c -> c.getName().equals("深圳")).findFirst().get());
        // The click listener is called directly with the position; it does not use the view
        // arguments.
        search.getOnItemClickListener().onItemClick(null, null, shenzhen, shenzhen);

        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(WeatherActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("深圳", started.getStringExtra("cityName"));
        // The started intent carries the picked name and id, and the chooser finishes after
        // starting the target.
        assertEquals("95", started.getStringExtra("cityId"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void pickingFromTheListReturnsTheResult() {
        // The three-argument form returns a result instead of starting a screen, and puts the
        // current city "北京" into the search hint.
        CityChooseActivity a = open(() -> CityChooseActivity.startCityChoose(mHost, "北京", 2));
        PinnedHeaderListView list = (PinnedHeaderListView) a.findViewById(R.id.city_choose_listview);
        AutoCompleteTextView search = (AutoCompleteTextView) a.findViewById(R.id.city_choose_search_edit);
        assertEquals("当前城市：北京", search.getHint().toString());

        int guangzhou = indexOf(list.getAdapter(), "广州");
        list.performItemClick(null, guangzhou, guangzhou);

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // getCityChooseResult turns the result intent into a name and code pair.
        String[] city = CityChooseActivity.getCityChooseResult(CityChooseActivity.REQUEST_CODE,
                Activity.RESULT_OK, shadowOf(a).getResultIntent());
        assertEquals("广州", city[0]);
        assertEquals("440100", city[1]);
    }

    @Test
    public void failedLocationOffersToLocateAgain() {
        // "none" makes locating fail, so row 1 shows the failure text with a retry control.
        System.setProperty("amap.location", "none");
        CityChooseActivity a = open(() -> CityChooseActivity.startCityChoose(mHost, "", 2));
        PinnedHeaderListView list = (PinnedHeaderListView) a.findViewById(R.id.city_choose_listview);
        CityListAdapter adapter = (CityListAdapter) list.getAdapter();

        View row = adapter.getView(1, null, list);
        assertEquals("定位失败，请检查您的网络", text(row, R.id.city_name));
        View relocate = row.findViewById(R.id.city_func);
        assertEquals(View.VISIBLE, relocate.getVisibility());

        // Locating again: the row waits for the answer and ignores taps meanwhile.
        System.setProperty("amap.location", "sz02");
        // This retry is answered with the new 深圳 position set just above.
        relocate.performClick();
        assertEquals("正在定位城市...", text(adapter.getView(1, null, list), R.id.city_name));
        // A tap on row 1 while locating is ignored, so the chooser stays open.
        list.performItemClick(null, 1, 1);
        assertFalse(a.isFinishing());

        // Idling delivers the location answer, and row 1 then shows 深圳.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("深圳", text(adapter.getView(1, null, list), R.id.city_name));
        // A cancelled result with no data gives null.
        assertNull(CityChooseActivity.getCityChooseResult(CityChooseActivity.REQUEST_CODE,
                Activity.RESULT_CANCELED, null));
    }
}
