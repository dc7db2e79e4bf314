package com.android.cheyooh.network.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.cheyooh.Models.UserCarInfo;
import com.android.cheyooh.TestServer;
import com.android.cheyooh.network.resultdata.TrafficViolationAcceptResultData;
import com.android.cheyooh.network.resultdata.TrafficViolationQueryResultData;
import com.android.cheyooh.network.task.NotifyTask;
import com.android.cheyooh.server.parts.CarCommands;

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

    private static UserCarInfo car(String lpn, String vao, String vin, String vfn) {
        UserCarInfo car = new UserCarInfo();
        car.setLpn(lpn);
        car.setVao(vao);
        car.setVin(vin);
        car.setVfn(vfn);
        return car;
    }

    @Test
    public void aQueryAnswersThePlatesViolationsAndTheReceivedOnesAreReported() {
        TrafficViolationQueryNetEngine engine = new TrafficViolationQueryNetEngine(
                car("京A88888", "北京", "BJ2014001", ""), 0, 0);
        assertTrue(engine.execute(mContext));
        TrafficViolationQueryResultData data = (TrafficViolationQueryResultData) engine.getResultData();
        assertEquals(0, data.getErrorCode());
        assertEquals(1, data.getTrafficViolationList().size());
        assertEquals(2, data.getTrafficViolationList().get(0).getPoints());
        assertEquals("http://www.bjjtgl.gov.cn/", data.gettmbSite());
        assertEquals("京A88888", CarCommands.queries(TestServer.start()).get(data.getRequestId()).get("lpn"));

        NotifyTask.doNotify(mContext, new String[] {data.getTrafficViolationList().get(0).getMsgId()});
        TestServer.waitForTasks();
        assertTrue(CarCommands.notified(TestServer.start()).contains("m2001"));
    }

    @Test
    public void aCityThatAnswersLaterAcceptsTheQuery() {
        UserCarInfo c = car("辽A12345", "沈阳", "", "123456");
        c.setRn("1234");
        c.setOwner("孙七");
        TrafficViolationQueryNetEngine engine = new TrafficViolationQueryNetEngine(c, 0, 0);
        assertTrue(engine.execute(mContext));

        assertTrue(engine.getResultData() instanceof TrafficViolationAcceptResultData);
        assertEquals("查询已受理，结果将稍后推送给您", engine.getResultData().getErrorTip());
    }

    @Test
    public void aCityWithoutQueriesIsAnError() {
        TrafficViolationQueryNetEngine engine = new TrafficViolationQueryNetEngine(
                car("藏A12345", "拉萨", "", ""), 0, 0);
        assertTrue(engine.execute(mContext));

        assertEquals(30, engine.getResultData().getErrorCode());
    }
}
