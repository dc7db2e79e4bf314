/*
 * Follows a violation query from the home tab. homeWithCar stores one car and the current city,
 * starts the test server and builds the home screen, and queryFromHome taps that car and builds
 * the query screen from the intent it starts. The query runs after the pull refresh delay, and the
 * server may answer with a captcha round. answerCaptcha finds that round by comparing the server's
 * open rounds against a snapshot taken before the step, then types its code. The single test
 * passes a captcha, fixes the engine number in the parameter dialog, passes a second captcha, then
 * checks the list, the car's stored totals, the notification and the map screen.
 */
package com.android.cheyooh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.cheyooh.Models.TrafficViolation;
import com.android.cheyooh.Models.UserCarInfo;
import com.android.cheyooh.TestServer;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.database.UserCarDatabase;
import com.android.cheyooh.server.StubServer;
import com.android.cheyooh.server.parts.CarCommands;
import com.android.cheyooh.util.CityDAO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TrafficViolationQueryActivityTest {
    /**
     * Both controllers are kept so that tearDown can destroy the screens.
     */
    private ActivityController<HomePageActivity> home;
    private ActivityController<TrafficViolationQueryActivity> query;

    @After
    public void tearDown() {
        // The query screen, started last, is destroyed before the home screen.
        query.pause().stop().destroy();
        home.pause().stop().destroy();
    }

    /** Taps the user's only car on the home tab and opens the query screen it starts. */
    static ActivityController<TrafficViolationQueryActivity> queryFromHome(HomePageActivity a) {
        // Rows before the header count are headers, so pos is the first car row, which is the
        // user's only car.
        ListView list = (ListView) a.findViewById(R.id.home_fragment_listview);
        int pos = list.getHeaderViewsCount();
        list.performItemClick(null, pos, pos);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(TrafficViolationQueryActivity.class.getName(), started.getComponent().getClassName());
        // Building from the started intent passes the car's extras on to the query screen.
        return Robolectric.buildActivity(TrafficViolationQueryActivity.class, started).setup();
    }

    static ActivityController<HomePageActivity> homeWithCar(String lpn, String vao, String vin) {
        Context c = RuntimeEnvironment.getApplication();
        // Sets the city before the home screen is built, so the screen starts with it.
        CityDAO.setCityInfo(c, "北京", "110100");
        UserCarInfo car = new UserCarInfo();
        car.setLpn(lpn);
        car.setVao(vao);
        car.setVin(vin);
        // The car goes into the local database, where the home list and later the assertions read
        // it.
        car.saveToDb(c);
        TestServer.start();
        ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class).setup();
        // Lets the home screen's startup requests finish before the test taps anything.
        TestServer.waitForTasks();
        return home;
    }

    /** The list's pull refresh sends its query a moment after it starts. */
    static void afterPullRefresh() {
        // Advances the main looper 400 ms so the delayed refresh fires, then waits for the request
        // it starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        TestServer.waitForTasks();
    }

    /** Types the code of the captcha round the server opened since the given rounds. */
    private static void answerCaptcha(Set<String> before) {
        // Only rounds missing from the snapshot count, and exactly one must be new, so the code
        // typed is the one this query is waiting on.
        Map<String, Map<String, String>> rounds = CarCommands.captchaRounds(TestServer.start());
        Set<String> open = new HashSet<>(rounds.keySet());
        open.removeAll(before);
        assertEquals(1, open.size());
        Dialog dlg = ShadowDialog.getLatestDialog();
        ((EditText) dlg.findViewById(R.id.captcha_edit)).setText(rounds.get(open.iterator().next()).get("code"));
        // The left button submits the code; waiting lets the retried query come back.
        dlg.findViewById(R.id.captcha_dialog_left_btn).performClick();
        TestServer.waitForTasks();
    }

    @Test
    public void captchaThenParamErrorThenTheViolationsWithTheirTotalsOnTheCar() {
        StubServer server = TestServer.start();
        // Snapshot before anything starts, so the first round opened by this query can be told
        // apart from older ones.
        Set<String> before = new HashSet<>(CarCommands.captchaRounds(server).keySet());
        home = homeWithCar("粤S66666", "东莞", "66666");
        query = queryFromHome(home.get());
        TrafficViolationQueryActivity a = query.get();
        afterPullRefresh();

        // 东莞 asks a captcha first; then the engine number is one digit short for its rule.
        answerCaptcha(before);
        // After the captcha the server rejects the engine number, and the latest dialog is the
        // parameter dialog with its hint.
        Dialog param = ShadowDialog.getLatestDialog();
        assertEquals("发动机号应为后6位", ((TextView) param.findViewById(R.id.param_dialog_error_hint_tv)).getText().toString());
        // A new snapshot, so the second captcha round is not confused with the first.
        before = new HashSet<>(CarCommands.captchaRounds(server).keySet());
        ((EditText) param.findViewById(R.id.param_dialog_vin_edt)).setText("666666");
        // Resubmits with six digits, which takes the query through the refresh delay again.
        param.findViewById(R.id.param_dialog_button1).performClick();
        afterPullRefresh();
        answerCaptcha(before);

        ListView list = (ListView) a.findViewById(R.id.pull_to_refresh_listview);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Adapter rows minus header and footer views leaves exactly one violation row.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // The stored car now holds the corrected engine number and the totals from the reply, kept
        // as strings.
        UserCarInfo car = UserCarDatabase.instance(a).findAllCar().get(0);
        assertEquals("666666", car.getVin());
        assertEquals("1", car.getIllegalCount());
        assertEquals("200", car.getFine());
        assertEquals(View.VISIBLE, a.findViewById(R.id.traffic_agency).getVisibility());
        // The violations shown are reported to the server as received.
        TestServer.waitForTasks();
        // The id of the violation shown must be among those the server was notified of.
        assertTrue(CarCommands.notified(server).contains("m3001"));

        // A row opens the violation's place on the map.
        int pos = list.getHeaderViewsCount();
        // The first row after the headers opens the map screen, with the violation passed as a
        // serializable extra.
        list.performItemClick(null, pos, pos);
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals(ViolateDetailMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("东莞大道鸿福路口",
                ((TrafficViolation) map.getSerializableExtra("violation_model")).getLocation());
    }
}
