/*
 * Robolectric tests drive the registration screen through its phone, password and confirmation
 * fields and its button, against the stub server that TestServer provides. Afterwards they check
 * the login state, the latest toast, the next started activity and whether the screen finishes.
 * open starts the server, builds the activity through setup and keeps the controller for tearDown.
 * submit fills the fields, clicks and waits for server tasks, so each assertion sees the finished
 * outcome. The cases are a new phone, input refused on the device, a phone already taken, and a
 * "forward" extra that changes where a success leads.
 */
package com.android.cheyooh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.android.cheyooh.Models.UserInfo;
import com.android.cheyooh.TestServer;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.server.StubServer;
import com.android.cheyooh.server.parts.AccountCommands;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class UserRegisterActivityTest {
    /**
     * Set only by open; tearDown dereferences it, so each test must call open before it ends.
     */
    private ActivityController<UserRegisterActivity> controller;

    @After
    public void tearDown() {
        // Walks the activity back through its lifecycle in the platform's order, so each test's
        // screen is torn down before the next one starts.
        controller.pause().stop().destroy();
    }

    private UserRegisterActivity open(Intent intent) {
        // The server is started before the activity is built, so anything the screen asks for
        // during setup has somewhere to go.
        TestServer.start();
        controller = Robolectric.buildActivity(UserRegisterActivity.class, intent).setup();
        return controller.get();
    }

    private static void submit(Activity a, String phone, String pwd, String confirm) {
        ((EditText) a.findViewById(R.id.user_register_layout_phone_num_et)).setText(phone);
        ((EditText) a.findViewById(R.id.user_register_layout_password_et)).setText(pwd);
        ((EditText) a.findViewById(R.id.user_register_layout_confirm_pwd_et)).setText(confirm);
        a.findViewById(R.id.user_register_layout_btn).performClick();
        // Without this wait the register request and its reply handling could still be pending
        // when the caller asserts.
        TestServer.waitForTasks();
    }

    @Test
    public void newPhoneMakesAnAccountLoggedInAndGoesOnToTheProfile() {
        UserRegisterActivity a = open(null);
        String phone = TestAccounts.newPhone();
        submit(a, phone, "abcd12", "abcd12");

        assertTrue(UserInfo.isLogin(a));
        assertEquals(phone, UserInfo.getUserLogInId(a));
        // TestServer.start is called again only to reach the server's account store; the stored
        // user is found by the uid that UserInfo now holds.
        AccountCommands.User stored = AccountCommands.users(TestServer.start()).get(UserInfo.getUid(a));
        assertEquals(phone, stored.userName);
        assertEquals(a.getString(R.string.register_success), ShadowToast.getTextOfLatestToast());
        assertEquals(ToPerfectInfoActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void malformedPhoneOrEmptyPasswordIsRefusedBeforeSending() {
        StubServer server = TestServer.start();
        // Keeps the real handler so the wrapper can pass each request through to it and the
        // finally block can put it back.
        final StubServer.Handler real = server.handler("uc_register");
        final AtomicInteger sent = new AtomicInteger();
        // Counts every register request that reaches the server, so the test can prove none were
        // sent.
        server.on("uc_register", req -> {
            sent.incrementAndGet();
            return real.handle(req);
        });
        try {
            UserRegisterActivity a = open(null);
            // A seven-digit number must be refused with the invalid-phone toast.
            submit(a, "1390000", "abcd12", "abcd12");
            assertEquals(a.getString(R.string.please_input_valid_phone_num),
                    ShadowToast.getTextOfLatestToast());
            submit(a, TestAccounts.newPhone(), "", "");
            assertEquals(a.getString(R.string.please_input_password),
                    ShadowToast.getTextOfLatestToast());
            // A count of zero shows that both refusals happened on the device, before any request.
            assertEquals(0, sent.get());
            assertFalse(UserInfo.isLogin(a));
            assertFalse(a.isFinishing());
        } finally {
            // Restored in finally, so a failed assertion can't leave the counting wrapper in place
            // for later tests.
            server.on("uc_register", real);
        }
    }

    @Test
    public void takenPhoneShowsTheServersTipAndStaysLoggedOut() {
        UserRegisterActivity a = open(null);
        String phone = TestAccounts.newPhone();
        // Registering and then logging out leaves the phone known to the server while the device
        // holds no session.
        TestAccounts.registerAndLogin(a, phone, "abcd12");
        UserInfo.logout(a);

        submit(a, phone, "other1", "other1");
        // The expected text is a literal rather than a string resource, because the toast repeats
        // the tip that the server returns.
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
        assertFalse(UserInfo.isLogin(a));
        assertFalse(a.isFinishing());
    }

    @Test
    public void fromAJobItReturnsOkWithoutTheProfileDetour() {
        Intent intent = new Intent();
        // With forward set to 1, a success returns RESULT_OK to the caller instead of opening the
        // profile screen.
        intent.putExtra("forward", 1);
        UserRegisterActivity a = open(intent);
        submit(a, TestAccounts.newPhone(), "abcd12", "abcd12");

        assertTrue(UserInfo.isLogin(a));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertTrue(a.isFinishing());
    }
}
