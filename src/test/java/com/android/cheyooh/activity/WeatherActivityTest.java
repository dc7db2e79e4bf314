/*
 * Tests the weather screen against the stub server. Before each test the server is started, the
 * application context kept and AccidentTests.clearAppFolder called. saveCity writes the current
 * city name and code into the "home_setting" preferences, which the screen reads when it opens.
 * open builds the activity and waits for server tasks. serverDays asks the server for the same
 * days through WeatherNetEngine, so the expected values come from the server rather than fixed
 * text. Two tests replace the "weather" handler with one that fails; restoreServer registers
 * CityCommands again after every test, putting the normal handlers back.
 */
package com.android.cheyooh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.cheyooh.Models.WeatherOfDay;
import com.android.cheyooh.TestServer;
import com.android.cheyooh.activity.usedcar.CityChooseActivity;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.network.engine.WeatherNetEngine;
import com.android.cheyooh.network.resultdata.WeatherResultData;
import com.android.cheyooh.server.StubServer;
import com.android.cheyooh.server.parts.CityCommands;
import com.android.cheyooh.util.CalendarUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class WeatherActivityTest {
    /**
     * The same server instance is kept, so handlers replaced inside a test can be restored by
     * restoreServer.
     */
    private StubServer mServer;
    private Context mContext;

    @Before
    public void setUp() {
        mServer = TestServer.start();
        mContext = RuntimeEnvironment.getApplication();
        // Each test starts with the app folder cleared, so files left by one test can't change
        // another's outcome.
        AccidentTests.clearAppFolder();
    }

    @After
    public void restoreServer() {
        new CityCommands().register(mServer);
    }

    private void saveCity(String name, String code) {
        SharedPreferences sp = mContext.getSharedPreferences("home_setting", Context.MODE_PRIVATE);
        // commit writes synchronously, so the preferences hold the city before the activity reads
        // them in open.
        sp.edit().putString("currentCity", name).putString("currentCityCode", code).commit();
    }

    private WeatherActivity open() {
        WeatherActivity a = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        TestServer.waitForTasks();
        return a;
    }

    /** The server's days for the city, asked outside the screen. */
    private WeatherOfDay[] serverDays(String code) {
        WeatherNetEngine engine = new WeatherNetEngine(code);
        // Asserting success here makes a failed fetch show up at once, instead of as a confusing
        // mismatch further on.
        assertTrue(engine.execute(mContext));
        // Index 0 is today, and the later indices are the following days that the screen's
        // numbered slots show.
        return ((WeatherResultData) engine.getResultData()).getWeatherDatas().toArray(new WeatherOfDay[0]);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int iconOf(Activity a, int id) {
        // The assertion compares resource ids: the drawable must have been created from the id it
        // is matched against.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheSavedCitysDaysWithIconsAndDates() {
        saveCity("北京", "110100");
        WeatherActivity a = open();
        WeatherOfDay[] days = serverDays("110100");

        assertEquals(View.VISIBLE, a.findViewById(R.id.weather_oil_content).getVisibility());
        assertEquals(days[0].getDescribe(), text(a, R.id.weather_desc));
        // The temperature reads low, slash, high, then ℃; a low of 3 and a high of 10 give
        // "3/10℃".
        assertEquals(days[0].getTemperatureLow() + "/" + days[0].getTemperatureHight() + "℃",
                text(a, R.id.weather_temp));
        assertEquals(days[0].getWashCar(), text(a, R.id.weather_washtip));
        // The icon is looked up by name from the day's picture id, so picId 7 must map to
        // weather_icon_large_7; index 3 below uses the small set.
        assertEquals(mContext.getResources().getIdentifier("weather_icon_large_" + days[0].getPicId(),
                "drawable", mContext.getPackageName()), iconOf(a, R.id.weather_icon));
        assertEquals(mContext.getResources().getIdentifier("weather_icon_small_" + days[3].getPicId(),
                "drawable", mContext.getPackageName()), iconOf(a, R.id.weather_icon_3));
        assertEquals(days[2].getDescribe(), text(a, R.id.weather_desc_2));

        Calendar c = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so 1 is added to give the month number passed to
        // CalendarUtil.
        CalendarUtil tomorrow = new CalendarUtil(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
                c.get(Calendar.DAY_OF_MONTH));
        // Tomorrow is slot 1, whose weekday label is "星期" followed by the Chinese day name.
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals("星期" + tomorrow.getChineseWeek(), text(a, R.id.weather_week_day_1));
        // Beijing restricts plate numbers on weekdays only.
        View restrict = a.findViewById(R.id.weather_restrict_layout_1);
        // The expectation is derived from the server's restrict text, so the check holds on
        // whatever weekday the test runs.
        assertEquals(days[1].getRestrict().isEmpty() ? View.GONE : View.VISIBLE, restrict.getVisibility());
    }

    @Test
    public void changingTheCityReloadsItsWeather() {
        saveCity("北京", "110100");
        WeatherActivity a = open();
        ViewGroup actions = (ViewGroup) a.findViewById(R.id.title_bar_actions);
        // The first title bar action opens the city chooser.
        actions.getChildAt(0).performClick();
        Intent choose = shadowOf(a).getNextStartedActivity();
        assertEquals(CityChooseActivity.class.getName(), choose.getComponent().getClassName());

        Intent picked = new Intent().putExtra("cityName", "广州").putExtra("cityId", "440100");
        // Delivers the chosen city to the screen as an activity result, as the chooser would when
        // it returns.
        shadowOf(a).receiveResult(choose, Activity.RESULT_OK, picked);
        TestServer.waitForTasks();

        assertEquals("广州天气", text(a, R.id.title_bar_text));
        assertEquals(serverDays("440100")[0].getDescribe(), text(a, R.id.weather_desc));
        // The new city code is also saved, so the next open starts with 广州.
        assertEquals("440100", mContext.getSharedPreferences("home_setting", Context.MODE_PRIVATE)
                .getString("currentCityCode", ""));
        // After a city change, leaving by back reports RESULT_OK to the caller.
        a.onBackClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void secondOpenOnTheSameDayComesFromTheDayCache() {
        saveCity("上海", "310100");
        String desc = text(open(), R.id.weather_desc);
        // Every weather request from here on fails with code 9.
        mServer.on("weather", req -> {
            throw new StubServer.Fail(9, "服务暂停");
        });

        WeatherActivity again = open();
        assertEquals(View.VISIBLE, again.findViewById(R.id.weather_oil_content).getVisibility());
        // The text matches the first open although the server now fails, so it must come from the
        // same-day cache.
        assertEquals(desc, text(again, R.id.weather_desc));
    }

    @Test
    public void aFailedAnswerShowsRetryAndRetryReloads() {
        saveCity("北京", "110100");
        // The handler fails before the screen opens, so the very first load sees the error.
        mServer.on("weather", req -> {
            throw new StubServer.Fail(9, "服务暂停");
        });
        WeatherActivity a = open();
        assertEquals(View.VISIBLE, a.findViewById(R.id.weather_oil_error_layout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.weather_oil_content).getVisibility());

        // Normal handlers are put back before the retry, so the reload can succeed.
        new CityCommands().register(mServer);
        // Tapping the error layout itself starts the reload.
        a.findViewById(R.id.weather_oil_error_layout).performClick();
        TestServer.waitForTasks();
        assertEquals(View.VISIBLE, a.findViewById(R.id.weather_oil_content).getVisibility());
    }
}
