/*
 * Exercises the change-password screen against the test server for a newly registered, logged-in
 * account. open registers a phone with password "old123", builds the activity and keeps the
 * controller, so tearDown can pause, stop and destroy it. submit fills the old, new and
 * confirmation fields, clicks the button and waits for the server tasks. Each test then checks the
 * latest toast and whether the screen finished. It also checks which of the old and new passwords
 * can still log in.
 */
package com.android.cheyooh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.android.cheyooh.TestServer;
import com.android.cheyooh.beijing.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {
    private ActivityController<ChangePasswordActivity> controller;
    private String phone;

    /**
     * The controller is used without a null check, so every test has to call open before it ends.
     */
    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** Opens the screen for a logged-in user whose password is "old123". */
    private ChangePasswordActivity open() {
        phone = TestAccounts.newPhone();
        TestAccounts.registerAndLogin(RuntimeEnvironment.getApplication(), phone, "old123");
        controller = Robolectric.buildActivity(ChangePasswordActivity.class).setup();
        return controller.get();
    }

    private static void submit(ChangePasswordActivity a, String oldPwd, String newPwd,
            String confirm) {
        ((EditText) a.findViewById(R.id.change_pwd_old_et)).setText(oldPwd);
        ((EditText) a.findViewById(R.id.change_pwd_new_et)).setText(newPwd);
        ((EditText) a.findViewById(R.id.change_pwd_confirm_et)).setText(confirm);
        a.findViewById(R.id.change_pwd_btn).performClick();
        // Waiting for the test server's tasks before returning lets each caller assert on the
        // toast and finishing state right after submit.
        TestServer.waitForTasks();
    }

    @Test
    public void newPasswordWorksAtTheNextLogin() {
        ChangePasswordActivity a = open();
        submit(a, "old123", "new456", "new456");

        assertEquals(a.getString(R.string.change_success), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertTrue(TestAccounts.canLogin(a, phone, "new456"));
        assertFalse(TestAccounts.canLogin(a, phone, "old123"));
    }

    @Test
    public void wrongOldPasswordShowsTheServersTip() {
        ChangePasswordActivity a = open();
        submit(a, "bad123", "new456", "new456");

        // Here the toast shows the server's own error text, not a string resource, and the screen
        // stays open so the user can retry.
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertTrue(TestAccounts.canLogin(a, phone, "old123"));
    }

    @Test
    public void mismatchedConfirmationIsRefusedOnTheScreen() {
        ChangePasswordActivity a = open();
        // The confirmation differs from the new password, so the change is refused with a local
        // message and the old password must still log in.
        submit(a, "old123", "new456", "new789");

        assertEquals(a.getString(R.string.new_password_mismatch),
                ShadowToast.getTextOfLatestToast());
        assertTrue(TestAccounts.canLogin(a, phone, "old123"));
    }
}
