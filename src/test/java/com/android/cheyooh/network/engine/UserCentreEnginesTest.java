package com.android.cheyooh.network.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.cheyooh.TestServer;
import com.android.cheyooh.activity.TestAccounts;
import com.android.cheyooh.push.TagUtils;
import com.android.cheyooh.server.StubServer;
import com.android.cheyooh.server.parts.UserCentreCommands;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserCentreEnginesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theUserTagTellsTheServerTheDevicesCityAndUser() {
        StubServer server = TestServer.start();
        String uid = TestAccounts.registerAndLogin(app, TestAccounts.newPhone(), "123456").getUid();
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
