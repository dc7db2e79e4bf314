/*
 * Covers the splash screen's three paths. With no stored city, it finishes and starts the city
 * chooser, and the chosen city reaches the home page, which stores it and registers the device.
 * With a stored city, it goes straight to the home page and schedules the remind alarm. A back
 * press during the splash finishes it without starting anything. splash waits out the delay in
 * real time and then drains the main looper so the delayed start runs.
 */
package com.android.cheyooh.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.cheyooh.TestServer;
import com.android.cheyooh.activity.usedcar.CityChooseActivity;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.server.StubServer;
import com.android.cheyooh.server.parts.UserCentreCommands;
import com.android.cheyooh.service.RemindService;
import com.android.cheyooh.util.CityDAO;
import com.android.cheyooh.util.RemindUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    /** Shows the splash and lets its two seconds pass. */
    private static LoadingActivity splash(boolean pressBack) throws InterruptedException {
        LoadingActivity a = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        if (pressBack) {
            // A down event and an up event together make a full back press.
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        // Sleeps in real time, 300 ms past the two seconds, after which idling the main looper
        // runs whatever work has come due.
        Thread.sleep(2300);
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Finds the position of the row whose text equals name, whether the row is itself a TextView
     * or holds one with id city_name; returns -1 when no row matches.
     */
    private static int indexOf(ListAdapter adapter, String name) {
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, null);
            View tv = row instanceof TextView ? row : row.findViewById(R.id.city_name);
            if (tv != null && ((TextView) tv).getText().toString().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void firstLaunchChoosesACityThatTheHomePageStores() throws Exception {
        StubServer server = TestServer.start();
        LoadingActivity a = splash(false);
        assertTrue(a.isFinishing());
        Intent choose = shadowOf(a).getNextStartedActivity();
        assertEquals(CityChooseActivity.class.getName(), choose.getComponent().getClassName());
        TestServer.waitForTasks();
        // A first start reports the channel.
        List<Map<String, String>> stats = server.store("statistics", null);
        // Only the newest statistics record is checked for the channel key.
        assertTrue(stats.get(stats.size() - 1).containsKey("channel"));

        CityChooseActivity chooser = Robolectric.buildActivity(CityChooseActivity.class, choose).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) chooser.findViewById(R.id.city_choose_listview);
        int shanghai = indexOf(list.getAdapter(), "上海");
        // Clicks 上海 at the position found in the adapter rather than at a fixed index.
        list.performItemClick(null, shanghai, shanghai);
        Intent home = shadowOf(chooser).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());

        // Wraps the existing push_user_tag handler so each request is recorded and still answered
        // by it; finally puts the original back so later tests see the plain handler.
        StubServer.Handler register = server.handler("push_user_tag");
        List<StubServer.Request> registered = new ArrayList<StubServer.Request>();
        server.on("push_user_tag", req -> {
            registered.add(req);
            return register.handle(req);
        });
        try {
            Robolectric.buildActivity(HomePageActivity.class, home).setup();
            TestServer.waitForTasks();
        } finally {
            server.on("push_user_tag", register);
        }
        // The home page has stored the chosen city's name and code.
        assertArrayEquals(new String[] {"上海", "310100"}, CityDAO.getCityInfo(RuntimeEnvironment.getApplication()));
        // The home page registers the device with the server, with no city read before it stored
        // the chosen one (the city goes to the push service as its tag).
        assertEquals(1, UserCentreCommands.devices(server).size());
        assertEquals(1, registered.size());
        assertTrue(registered.get(0).params.containsKey("device"));
        assertFalse(registered.get(0).params.containsKey("city"));
    }

    @Test
    public void laterLaunchGoesStraightHome() throws Exception {
        // A stored city makes this a later launch, so no chooser is shown.
        CityDAO.setCityInfo(RuntimeEnvironment.getApplication(), "北京", "110100");
        LoadingActivity a = splash(false);
        assertEquals(HomePageActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        // Each start records the entry and schedules the long-absence reminder.
        assertTrue(RemindUtil.getLastEnterTime(a) > 0);
        AlarmManager alarms = (AlarmManager) a.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(RemindService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // 60 * 60 * 1000 ms is 3,600,000 ms, so the reminder alarm repeats hourly.
        assertEquals(60 * 60 * 1000L, alarm.getIntervalMs());
    }

    @Test
    public void backDuringTheSplashStopsIt() throws Exception {
        LoadingActivity a = splash(true);
        assertTrue(a.isFinishing());
        // Nothing was started, so getNextStartedActivity returns null.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
