/*
 * Robolectric tests of SynDataInfoService. runService clears notifications, starts the service
 * once, polls until it posts a notification and returns that notification's text, which says
 * whether the sync of cars and accounting notes succeeded. The main test logs in, saves a note and
 * a car locally and syncs, then checks that both reached the server's per-user stores. It then
 * simulates a fresh install and syncs again to see them restored locally. The other test stops the
 * server and expects the failure text; restartServer brings the server back after every test.
 */
package com.android.cheyooh.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.android.cheyooh.AccountingTests;
import com.android.cheyooh.Models.AccountingModel;
import com.android.cheyooh.Models.UserCarInfo;
import com.android.cheyooh.TestServer;
import com.android.cheyooh.database.AccountingDatabase;
import com.android.cheyooh.database.UserCarDatabase;
import com.android.cheyooh.server.StubServer;
import com.android.cheyooh.server.parts.AccountingCommands;
import com.android.cheyooh.server.parts.CarCommands;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotification;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SynDataInfoServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void restartServer() {
        TestServer.start();
    }

    /** Runs the service once and returns the text of the notification it ends with. */
    private String runService() {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancelling first makes the wait below end only on the notification this run posts.
        nm.cancelAll();
        Robolectric.buildService(SynDataInfoService.class).create().startCommand(0, 1);
        // The service works off the test thread, so its notification is polled for rather than
        // read at once.
        AccountingTests.waitUntil(() -> shadowOf(nm).getAllNotifications().size() > 0);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // As in RemindServiceTest, the notification's channel must exist.
        assertNotNull(nm.getNotificationChannel(n.getChannelId()));
        ShadowNotification shadow = shadowOf(n);
        return shadow.getContentText().toString();
    }

    @Test
    public void notesAndCarsGoUpAndComeBackOnAFreshInstall() {
        StubServer server = TestServer.start();
        // The login name h14-sync becomes the key of the server's car and note maps read below.
        AccountingTests.login(context, "h14-sync");
        AccountingModel note = new AccountingModel();
        note.setAmount(88);
        note.setType(AccountingModel.ConsumptionType.TOLL);
        note.setDate("2024-05-01");
        note.setRemark("京港澳高速");
        AccountingDatabase.instance(context).save(note);
        UserCarInfo car = new UserCarInfo();
        car.setLpn("京A12345");
        car.setVao("北京");
        car.setVin("123456");
        // saveToDb writes the car into the local UserCarDatabase that the sync reads.
        car.saveToDb(context);

        assertEquals("车辆和记账数据同步成功", runService());
        List<Map<String, Object>> cars = CarCommands.cars(server).get("h14-sync");
        assertEquals(1, cars.size());
        assertEquals("京A12345", cars.get(0).get("lpn"));
        // The server stores the amount as a Double; 88 is compared with a tolerance of 0.001.
        assertEquals(88d, (Double) AccountingCommands.notes(server).get("h14-sync").get(0).get("amount"), 0.001);

        // freshInstall clears the local data, as the empty car list below confirms.
        AccountingTests.freshInstall(context);
        assertEquals(0, UserCarDatabase.instance(context).findAllCar().size());
        assertEquals("车辆和记账数据同步成功", runService());
        List<UserCarInfo> back = UserCarDatabase.instance(context).findAllCar();
        assertEquals(1, back.size());
        assertEquals("京A12345", back.get(0).getLpn());
        assertEquals("123456", back.get(0).getVin());
        // A car restored from the server has local set to "1".
        assertEquals("1", back.get(0).getLocal());
        // findOfMonth with the note's date returns that month's notes, so the restored note must
        // keep its date.
        List<AccountingModel> notes = AccountingDatabase.instance(context).findOfMonth("2024-05-01");
        assertEquals(1, notes.size());
        assertEquals("京港澳高速", notes.get(0).getRemark());
        assertEquals(AccountingModel.ConsumptionType.TOLL, notes.get(0).getType());
    }

    @Test
    public void withTheServerDownTheSyncFails() {
        AccountingTests.login(context, "h14-down");
        TestServer.stop();
        assertEquals("数据同步失败", runService());
    }
}
