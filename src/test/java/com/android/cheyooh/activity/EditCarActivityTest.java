/*
 * Tests editing a saved car. setUp registers and logs in a user, saves a car on the device and
 * adds it to the server through AddCarNetEngine, so both copies exist before each test. open
 * passes that car to EditCarActivity as the "car" extra. The tests change the vin field or the
 * plate, save, and compare three things: the local UserCarDatabase entry, the user's car on the
 * server read through CarCommands, and the activity's result intent. The last test checks that
 * saving with nothing changed is refused.
 */
package com.android.cheyooh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.android.cheyooh.Models.UserCarInfo;
import com.android.cheyooh.Models.UserInfo;
import com.android.cheyooh.TestServer;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.database.UserCarDatabase;
import com.android.cheyooh.network.engine.AddCarNetEngine;
import com.android.cheyooh.server.parts.CarCommands;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class EditCarActivityTest {
    private Context mContext;
    private UserInfo mUser;
    private UserCarInfo mCar;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        mUser = TestAccounts.registerAndLogin(mContext, TestAccounts.newPhone(), "pass1234");
        mCar = new UserCarInfo();
        mCar.setLpn("粤B12345");
        mCar.setVao("深圳");
        mCar.setVin("123456");
        mCar.setVfn("654321");
        mCar.setLocal("1");
        mCar.saveToDb(mContext);
        // Asserting the server add here makes a failure show up in setup rather than as an
        // unexplained mismatch in a test's server checks.
        assertTrue(new AddCarNetEngine(mCar).execute(mContext));
    }

    private EditCarActivity open() {
        Intent it = new Intent(mContext, EditCarActivity.class).putExtra("car", mCar);
        return Robolectric.buildActivity(EditCarActivity.class, it).setup().get();
    }

    @Test
    public void changingTheEngineNumberUpdatesTheCarHereAndOnTheServer() {
        EditCarActivity a = open();
        // The plate is split for display: its first character goes to the region view and the rest
        // to the plate view, so "粤B12345" shows as "粤" and "B12345".
        assertEquals("粤", ((TextView) a.findViewById(R.id.edit_car_lpn_region)).getText().toString());
        assertEquals("B12345", ((TextView) a.findViewById(R.id.edit_car_info_lpn)).getText().toString());

        ((EditText) a.findViewById(R.id.edit_car_info_vin)).setText("777777");
        a.findViewById(R.id.btn_save).performClick();
        TestServer.waitForTasks();

        assertEquals("777777", UserCarDatabase.instance(mContext).find(mCar).getVin());
        // Here start() supplies the server handle that CarCommands reads. get(0) is the single car
        // setUp added for this user.
        Map<String, Object> onServer = CarCommands.cars(TestServer.start()).get(mUser.getUid()).get(0);
        assertEquals("777777", onServer.get("vin"));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        UserCarInfo result = (UserCarInfo) shadowOf(a).getResultIntent().getSerializableExtra("user_car");
        assertEquals("777777", result.getVin());
        assertEquals(2, shadowOf(a).getResultIntent().getIntExtra("from", 0));
    }

    @Test
    public void changingThePlateFindsTheServerRecordByTheOldPlate() {
        EditCarActivity a = open();
        a.findViewById(R.id.edit_car_info_lpn).performClick();
        // Clicking the plate starts another screen. The test does not run it and instead feeds a
        // result carrying the new plate straight back through receiveResult.
        Intent lpn = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(lpn, Activity.RESULT_OK, new Intent().putExtra("lpn", "粤B99999"));
        a.findViewById(R.id.btn_save).performClick();
        TestServer.waitForTasks();

        // The user's only server record now carries the new plate, so the save updated the
        // existing record instead of adding a second one.
        assertEquals("粤B99999", CarCommands.cars(TestServer.start()).get(mUser.getUid()).get(0).get("lpn"));
        assertEquals("粤B99999", UserCarDatabase.instance(mContext).find(mCar).getLpn());
    }

    @Test
    public void savingWithoutAChangeIsRefused() {
        EditCarActivity a = open();
        // No field was touched, so save shows the no-change toast and the screen stays open; no
        // server wait is needed.
        a.findViewById(R.id.btn_save).performClick();

        assertEquals(a.getString(R.string.no_change), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }
}
