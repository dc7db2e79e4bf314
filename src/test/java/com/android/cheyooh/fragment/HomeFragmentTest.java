/*
 * Exercises HomePageActivity's home page against the test server: the banner pager with weather,
 * oil and ads, the user's car list, adding and deleting a car, and the activity banners. open()
 * stores a city choice and one car before the activity exists, starts the server and builds the
 * activity. It then sends a connectivity-change broadcast before waiting for tasks, so work the
 * page starts in response has also finished. The expected weather and oil are fetched by running
 * WeatherOilNetEngine against the same server, not written out.
 */
package com.android.cheyooh.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.cheyooh.Models.NewOil;
import com.android.cheyooh.Models.UserCarInfo;
import com.android.cheyooh.Models.WeatherOfDay;
import com.android.cheyooh.TestServer;
import com.android.cheyooh.activity.ActivitiesActivity;
import com.android.cheyooh.activity.AddCarActivity;
import com.android.cheyooh.activity.HomePageActivity;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.database.UserCarDatabase;
import com.android.cheyooh.network.engine.WeatherOilNetEngine;
import com.android.cheyooh.network.resultdata.WeatherOilResultData;
import com.android.cheyooh.util.CityDAO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Set by open(). tearDown uses it without a null check, so every test must call open().
     */
    private ActivityController<HomePageActivity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** The home page of a user who chose 北京 and has one car, with the network up. */
    private HomePageActivity open() {
        Context c = RuntimeEnvironment.getApplication();
        // The city code given here is also the code the weather and oil engine is queried with
        // later in the test.
        CityDAO.setCityInfo(c, "北京", "110100");
        UserCarInfo car = new UserCarInfo();
        car.setLpn("京A88888");
        car.setVao("北京");
        car.setVin("2014001");
        // The car is saved before the activity is built, so the list starts with exactly this one
        // car row.
        car.saveToDb(c);
        TestServer.start();
        controller = Robolectric.buildActivity(HomePageActivity.class).setup();
        c.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestServer.waitForTasks();
        return controller.get();
    }

    private static ListView list(HomePageActivity a) {
        return (ListView) a.findViewById(R.id.home_fragment_listview);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void bannersWeatherOilAndTheCarShow() {
        HomePageActivity a = open();
        WeatherOilNetEngine engine = new WeatherOilNetEngine("110100");
        // execute() must report success here. Its result data then serves as the expected weather
        // and oil for the checks below.
        assertTrue(engine.execute(a));
        WeatherOilResultData expected = (WeatherOilResultData) engine.getResultData();

        // The weather and oil pages, then the ads running in 北京 today.
        ViewPager pager = (ViewPager) a.findViewById(R.id.home_banner_viewpager);
        // The five pages are the weather page, the oil page and then the ads, so three ads are
        // expected for this city today.
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(text(a.getWindow().getDecorView(), R.id.weather_banner_city), "北京");
        WeatherOfDay today = expected.getWeatherDatas().get(0);
        // The temperature reads low/high followed by the degree-Celsius sign.
        assertEquals(today.getTemperatureLow() + "/" + today.getTemperatureHight() + "\u2103",
                text(a.getWindow().getDecorView(), R.id.weather_banner_temp));
        // The oil page shows gasoline grades first and diesel (0#) last.
        String grade92 = null;
        // If the data holds several "92#" entries, the last one's price is kept.
        for (NewOil oil : expected.getOilDatas()) {
            if (oil.getName().equals("92#")) {
                grade92 = oil.getPrice();
            }
        }
        View decor = a.getWindow().getDecorView();
        assertEquals("92#", text(decor, R.id.oil_o1_name));
        assertEquals(grade92, text(decor, R.id.oil_o1_price));
        // The fourth oil slot holds diesel.
        assertEquals("0#", text(decor, R.id.oil_o4_name));

        ListView list = list(a);
        // The first row after the headers is the saved car. Its plate shows with a dot inserted
        // after "京A".
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("京A•88888", text(row, R.id.car_man_item_lpn));
        // The add-car view is hidden while at least one car exists.
        assertEquals(View.GONE, a.findViewById(R.id.home_fragment_add_view).getVisibility());
    }

    @Test
    public void addCarOpensAddCar() {
        HomePageActivity a = open();
        a.findViewById(R.id.home_fragment_add_car_button).performClick();
        assertEquals(AddCarActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deletingTheCarRemovesIt() {
        HomePageActivity a = open();
        ListView list = list(a);
        int pos = list.getHeaderViewsCount();
        // Long-pressing the car row opens a dialog, and its first button confirms the delete.
        list.getOnItemLongClickListener().onItemLongClick(list, null, pos, pos);
        shadowOf(ShadowDialog.getLatestDialog()).clickOn(R.id.text_dialog_button1);

        assertTrue(UserCarDatabase.instance(a).findAllCar().isEmpty());
        assertEquals(a.getString(R.string.delete_car_success), ShadowToast.getTextOfLatestToast());
        // Once the list is empty, the add-car view shows again.
        assertEquals(View.VISIBLE, a.findViewById(R.id.home_fragment_add_view).getVisibility());
    }

    @Test
    public void activityBannersOpenTheirPages() {
        HomePageActivity a = open();
        a.findViewById(R.id.layout_left_banner).performClick();
        Intent left = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivitiesActivity.class.getName(), left.getComponent().getClassName());
        // The left banner passes its page address to ActivitiesActivity in the "url" extra.
        assertEquals("http://localhost:8360/activity_page?id=1", left.getStringExtra("url"));
        assertEquals("夏日安全驾驶有奖问答", text(a.getWindow().getDecorView(), R.id.tv_left_text));

        // The bottom banner shows once its picture is in; closing hides it.
        View bottom = a.findViewById(R.id.layout_bottom_banner);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        bottom.performClick();
        assertEquals("http://localhost:8360/activity_page?id=2",
                shadowOf(a).getNextStartedActivity().getStringExtra("url"));
        a.findViewById(R.id.clear).performClick();
        // Checking for "not VISIBLE" accepts either GONE or INVISIBLE after closing.
        assertFalse(bottom.getVisibility() == View.VISIBLE);

        // With both banners above the cars, tapping the top banner's row opens no car.
        ListView list = list(a);
        // Both banners sit in the list as headers, so position 0 is a banner row, and tapping it
        // starts no activity.
        assertEquals(2, list.getHeaderViewsCount());
        list.performItemClick(null, 0, 0);
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
