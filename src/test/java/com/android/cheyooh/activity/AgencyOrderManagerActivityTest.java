/*
 * Puts one unpaid agency order for a newly registered user directly into the test server's order
 * map. It then opens the order manager and takes the list from the AgencyWaitPayOrderFragment
 * among its support fragments. The test checks that the first row shows the order, then switches
 * tabs so the pager drops a page and restores it. Next it cancels the order through the cancel
 * dialog and confirms that the server map and a toast both reflect the cancel. Last, it checks
 * that paying all with no orders left opens no new dialog.
 */
package com.android.cheyooh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.cheyooh.Models.UserInfo;
import com.android.cheyooh.TestServer;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.fragment.AgencyWaitPayOrderFragment;
import com.android.cheyooh.server.parts.AgencyCommands;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AgencyOrderManagerActivityTest {

    @Test
    public void aWaitingOrderIsListedAndCancelled() {
        TestAccounts.registerAndLogin(RuntimeEnvironment.getApplication(), TestAccounts.newPhone(), "pass123");
        AgencyCommands.Order order = new AgencyCommands.Order();
        // nanoTime keeps the orderId distinct from orders other tests put into the same server
        // map.
        order.orderId = "W" + System.nanoTime();
        order.uid = UserInfo.getUid(RuntimeEnvironment.getApplication());
        order.violationId = "none";
        order.lpn = "京A88888";
        order.penalty = 100;
        order.fee = 20;
        AgencyCommands.orders(TestServer.start()).put(order.orderId, order);

        AgencyOrderManagerActivity a = Robolectric.buildActivity(AgencyOrderManagerActivity.class).setup().get();
        TestServer.waitForTasks();
        View page = null;
        // If no AgencyWaitPayOrderFragment is attached, page stays null and the next line throws.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof AgencyWaitPayOrderFragment) {
                page = f.getView();
            }
        }
        ListView list = (ListView) page.findViewById(R.id.lv_agecny);
        // Robolectric does no real layout, so the list is laid out by hand to create row views;
        // getChildAt then skips the header rows to reach the first order.
        list.layout(0, 0, 480, 4000);
        View row = list.getChildAt(list.getHeaderViewsCount());
        assertTrue(((TextView) row.findViewById(R.id.tv_order_id)).getText().toString().contains(order.orderId));

        // 已付款, 待付款, 已付款: the pager drops the third page and takes it back.
        for (int tab : new int[] {R.id.rl_agency_aleady_pay, R.id.rl_agency_wait_pay, R.id.rl_agency_aleady_pay}) {
            a.findViewById(tab).performClick();
            TestServer.waitForTasks();
        }
        // After the three clicks the pager must be on item 1, and the list must still hold rows
        // beyond its headers and footers.
        assertEquals(1, ((android.support.v4.view.ViewPager) a.findViewById(R.id.main_pager)).getCurrentItem());
        assertTrue(list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());

        row.findViewById(R.id.btn_cancel_order).performClick();
        // button3 of the latest dialog confirms the cancel.
        shadowOf(ShadowDialog.getLatestDialog()).clickOn(R.id.text_dialog_button3);
        TestServer.waitForTasks();
        assertFalse(AgencyCommands.orders(TestServer.start()).containsKey(order.orderId));
        assertEquals(a.getString(R.string.agency_cancel_order_success), ShadowToast.getTextOfLatestToast());

        // With the last order gone, paying all has nothing to pay and opens no pay dialog.
        Dialog cancelDialog = ShadowDialog.getLatestDialog();
        page.findViewById(R.id.btn_pay_all).performClick();
        // The same dialog object still being latest shows pay-all opened no new one.
        assertEquals(cancelDialog, ShadowDialog.getLatestDialog());
    }
}
