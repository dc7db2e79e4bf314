/*
 * Tests the login screen opened for a result with "forward" set to 1, against the test server.
 * Each case registers a fresh phone number and logs it out again, so the screen starts logged out.
 * It then types the phone and password, taps login and waits for the server task. Cases cover a
 * good login that sets RESULT_OK and finishes, a wrong password showing the server's message, a
 * reply not in the server's format showing the generic failure, and the register button passing
 * "forward" on and closing with OK.
 */
package com.android.cheyooh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.android.cheyooh.Models.UserInfo;
import com.android.cheyooh.TestServer;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UserLoginActivityTest {
    /**
     * Set by openForResult; tearDown assumes that every test has called it.
     */
    private ActivityController<UserLoginActivity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** The login a job screen asks for: extra "forward" = 1, started for a result. */
    private UserLoginActivity openForResult() {
        // The server must be running before the screen is built and before any account is
        // registered.
        TestServer.start();
        Intent intent = new Intent();
        intent.putExtra("forward", 1);
        // visible() attaches the window, so the views are laid out and have the positions and
        // sizes the first test measures.
        controller = Robolectric.buildActivity(UserLoginActivity.class, intent).setup().visible();
        return controller.get();
    }

    /** A registered user, logged out again. */
    private static String registered(Activity a, String password) {
        String phone = TestAccounts.newPhone();
        // The account stays on the server, but logout clears the local state, so the login screen
        // has real work to do.
        TestAccounts.registerAndLogin(a, phone, password);
        UserInfo.logout(a);
        return phone;
    }

    private static void login(Activity a, String phone, String password) {
        ((EditText) a.findViewById(R.id.user_login_layout_phone_num_et)).setText(phone);
        ((EditText) a.findViewById(R.id.user_login_layout_password_et)).setText(password);
        a.findViewById(R.id.user_login_layout_btn).performClick();
        // Waits for the login request, so the result, toast and stored user are in place before
        // the asserts.
        TestServer.waitForTasks();
    }

    @Test
    public void registeredUserLogsInAndTheCallerGetsOk() {
        UserLoginActivity a = openForResult();
        View bar = a.findViewById(R.id.title_layout);
        View phoneField = a.findViewById(R.id.user_login_layout_phone_num_et);
        // Index 1 of each location is the y coordinate: the phone field must start below the title
        // bar and end inside the window.
        int[] barAt = new int[2];
        int[] fieldAt = new int[2];
        bar.getLocationInWindow(barAt);
        phoneField.getLocationInWindow(fieldAt);
        assertTrue(fieldAt[1] >= barAt[1] + bar.getHeight());
        assertTrue(fieldAt[1] + phoneField.getHeight() <= a.getWindow().getDecorView().getHeight());

        String phone = registered(a, "pass1234");
        login(a, phone, "pass1234");

        assertTrue(UserInfo.isLogin(a));
        UserInfo user = UserInfo.getUserInfo(a);
        assertEquals(phone, user.getUserName());
        // The default alias is 车友 plus the last four digits: a phone such as 13912345678 has 11
        // characters, so substring(7) gives 5678.
        assertEquals("车友" + phone.substring(7), user.getAlias());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersTipAndStaysLoggedOut() {
        UserLoginActivity a = openForResult();
        String phone = registered(a, "pass1234");
        login(a, phone, "wrong99");

        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(UserInfo.isLogin(a));
        assertFalse(a.isFinishing());
    }

    @Test
    public void answerThatIsNotTheServersShowsLoginFailed() {
        UserLoginActivity a = openForResult();
        String phone = registered(a, "pass1234");
        // start returns the server that is already running, so its handlers can be swapped.
        StubServer server = TestServer.start();
        // Keeps the real login handler so that it can be put back.
        StubServer.Handler real = server.handler("uc_login");
        // Answers uc_login with an HTML page that the app cannot read as a server reply.
        server.on("uc_login", req -> "<html>gateway error</html>".getBytes("UTF-8"));
        try {
            login(a, phone, "pass1234");
        } finally {
            // Restored in finally, so later tests reach the real handler even if login throws.
            server.on("uc_login", real);
        }
        // An unreadable reply falls back to the generic login failed string, not to a server
        // message.
        assertEquals(a.getString(R.string.login_faild), ShadowToast.getTextOfLatestToast());
        assertFalse(UserInfo.isLogin(a));
        assertFalse(a.isFinishing());
    }

    @Test
    public void registeringFromHereHandsOnForwardAndClosesWithOk() {
        UserLoginActivity a = openForResult();
        ((android.view.ViewGroup) a.findViewById(R.id.title_bar_actions)).getChildAt(0).performClick();
        // The register screen is started for a result and gets "forward" = 1 from the login
        // screen.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(UserRegisterActivity.class.getName(),
                started.intent.getComponent().getClassName());
        assertEquals(1, started.intent.getIntExtra("forward", 0));

        // An OK from the register screen makes the login screen finish with OK too.
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
    }
}
