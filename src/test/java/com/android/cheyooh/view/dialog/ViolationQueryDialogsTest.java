/*
 * Robolectric tests that send a real TrafficViolationQueryNetEngine request to TestServer and hand
 * its result data to the two dialogs. One case sends a mismatching value and gets a
 * ParamErrorResultData back. It checks that ParamErrorDialog shows the error hint, shows only the
 * fields the city's rule asks for, and refills the value that was sent. The other case splits the
 * returned violations by status and checks what TrafficViolationInfoDialog shows for an open one
 * and for an ordered one.
 */
package com.android.cheyooh.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.cheyooh.Models.TrafficViolation;
import com.android.cheyooh.Models.UserCarInfo;
import com.android.cheyooh.TestServer;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.network.engine.TrafficViolationQueryNetEngine;
import com.android.cheyooh.network.resultdata.BaseResultData;
import com.android.cheyooh.network.resultdata.ParamErrorResultData;
import com.android.cheyooh.network.resultdata.TrafficViolationQueryResultData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** The violation query's dialogs, fed as TrafficViolationQueryActivity feeds them. */
@RunWith(RobolectricTestRunner.class)
public class ViolationQueryDialogsTest {
    private Activity mActivity;

    @Before
    public void setUp() {
        // Starts TestServer before each test so that the request made in query() has a server to
        // answer it.
        TestServer.start();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Sets the car's four fields from the arguments, runs the engine with the Activity as context
     * and returns its result data. Callers cast it to the type they expect, so an answer of the
     * wrong kind fails with a ClassCastException.
     */
    private BaseResultData query(String lpn, String vao, String vin, String vfn) {
        UserCarInfo car = new UserCarInfo();
        car.setLpn(lpn);
        car.setVao(vao);
        car.setVin(vin);
        car.setVfn(vfn);
        TrafficViolationQueryNetEngine engine = new TrafficViolationQueryNetEngine(car, 0, 0);
        // execute reports true even for a parameter error; that error comes back as result data,
        // not as false.
        assertTrue(engine.execute(mActivity));
        return engine.getResultData();
    }

    @Test
    public void paramErrorDialogShowsTheFieldsOfTheCitysRule() {
        // Shenzhen asks for the last 6 of the engine and frame numbers; these do not match the plate.
        ParamErrorResultData error = (ParamErrorResultData) query("粤B12345", "深圳", "000000", "654321");
        ParamErrorDialog dlg = new ParamErrorDialog(mActivity, error);
        dlg.show();

        assertEquals("发动机号与车牌号不符",
                ((TextView) dlg.findViewById(R.id.param_dialog_error_hint_tv)).getText().toString());
        // Visibility follows the rule in the error: the vin and vfn fields are shown, and the rn
        // and owner fields stay gone.
        assertEquals(View.VISIBLE, dlg.findViewById(R.id.param_dialog_vin_layout).getVisibility());
        assertEquals(View.VISIBLE, dlg.findViewById(R.id.param_dialog_vfn_layout).getVisibility());
        assertEquals(View.GONE, dlg.findViewById(R.id.param_dialog_rn_layout).getVisibility());
        assertEquals(View.GONE, dlg.findViewById(R.id.param_dialog_owner_layout).getVisibility());
        // The dialog is given only the Activity and the error, so this prefilled "000000" must
        // come from the error data.
        assertEquals("000000", dlg.getVinText());
        // The input hint is the rule's own text rather than a fixed string, so it changes with the
        // city.
        assertEquals(error.getRule().getVinInputHint(),
                ((EditText) dlg.findViewById(R.id.param_dialog_vin_edt)).getHint().toString());
    }

    @Test
    public void violationInfoDialogShowsOneViolation() {
        TrafficViolationQueryResultData result = (TrafficViolationQueryResultData) query("粤B12345", "深圳",
                "123456", "654321");
        // The loop keeps the last violation of each kind: status 1 goes to ordered and any other
        // status to open. Both stay null unless the server's list holds at least one of each.
        TrafficViolation ordered = null;
        TrafficViolation open = null;
        for (TrafficViolation v : result.getTrafficViolationList()) {
            if (v.getStatus() == 1) {
                ordered = v;
            } else {
                open = v;
            }
        }
        // setData returns the dialog itself, which allows the call to be chained onto the
        // constructor.
        TrafficViolationInfoDialog dlg = new TrafficViolationInfoDialog(mActivity).setData(open);
        dlg.show();

        assertEquals(open.getLocation(),
                ((TextView) dlg.findViewById(R.id.traffic_violation_dialog_location)).getText().toString());
        // The penalty is shown after a currency sign, and the points before the 分 suffix.
        assertEquals("￥" + open.getPenalty(),
                ((TextView) dlg.findViewById(R.id.traffic_violation_dialog_penalty)).getText().toString());
        assertEquals(open.getPoints() + "分",
                ((TextView) dlg.findViewById(R.id.traffic_violation_dialog_points)).getText().toString());
        // An open violation hides the commission block.
        assertEquals(View.GONE, dlg.findViewById(R.id.traffic_violation_dialog_commission_layout).getVisibility());

        // Calling setData again on the dialog already shown updates it in place: the same views
        // now show the ordered violation's commission block and status text.
        dlg.setData(ordered);
        assertEquals(View.VISIBLE,
                dlg.findViewById(R.id.traffic_violation_dialog_commission_layout).getVisibility());
        assertEquals("已下单代办",
                ((TextView) dlg.findViewById(R.id.traffic_violation_dialog_status)).getText().toString());
    }
}
