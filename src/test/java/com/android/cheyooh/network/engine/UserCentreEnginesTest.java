package com.android.cheyooh.network.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.cheyooh.Models.UserInfo;
import com.android.cheyooh.TestServer;
import com.android.cheyooh.network.resultdata.NewNotifyResultData;
import com.android.cheyooh.network.resultdata.UserDetailInfoResultData;
import com.android.cheyooh.push.TagUtils;
import com.android.cheyooh.server.StubServer;
import com.android.cheyooh.server.parts.AccountCommands;
import com.android.cheyooh.server.parts.UserCentreCommands;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserCentreEnginesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private String login() {
        String phone = String.format("137%08d", System.nanoTime() % 100000000L);
        UserRegisterNetEngine engine = new UserRegisterNetEngine(phone, "123456");
        assertTrue(engine.execute(app));
        UserInfo info = ((UserDetailInfoResultData) engine.getResultData()).getUserInfo();
        UserInfo.saveUserDetailInfo(app, info);
        return info.getUid();
    }

    @Test
    public void newNotifyCountsTheUsersNewRepliesAndNoneForAGuest() {
        StubServer server = TestServer.start();
        NewNotifyNetEngine guest = new NewNotifyNetEngine();
        assertTrue(guest.execute(app));
        assertEquals(0, ((NewNotifyResultData) guest.getResultData()).getNewReply());

        String uid = login();
        AccountCommands.users(server).get(uid).newReply = 2;
        NewNotifyNetEngine engine = new NewNotifyNetEngine();
        assertTrue(engine.execute(app));
        NewNotifyResultData result = (NewNotifyResultData) engine.getResultData();
        assertEquals(0, result.getErrorCode());
        assertEquals(2, result.getNewReply());
    }

    @Test
    public void theUserTagTellsTheServerTheDevicesCityAndUser() {
        StubServer server = TestServer.start();
        String uid = login();
        TagUtils.setCityTag(app, "北京");
        UserTagNetEngine engine = new UserTagNetEngine(app);
        assertTrue(engine.execute(app));
        assertEquals(0, engine.getResultData().getErrorCode());

        boolean found = false;
        for (UserCentreCommands.PushDevice d : UserCentreCommands.devices(server).values()) {
            found |= uid.equals(d.uid) && "北京".equals(d.city);
        }
        assertTrue(found);
    }
}
