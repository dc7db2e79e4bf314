/*
 * Robolectric tests of RemindService driven by a fake clock. clock moves Robolectric's time to an
 * hour of a day counted from January 2030, and RemindUtil records the last entry and a successful
 * violation query. run builds the service with an intent and runs one start command. A reminder
 * appears when a query has succeeded and the run is 31 days after the entry at 21:00, but not
 * without a query, not 19 days after, and not at 9:00 on a later day. Tapping or removing the
 * reminder stores the current time as the last entry.
 */
package com.android.cheyooh.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.cheyooh.util.RemindUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.Calendar;

/** The service and RemindUtil are instrumented so that they read Robolectric's clock, which the tests set. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.android.cheyooh.service", "com.android.cheyooh.util"})
public class RemindServiceTest {
    private Application mApp;
    private NotificationManager mNm;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mNm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Moves the clock to that day of January 2030 (days past 31 go on into February) at that hour. */
    private static void clock(int day, int hour) {
        Calendar c = Calendar.getInstance();
        // clear zeroes every field first, so only year, month, day and hour set the instant, with
        // minutes, seconds and milliseconds at 0.
        c.clear();
        // Calendar is lenient by default, so day 32 rolls to February 1 and day 40 to February 9.
        c.set(2030, Calendar.JANUARY, day, hour, 0);
        // Advances by the gap from the current Robolectric time to the target; the tests only ever
        // move the clock forward.
        ShadowSystemClock.advanceBy(Duration.ofMillis(c.getTimeInMillis() - ShadowSystem.currentTimeMillis()));
    }

    private static void run(Intent intent) {
        Robolectric.buildService(RemindService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void anEveningRunThirtyDaysAfterTheLastEntryShowsTheReminderAndTappingOpensTheApp()
            throws Exception {
        clock(1, 10);
        // Stores the current shadowed time, day 1 at 10:00, as the last entry.
        RemindUtil.saveLastEnterTime(mApp);
        RemindUtil.setQueryWZSuccess(mApp);
        // Day 32 is February 1, 31 days after the entry, at 21:00.
        clock(32, 21);

        run(new Intent(mApp, RemindService.class));

        assertEquals(1, shadowOf(mNm).getAllNotifications().size());
        Notification n = shadowOf(mNm).getAllNotifications().get(0);
        // From Android 8 a notification is shown only on a channel that exists.
        assertNotNull(mNm.getNotificationChannel(n.getChannelId()));
        // The tap target is a broadcast with the service's LAUNCH_BROADCAST action, not a direct
        // activity start.
        assertEquals(RemindService.LAUNCH_BROADCAST, shadowOf(n.contentIntent).getSavedIntent().getAction());

        // Sending it and idling the main looper lets the broadcast be handled, which opens the
        // loading screen and records the entry.
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(mApp).getNextStartedActivity();
        assertEquals("com.android.cheyooh.activity.LoadingActivity", opened.getComponent().getClassName());
        // The stored entry time now equals the clock, day 32 at 21:00.
        assertEquals(ShadowSystem.currentTimeMillis(), RemindUtil.getLastEnterTime(mApp));
    }

    @Test
    public void noReminderBeforeAnyQuerySucceeded() {
        clock(1, 10);
        RemindUtil.saveLastEnterTime(mApp);
        clock(32, 21);

        run(new Intent(mApp, RemindService.class));

        assertEquals(0, shadowOf(mNm).getAllNotifications().size());
    }

    @Test
    public void noReminderWithinThirtyDaysOrOutsideItsHours() {
        clock(1, 10);
        RemindUtil.saveLastEnterTime(mApp);
        RemindUtil.setQueryWZSuccess(mApp);
        // Day 20 is only 19 days after the entry.
        clock(20, 21);
        run(new Intent(mApp, RemindService.class));
        // Day 40 is 39 days after the entry, but at 9:00.
        clock(40, 9);
        run(new Intent(mApp, RemindService.class));

        assertEquals(0, shadowOf(mNm).getAllNotifications().size());
    }

    @Test
    public void removingTheReminderRecordsAnEntry() {
        clock(1, 10);
        RemindUtil.saveLastEnterTime(mApp);
        RemindUtil.setQueryWZSuccess(mApp);
        clock(32, 21);
        run(new Intent(mApp, RemindService.class));
        Notification n = shadowOf(mNm).getAllNotifications().get(0);

        // The delete intent is run through the service directly as a new start command.
        run(shadowOf(n.deleteIntent).getSavedIntent());

        assertTrue(shadowOf(mNm).getAllNotifications().isEmpty());
        assertEquals(ShadowSystem.currentTimeMillis(), RemindUtil.getLastEnterTime(mApp));
    }
}
