/*
 * Tests the car brand chooser as a host activity launches it. startCarChoose starts it from a
 * plain host activity, and the captured intent builds the chooser. getCarChooseResult decodes the
 * result code and intent the chooser sets into a three-element array. In single-level mode the
 * first pick returns, while multi-level mode lists a brand's series first. The After method
 * registers CityCommands again after each test, because one test swaps the car_brand handler for
 * one that fails.
 */
package com.android.cheyooh.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.cheyooh.Models.CarBrandInfoData;
import com.android.cheyooh.TestServer;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.server.StubServer;
import com.android.cheyooh.server.parts.CityCommands;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class CarBrandChooseActivityTest {
    private StubServer mServer;

    @Before
    public void setUp() {
        mServer = TestServer.start();
        AccidentTests.clearAppFolder();
    }

    @After
    public void restoreServer() {
        // This runs after every test, so a handler swapped by one test does not carry into the
        // next.
        new CityCommands().register(mServer);
    }

    /** Opens the chooser as RescuePhoneActivity does, at the given level. */
    private CarBrandChooseActivity open(Activity host, int level) {
        // The chooser is built from the intent the host actually started, so the level extra set
        // by startCarChoose reaches it.
        CarBrandChooseActivity.startCarChoose(host, level);
        Intent intent = shadowOf(host).getNextStartedActivity();
        CarBrandChooseActivity a = Robolectric.buildActivity(CarBrandChooseActivity.class, intent).setup().get();
        // Brand loading runs as a task and must be drained before the list is read.
        TestServer.waitForTasks();
        return a;
    }

    /**
     * Clicks the first row whose CarBrandInfoData name equals name, drains the resulting task and
     * returns. Each item is cast to CarBrandInfoData, and a name with no row fails the test with
     * the name in the message.
     */
    private static void pick(Activity a, String name) {
        ListView list = (ListView) a.findViewById(R.id.car_brand_choose_listview);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((CarBrandInfoData) adapter.getItem(i)).getName().equals(name)) {
                list.performItemClick(null, i, i);
                TestServer.waitForTasks();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void brandsLoadAndPickingOneReturnsIt() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CarBrandChooseActivity a = open(host, CarBrandChooseActivity.VIEW_SINGLE_LEVEL);
        ListView list = (ListView) a.findViewById(R.id.car_brand_choose_listview);
        assertEquals(View.VISIBLE, list.getVisibility());
        View first = list.getAdapter().getView(0, null, list);
        // The first row carries the letter header A.
        assertEquals("A", ((TextView) first.findViewById(R.id.car_header_text)).getText().toString());

        pick(a, "宝马");

        String[] result = CarBrandChooseActivity.getCarChooseResult(CarBrandChooseActivity.REQUEST_CODE,
                shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        // The expected decoded result is the brand name, a null second element and 3.
        assertArrayEquals(new String[] {"宝马", null, "3"}, result);
    }

    @Test
    public void aBrandOpensItsSeriesAndASeriesEndsTheChoice() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CarBrandChooseActivity a = open(host, CarBrandChooseActivity.VIEW_MULTI_LEVEL);
        pick(a, "本田");
        ListView list = (ListView) a.findViewById(R.id.car_brand_choose_listview);
        // At the series level, the first row is the chosen brand itself.
        assertEquals("本田", ((CarBrandInfoData) list.getAdapter().getItem(0)).getName());

        // 思域 has no models in the seed data: picking it ends the choice.
        pick(a, "思域");
        String[] result = CarBrandChooseActivity.getCarChooseResult(CarBrandChooseActivity.REQUEST_CODE,
                shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        // The multi-level result joins brand and series with ##, and the third element here is
        // 202.
        assertEquals("本田##思域", result[0]);
        assertEquals("202", result[2]);
    }

    @Test
    public void aRotationKeepsTheChosenBrand() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CarBrandChooseActivity.startCarChoose(host, CarBrandChooseActivity.VIEW_MULTI_LEVEL);
        ActivityController<CarBrandChooseActivity> c = Robolectric.buildActivity(
                CarBrandChooseActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        TestServer.waitForTasks();
        pick(c.get(), "本田");
        // recreate builds a new activity instance, which c.get returns, so the picked brand must
        // survive it for the series pick to work.
        c.recreate();
        TestServer.waitForTasks();

        CarBrandChooseActivity a = c.get();
        pick(a, "思域");
        String[] result = CarBrandChooseActivity.getCarChooseResult(CarBrandChooseActivity.REQUEST_CODE,
                shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        assertEquals("本田##思域", result[0]);
    }

    @Test
    public void aFailedLoadShowsTheTipAndRetryLoadsAgain() {
        // Every car_brand request now fails with code 9 and a message, which the chooser must show
        // as a toast.
        mServer.on("car_brand", req -> {
            throw new StubServer.Fail(9, "品牌服务暂停");
        });
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CarBrandChooseActivity a = open(host, CarBrandChooseActivity.VIEW_SINGLE_LEVEL);
        assertEquals("品牌服务暂停", ShadowToast.getTextOfLatestToast());
        View retry = a.findViewById(R.id.wait_view_layout_button);
        assertEquals(View.VISIBLE, retry.getVisibility());

        // The normal handlers are registered again before retry is clicked, so the reload succeeds
        // and the list becomes visible.
        new CityCommands().register(mServer);
        retry.performClick();
        TestServer.waitForTasks();
        assertEquals(View.VISIBLE, a.findViewById(R.id.car_brand_choose_listview).getVisibility());
    }
}
