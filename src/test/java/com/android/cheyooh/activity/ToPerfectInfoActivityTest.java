/*
 * Tests the profile completion screen against the test server. Each case registers and logs in a
 * new user, opens the screen, fills fields, taps save and waits for the server task. Results are
 * checked both in the server's user map and in the locally stored UserInfo, which must agree after
 * a save. reopen destroys the current activity before building a new one, so only one controller
 * is live, and tearDown destroys the last one. Cases cover saving every field, the alias locking
 * once set, an alias already in use, and a malformed email.
 */
package com.android.cheyooh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.RadioButton;

import com.android.cheyooh.Models.UserInfo;
import com.android.cheyooh.TestServer;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.server.parts.AccountCommands;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToPerfectInfoActivityTest {
    /**
     * Holds the live activity so that reopen and tearDown can destroy it.
     */
    private ActivityController<ToPerfectInfoActivity> controller;

    @After
    public void tearDown() {
        // Assumes a test has opened the screen; each test here does so through openAsNewUser.
        controller.pause().stop().destroy();
    }

    /** Opens the screen for a newly registered, logged-in user. */
    private ToPerfectInfoActivity openAsNewUser() {
        TestAccounts.registerAndLogin(RuntimeEnvironment.getApplication(), TestAccounts.newPhone(),
                "abcd12");
        return reopen();
    }

    private ToPerfectInfoActivity reopen() {
        // Null only before the first open in a test.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        controller = Robolectric.buildActivity(ToPerfectInfoActivity.class).setup();
        return controller.get();
    }

    private static void setText(ToPerfectInfoActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void save(ToPerfectInfoActivity a) {
        a.findViewById(R.id.to_perfect_save_btn).performClick();
        // Waits until the save request has finished and its reply has been applied.
        TestServer.waitForTasks();
    }

    @Test
    public void aliasNameGenderAndEmailAreSavedOnServerAndInUserInfo() {
        ToPerfectInfoActivity a = openAsNewUser();
        // Appending the uid keeps the alias unique per user, so it cannot clash with aliases that
        // earlier tests saved on the shared server.
        String alias = "小王" + UserInfo.getUid(a);
        setText(a, R.id.to_perfect_alias_et, alias);
        setText(a, R.id.to_perfect_name_et, "王小明");
        // The women row maps to gender 2, both on the server and in the local UserInfo.
        a.findViewById(R.id.ll_women).performClick();
        setText(a, R.id.et_email, "wxm@example.com");
        save(a);

        assertEquals(a.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        // Looks up the server's copy of the user by uid to confirm that the save reached it.
        AccountCommands.User stored = AccountCommands.users(TestServer.start()).get(UserInfo.getUid(a));
        assertEquals(alias, stored.alias);
        assertEquals("王小明", stored.name);
        assertEquals(2, stored.gender);
        assertEquals("wxm@example.com", stored.email);
        UserInfo user = UserInfo.getUserInfo(a);
        assertEquals(alias, user.getAlias());
        assertEquals("王小明", user.getName());
        assertEquals(2, user.getGender());
        assertEquals("wxm@example.com", user.getEmail());
    }

    @Test
    public void onceSetTheAliasIsLockedAndOtherFieldsStillSave() {
        ToPerfectInfoActivity a = openAsNewUser();
        String alias = "阿强" + UserInfo.getUid(a);
        setText(a, R.id.to_perfect_alias_et, alias);
        a.findViewById(R.id.ll_man).performClick();
        save(a);

        // A fresh screen loads the stored user; the saved alias now fills the field and disables
        // it.
        a = reopen();
        EditText aliasEt = (EditText) a.findViewById(R.id.to_perfect_alias_et);
        assertEquals(alias, aliasEt.getText().toString());
        assertFalse(aliasEt.isEnabled());
        assertTrue(((RadioButton) a.findViewById(R.id.rb_man)).isChecked());
        // Text put into the disabled alias field must not replace the saved alias; only the name
        // change may be saved.
        setText(a, R.id.to_perfect_alias_et, "别的昵称");
        setText(a, R.id.to_perfect_name_et, "李强");
        save(a);

        assertEquals(a.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        assertEquals(alias, UserInfo.getUserInfo(a).getAlias());
        assertEquals("李强", UserInfo.getUserInfo(a).getName());
    }

    @Test
    public void aliasTakenByAnotherUserShowsTheServersTip() {
        ToPerfectInfoActivity a = openAsNewUser();
        // The test server is expected to refuse this alias as taken, and its own message becomes
        // the toast.
        setText(a, R.id.to_perfect_alias_et, "老司机");
        save(a);

        assertEquals("该昵称已被使用", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }

    @Test
    public void malformedEmailIsRefusedOnTheScreen() {
        ToPerfectInfoActivity a = openAsNewUser();
        // The email format is checked before anything is sent, so the screen's own string shows
        // and it stays open.
        setText(a, R.id.et_email, "not-an-email");
        save(a);

        assertEquals(a.getString(R.string.please_input_valid_email),
                ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }
}
