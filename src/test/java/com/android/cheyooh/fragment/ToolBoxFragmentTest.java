/*
 * Robolectric test of the tools tab, opened at index 2 through UserCenterFragmentTest.openTab. A
 * connectivity broadcast makes the app fetch extra tools from the test server. The helper tap
 * finds a row by its shown name, clicks it and returns the intent of the activity that click
 * started. Built-in tools are checked by pairing a string id with an activity class. A
 * server-added tool is checked against the web page it opens, and the nearby service against the
 * download dialog shown when the map app is absent.
 */
package com.android.cheyooh.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.android.cheyooh.Models.ToolBoxModel;
import com.android.cheyooh.TestServer;
import com.android.cheyooh.activity.AccidentReportActivity;
import com.android.cheyooh.activity.AccountingActivity;
import com.android.cheyooh.activity.ActivitiesActivity;
import com.android.cheyooh.activity.HomePageActivity;
import com.android.cheyooh.activity.IllegalHighPointActivity;
import com.android.cheyooh.activity.MaintenanceKnowledgeActivity;
import com.android.cheyooh.activity.RescuePhoneActivity;
import com.android.cheyooh.adapter.ToolBoxAdapter;
import com.android.cheyooh.beijing.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ToolBoxFragmentTest {
    private ActivityController<HomePageActivity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** Taps the tool box row with the name; returns the screen it starts, or null. */
    private static Intent tap(HomePageActivity a, String name) {
        ListView list = (ListView) a.findViewById(R.id.lv_tools);
        // The adapter is cast straight to ToolBoxAdapter, so the list has no header wrapper and
        // each click position equals the adapter index.
        ToolBoxAdapter adapter = (ToolBoxAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are matched by the model's name rather than position, so server-added rows may
            // sit anywhere in the list.
            if (name.equals(((ToolBoxModel) adapter.getItem(i)).getName())) {
                list.performItemClick(null, i, i);
                // Gives null when the click started no activity, as when it only shows a dialog.
                return shadowOf(a).getNextStartedActivity();
            }
        }
        // A renamed or missing row fails here with its name rather than later with a null pointer.
        throw new AssertionError("no tool " + name);
    }

    @Test
    public void eachToolOpensItsScreen() {
        controller = UserCenterFragmentTest.openTab(2);
        HomePageActivity a = controller.get();
        // The network coming up fetches the tools the server adds.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestServer.waitForTasks();
        // Each inner array holds one class, read as tools[i][0]; index i pairs with names[i], so
        // both arrays must keep the same order and length.
        Class<?>[][] tools = {{IllegalHighPointActivity.class}, {AccountingActivity.class},
                {MaintenanceKnowledgeActivity.class}, {RescuePhoneActivity.class}, {AccidentReportActivity.class}};
        int[] names = {R.string.high_violate, R.string.readily_record, R.string.maintenance_knowledge,
                R.string.emergency_rescue, R.string.accident_report};
        for (int i = 0; i < names.length; i++) {
            // Each tap consumes the next started intent, so every built-in tool must start exactly
            // one screen for the following check to line up.
            assertEquals(tools[i][0].getName(), tap(a, a.getString(names[i])).getComponent().getClassName());
        }

        // The tools the server adds open their pages.
        Intent page = tap(a, "加油优惠");
        assertEquals(ActivitiesActivity.class.getName(), page.getComponent().getClassName());
        // The url extra must match exactly, host, port and query included.
        assertEquals("http://localhost:8360/activity_page?id=2", page.getStringExtra("url"));

        // Nearby service needs the map app; without it the download is offered.
        tap(a, a.getString(R.string.nearby_service));
        // The return value of the tap above is ignored; the dialog is read through
        // ShadowDialog.getLatestDialog instead.
        assertEquals(a.getString(R.string.confirm_to_download_nearby_service),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_content_tv)).getText().toString());
    }
}
