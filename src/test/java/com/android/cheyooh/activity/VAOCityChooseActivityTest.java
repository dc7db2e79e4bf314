/*
 * Tests the city picker for vehicle registration areas. Text typed into its search field filters
 * the list, and tapping a row returns RESULT_OK with the chosen city's CityRule. Each test idles
 * the main looper after typing, so the posted filter result reaches the list adapter before the
 * counts are read.
 */
package com.android.cheyooh.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.android.cheyooh.Models.CityRule;
import com.android.cheyooh.beijing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VAOCityChooseActivityTest {

    @Test
    public void searchingByPinyinInitialsAndTappingReturnsTheCitysRule() {
        VAOCityChooseActivity a = Robolectric.buildActivity(VAOCityChooseActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.vao_city_choose_listview);

        ((EditText) a.findViewById(R.id.vao_city_choose_search_edit)).setText("sz");
        // The filter result is posted to the main looper; without idling, the adapter would still
        // hold the unfiltered list.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getCount());
        // The pinyin initials "sz" match exactly one open city, 深圳.
        assertEquals("深圳", list.getAdapter().getItem(0));

        shadowOf(list).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The result intent carries the CityRule as a serializable extra under "city"; 深圳's short
        // name is 粤.
        CityRule rule = (CityRule) shadowOf(a).getResultIntent().getSerializableExtra("city");
        assertEquals("粤", rule.getShort_name());
    }

    @Test
    public void citiesNotYetOpenAreNotListed() {
        VAOCityChooseActivity a = Robolectric.buildActivity(VAOCityChooseActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.vao_city_choose_search_edit)).setText("lasa");
        shadowOf(Looper.getMainLooper()).idle();

        // "lasa" matches no listed row, so the adapter is empty.
        assertEquals(0, ((ListView) a.findViewById(R.id.vao_city_choose_listview)).getAdapter().getCount());
    }
}
