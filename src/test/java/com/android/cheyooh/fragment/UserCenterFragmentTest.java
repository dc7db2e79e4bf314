/*
 * Robolectric tests of the user centre tab. The class also hosts openTab, the shared helper the
 * other fragment tests use to reach a tab. openTab stores a city, starts the test server, builds
 * the home page and clicks a tab button. It drains both the main looper and the server tasks, so
 * the tab's content is loaded before it returns. Tests that need a logged-in user register one
 * through login, then edit the returned server-side record (alias, newReply) before the tab opens,
 * so the page shows those values when it fetches the profile.
 */
package com.android.cheyooh.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.cheyooh.Models.UserInfo;
import com.android.cheyooh.TestServer;
import com.android.cheyooh.activity.AgencyOrderManagerActivity;
import com.android.cheyooh.activity.ChangePasswordActivity;
import com.android.cheyooh.activity.HomePageActivity;
import com.android.cheyooh.activity.MoreActivity;
import com.android.cheyooh.activity.MyThreadsActivity;
import com.android.cheyooh.activity.TestAccounts;
import com.android.cheyooh.activity.UserCollectActivity;
import com.android.cheyooh.activity.UserLoginActivity;
import com.android.cheyooh.activity.UserRegisterActivity;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.server.parts.AccountCommands;
import com.android.cheyooh.util.CityDAO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserCenterFragmentTest {
    private ActivityController<HomePageActivity> controller;

    @After
    public void tearDown() {
        // The null check covers a test that fails before openTab has set the controller, such as a
        // failing login.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Opens the home page and taps the tab at index (0 home, 1 news, 2 tools, 3 user centre). */
    static ActivityController<HomePageActivity> openTab(int index) {
        // Stores a city before the home page is built, here Beijing with code 110100.
        CityDAO.setCityInfo(RuntimeEnvironment.getApplication(), "北京", "110100");
        TestServer.start();
        ActivityController<HomePageActivity> c = Robolectric.buildActivity(HomePageActivity.class).setup();
        TestServer.waitForTasks();
        // Tab buttons are found by id 3000 plus the index, so the user centre is view 3003; the
        // tab icons use 2000 plus the index, as the red-point test reads.
        c.get().findViewById(3000 + index).performClick();
        // The click posts work to the main looper; idling runs it, and the second wait covers the
        // server requests the new tab started.
        shadowOf(Looper.getMainLooper()).idle();
        TestServer.waitForTasks();
        return c;
    }

    /** Registers a new user on the server and logs in as it; returns the server's user. */
    private static AccountCommands.User login() {
        UserInfo info = TestAccounts.registerAndLogin(RuntimeEnvironment.getApplication(),
                TestAccounts.newPhone(), "pass123");
        // The registered user is looked up by uid in the stub server's user map; tests change its
        // fields before opening the tab and expect the page to show the new values.
        return AccountCommands.users(TestServer.start()).get(info.getUid());
    }

    private static String startedClass(HomePageActivity a) {
        // Each call consumes the next started intent, so clicks and checks must alternate; a click
        // that started nothing gives a NullPointerException here.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static String text(HomePageActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void loggedOutLoginRegisterAndSettingsOpen() {
        controller = openTab(3);
        HomePageActivity a = controller.get();
        // When logged out, the login layout shows and the user-centre layout is hidden.
        assertEquals(View.VISIBLE, a.findViewById(R.id.user_center_login_lt).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.user_center_uc_lt).getVisibility());
        a.findViewById(R.id.user_center_fragment_login_login).performClick();
        assertEquals(UserLoginActivity.class.getName(), startedClass(a));
        a.findViewById(R.id.user_center_fragment_login_register).performClick();
        assertEquals(UserRegisterActivity.class.getName(), startedClass(a));
        a.findViewById(R.id.rl_setting).performClick();
        assertEquals(MoreActivity.class.getName(), startedClass(a));
    }

    @Test
    public void loggedInProfileRefreshesEntriesOpenAndLogoutReturnsToLogin() {
        AccountCommands.User user = login();
        // Set before openTab so the profile fetched when the tab opens carries the alias.
        user.alias = "老司机";
        controller = openTab(3);
        HomePageActivity a = controller.get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.user_center_uc_lt).getVisibility());
        assertEquals("老司机", text(a, R.id.user_center_alias_tv));
        // The phone field shows the account's user name, which login registered as a new phone
        // number.
        assertEquals(user.userName, text(a, R.id.user_center_phone_tv));

        a.findViewById(R.id.user_center_agency_order).performClick();
        assertEquals(AgencyOrderManagerActivity.class.getName(), startedClass(a));
        a.findViewById(R.id.user_center_threads_layout).performClick();
        assertEquals(MyThreadsActivity.class.getName(), startedClass(a));
        a.findViewById(R.id.user_center_favorite_layout).performClick();
        assertEquals(UserCollectActivity.class.getName(), startedClass(a));
        a.findViewById(R.id.user_center_change_pwd_layout).performClick();
        assertEquals(ChangePasswordActivity.class.getName(), startedClass(a));

        a.findViewById(R.id.user_center_exit_btn).performClick();
        // Button1 of the confirmation dialog confirms the logout; the checks that follow need no
        // looper idle, so the page switches back right away.
        shadowOf(ShadowDialog.getLatestDialog()).clickOn(R.id.text_dialog_button1);
        assertFalse(UserInfo.isLogin(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.user_center_login_lt).getVisibility());
        // After logout the alias view is cleared to an empty string rather than keeping the old
        // alias.
        assertEquals("", text(a, R.id.user_center_alias_tv));
    }

    @Test
    public void newRepliesPutTheRedPointOnTheTab() {
        // Gives the server record two new replies before the tab opens.
        login().newReply = 2;
        controller = openTab(3);
        HomePageActivity a = controller.get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_update_notice).getVisibility());
        ImageView tabIcon = (ImageView) a.findViewById(2000 + 3);
        // View 2003 is the fourth tab's icon; with replies pending, its drawable must come from
        // the new-reply focus resource.
        assertEquals(R.drawable.home_tab_4_focus_newreply, shadowOf(tabIcon.getDrawable()).getCreatedFromResId());
    }
}
