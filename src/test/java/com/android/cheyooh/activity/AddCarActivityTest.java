/*
 * Tests the add-car activity end to end against the test server. fill makes the same taps a user
 * makes, and each test then presses save. The tests then inspect both the local car database and
 * the cars the server keeps per uid. setUp starts the server and writes the current city
 * preferences before any activity is built, so every activity opens with the preset city. The
 * cases are a logged-in save, a field the city rule requires but that is left empty, hidden
 * fields, a logged-out save and a plate the server already holds.
 */
package com.android.cheyooh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.android.cheyooh.Models.CityRule;
import com.android.cheyooh.Models.CityRuleList;
import com.android.cheyooh.Models.UserCarInfo;
import com.android.cheyooh.Models.UserInfo;
import com.android.cheyooh.TestServer;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.database.UserCarDatabase;
import com.android.cheyooh.server.parts.CarCommands;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AddCarActivityTest {
    private Context mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        TestServer.start();
        // The activity is expected to show this city when it is created, as the first test checks;
        // commit writes synchronously before the build.
        mContext.getSharedPreferences("home_setting", Context.MODE_PRIVATE).edit()
                .putString("currentCity", "北京").putString("currentCityCode", "110100").commit();
    }

    /** Picks the VAO city and region, types the plate and the numbers as the user does. */
    static void fill(BaseEditCarActivity a, String city, String region, String lpn, String vin, String vfn) {
        // Clicking the VAO row starts the chooser, whose result is supplied directly as the
        // CityRule for city from a CityRuleList built with 1, rather than by running the chooser.
        a.findViewById(R.id.edit_car_vao_layout).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(VAOCityChooseActivity.class.getName(), chooser.getComponent().getClassName());
        CityRule rule = new CityRuleList(a, 1).getCityRule(city);
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("city", rule));

        a.findViewById(R.id.edit_car_lpn_region).performClick();
        // The region picker is a dialog whose grid is clicked at the region's index in the
        // lpn_regions array.
        Dialog picker = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) picker.findViewById(R.id.sel_province_layout_list);
        String[] regions = a.getResources().getStringArray(R.array.lpn_regions);
        int pos = java.util.Arrays.asList(regions).indexOf(region);
        grid.performItemClick(null, pos, pos);

        // The lpn screen receives the chosen region as its name extra and returns region plus
        // plate; for example, 粤 and B12345 come back as 粤B12345, the value the tests look up
        // later.
        a.findViewById(R.id.edit_car_info_lpn).performClick();
        Intent lpnIntent = shadowOf(a).getNextStartedActivity();
        assertEquals(region, lpnIntent.getStringExtra("name"));
        shadowOf(a).receiveResult(lpnIntent, Activity.RESULT_OK, new Intent().putExtra("lpn", region + lpn));

        ((EditText) a.findViewById(R.id.edit_car_info_vin)).setText(vin);
        ((EditText) a.findViewById(R.id.edit_car_info_vfn)).setText(vfn);
    }

    /**
     * Scans the cars the server keeps under uid for one with this lpn; it returns null when the
     * user has no cars or none match.
     */
    private static Map<String, Object> serverCar(String uid, String lpn) {
        List<Map<String, Object>> cars = CarCommands.cars(TestServer.start()).get(uid);
        if (cars != null) {
            for (Map<String, Object> car : cars) {
                if (lpn.equals(car.get("lpn"))) {
                    return car;
                }
            }
        }
        return null;
    }

    private static UserCarInfo localCar(Context context, String lpn) {
        // Linear search of the local database by full lpn, region included; it returns null if no
        // car matches.
        for (UserCarInfo car : UserCarDatabase.instance(context).findAllCar()) {
            if (lpn.equals(car.getLpn())) {
                return car;
            }
        }
        return null;
    }

    @Test
    public void addingACarStoresItHereAndOnTheServerAndQueriesIt() {
        UserInfo user = TestAccounts.registerAndLogin(mContext, TestAccounts.newPhone(), "pass1234");
        AddCarActivity a = Robolectric.buildActivity(AddCarActivity.class).setup().get();
        assertEquals("北京", ((TextView) a.findViewById(R.id.edit_car_vao)).getText().toString());

        // A city other than the preset one, so the saved vao shows the chooser result was applied.
        fill(a, "深圳", "粤", "B12345", "123456", "654321");
        a.findViewById(R.id.btn_save).performClick();
        // The upload runs as a task, so pending tasks are drained before either store is read.
        TestServer.waitForTasks();

        UserCarInfo car = localCar(a, "粤B12345");
        assertNotNull(car);
        assertEquals("深圳", car.getVao());
        // The local flag reads 1 here and 0 in the logged-out test below.
        assertEquals("1", car.getLocal());
        Map<String, Object> onServer = serverCar(user.getUid(), "粤B12345");
        assertNotNull(onServer);
        assertEquals("123456", onServer.get("vin"));
        // The local and server records must share one carId.
        assertEquals(car.getCarId(), onServer.get("carId"));
        // After a successful save, the activity opens the violation query screen with from set to
        // 1 and finishes itself.
        Intent query = shadowOf(a).getNextStartedActivity();
        assertEquals("com.android.cheyooh.activity.TrafficViolationQueryActivity",
                query.getComponent().getClassName());
        assertEquals(1, query.getIntExtra("from", 0));
        assertTrue(a.isFinishing());
    }

    @Test
    public void aMissingNumberTheCityAsksForIsRefused() {
        AddCarActivity a = Robolectric.buildActivity(AddCarActivity.class).setup().get();
        // vfn is left empty; the 深圳 rule is expected to require it, so save shows that rule's own
        // vfn error hint.
        fill(a, "深圳", "粤", "B54321", "123456", "");
        a.findViewById(R.id.btn_save).performClick();

        CityRule rule = new CityRuleList(a, 1).getCityRule("深圳");
        assertEquals(rule.getVfnErrorHint(), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // A refused save writes nothing to the local database.
        assertNull(localCar(a, "粤B54321"));
    }

    @Test
    public void numbersTheCityDoesNotAskForAreHidden() {
        AddCarActivity a = Robolectric.buildActivity(AddCarActivity.class).setup().get();
        // Beijing asks for the whole engine number and no frame number.
        assertTrue(a.findViewById(R.id.edit_car_vin_layout).isShown());
        // isShown also checks every ancestor, so this holds whether the layout itself or a parent
        // is hidden.
        assertFalse(a.findViewById(R.id.edit_car_vfn_layout).isShown());
    }

    @Test
    public void withoutLoginTheCarIsStoredOnThisDeviceOnly() {
        // Logged out, no server task is drained, and the car is stored locally with local 0.
        UserInfo.logout(mContext);
        AddCarActivity a = Robolectric.buildActivity(AddCarActivity.class).setup().get();
        fill(a, "北京", "京", "N11111", "ABC1234567", "");
        a.findViewById(R.id.btn_save).performClick();

        UserCarInfo car = localCar(a, "京N11111");
        assertNotNull(car);
        assertEquals("0", car.getLocal());
        assertTrue(a.isFinishing());
    }

    @Test
    public void aPlateTheUserAlreadyHasIsRefusedByTheServer() {
        TestAccounts.registerAndLogin(mContext, TestAccounts.newPhone(), "pass1234");
        AddCarActivity first = Robolectric.buildActivity(AddCarActivity.class).setup().get();
        fill(first, "北京", "京", "Q22222", "ENGINE01", "");
        first.findViewById(R.id.btn_save).performClick();
        TestServer.waitForTasks();
        // Deleting only the local copy leaves the plate on the server, so only the server's
        // duplicate check can refuse the second save.
        UserCarDatabase.instance(mContext).delete(localCar(mContext, "京Q22222"));

        AddCarActivity again = Robolectric.buildActivity(AddCarActivity.class).setup().get();
        fill(again, "北京", "京", "Q22222", "ENGINE01", "");
        again.findViewById(R.id.btn_save).performClick();
        TestServer.waitForTasks();

        // The server's refusal text appears as a toast, the activity stays open, and no local
        // record is written.
        assertEquals("该车辆已添加", ShadowToast.getTextOfLatestToast());
        assertFalse(again.isFinishing());
        assertNull(localCar(mContext, "京Q22222"));
    }
}
