/*
 * Robolectric test that runs TrafficViolationQueryNetEngine against the test server started in
 * setUp, using a car built with plate, vao, vfn, rn and owner. For this car the server answers
 * with an accept result whose tip says the outcome will be pushed later, not with a list of
 * violations.
 */
package com.android.cheyooh.network.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.cheyooh.Models.UserCarInfo;
import com.android.cheyooh.TestServer;
import com.android.cheyooh.network.resultdata.TrafficViolationAcceptResultData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrafficViolationQueryNetEngineTest {
    private Context mContext;

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        TestServer.start();
    }

    /**
     * Sets only lpn, vao, vin and vfn; every other field keeps the UserCarInfo default unless the
     * test sets it.
     */
    private static UserCarInfo car(String lpn, String vao, String vin, String vfn) {
        UserCarInfo car = new UserCarInfo();
        car.setLpn(lpn);
        car.setVao(vao);
        car.setVin(vin);
        car.setVfn(vfn);
        return car;
    }

    @Test
    public void aCityThatAnswersLaterAcceptsTheQuery() {
        // The vin is left empty, so the query rests on the other fields.
        UserCarInfo c = car("辽A12345", "沈阳", "", "123456");
        c.setRn("1234");
        c.setOwner("孙七");
        TrafficViolationQueryNetEngine engine = new TrafficViolationQueryNetEngine(c, 0, 0);
        // execute returns true when the request succeeded, and the result data is read right after
        // it, with no wait.
        assertTrue(engine.execute(mContext));

        // The result is the accept type, not a list of violations.
        assertTrue(engine.getResultData() instanceof TrafficViolationAcceptResultData);
        assertEquals("查询已受理，结果将稍后推送给您", engine.getResultData().getErrorTip());
    }
}
