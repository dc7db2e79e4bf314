/*
 * Runs the violation agency flow end to end on the stub server. openAgency registers and logs in a
 * new user, then opens the violation query for 粤B12345 in 深圳. It taps the agency button and builds
 * the agency screen from the exact intent that the query screen started. The test selects one
 * violation, fills in the contact details and submits the order, then finds that order in the
 * server's AgencyCommands store by serial number. It pays twice: first with PayService answering
 * UNPAID, then PAID. After each payment it checks the result page and the stored order state, and
 * finally it follows the result page to the paid orders list. tearDown destroys both screens and
 * sets PayService back to UNPAID for later tests.
 */
package com.android.cheyooh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.cheyooh.Models.AgencyOrderModel;
import com.android.cheyooh.Models.TrafficViolation;
import com.android.cheyooh.Models.UserCarInfo;
import com.android.cheyooh.TestServer;
import com.android.cheyooh.adapter.BaseAgencyOrderAdapter;
import com.android.cheyooh.adapter.SelectWzAgnetAdapter;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.fragment.AgencyAlreadyPayOrderFragment;
import com.android.cheyooh.server.parts.AgencyCommands;
import com.payservice.PayService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WzAgencyMainActivityTest {
    /**
     * Both controllers are kept as fields so that tearDown can destroy the screens that openAgency
     * built.
     */
    private ActivityController<TrafficViolationQueryActivity> query;
    private ActivityController<WzAgencyMainActivity> agency;

    @After
    public void tearDown() {
        // The test expects payment to fail until it sets PAID, so every test must begin with
        // UNPAID.
        PayService.setAnswer(PayService.UNPAID);
        // The agency screen is destroyed before the query screen, the reverse of the order they
        // were opened in.
        agency.pause().stop().destroy();
        query.pause().stop().destroy();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Opens the orders manager as the intent asks (on the paid orders) and looks for the order there. */
    static boolean listedAsPaid(Intent orders, String orderId) {
        // The manager is built from the given intent, so it opens on the page that intent asks
        // for.
        AgencyOrderManagerActivity m = Robolectric.buildActivity(AgencyOrderManagerActivity.class, orders).setup().get();
        TestServer.waitForTasks();
        boolean listed = false;
        // Every fragment is inspected, but only the paid-orders fragment's list counts.
        for (Fragment f : m.getSupportFragmentManager().getFragments()) {
            if (f instanceof AgencyAlreadyPayOrderFragment) {
                ListView paid = (ListView) f.getView().findViewById(R.id.lv_agecny);
                // The list view wraps its adapter in a HeaderViewListAdapter, so the real order
                // adapter has to be unwrapped first.
                BaseAgencyOrderAdapter pa = (BaseAgencyOrderAdapter) ((android.widget.HeaderViewListAdapter)
                        paid.getAdapter()).getWrappedAdapter();
                for (AgencyOrderModel o : pa.getList()) {
                    // Using |= keeps the flag true once any row matches; a missing order leaves it
                    // false.
                    listed |= o.getOrderId().equals(orderId);
                }
            }
        }
        return listed;
    }

    /** A logged-in user queries 粤B12345 in 深圳 and opens the agency from the result. */
    private WzAgencyMainActivity openAgency() {
        Context c = RuntimeEnvironment.getApplication();
        // The user must be logged in before the query screen opens.
        TestAccounts.registerAndLogin(c, TestAccounts.newPhone(), "pass123");
        UserCarInfo car = new UserCarInfo();
        car.setLpn("粤B12345");
        car.setVao("深圳");
        car.setVin("123456");
        car.setVfn("654321");
        Intent it = new Intent(c, TrafficViolationQueryActivity.class)
                .putExtra(TrafficViolationQueryActivity.EXTRA_KEY_USER_CAR, car);
        query = Robolectric.buildActivity(TrafficViolationQueryActivity.class, it).setup();
        // The query test's own settling step is reused, so the query results are in place before
        // the agency button is tapped.
        TrafficViolationQueryActivityTest.afterPullRefresh();
        query.get().findViewById(R.id.traffic_agency).performClick();
        Intent started = shadowOf(query.get()).getNextStartedActivity();
        // Building the agency screen from the started intent keeps every extra the query screen
        // passed along.
        agency = Robolectric.buildActivity(WzAgencyMainActivity.class, started).setup();
        TestServer.waitForTasks();
        return agency.get();
    }

    @Test
    public void pickConfirmAndPayUnpaidFailsThenPaidSucceedsAndTheOrderIsListedAsPaid() {
        WzAgencyMainActivity a = openAgency();
        ListView list = (ListView) a.findViewById(R.id.agentListview);
        // The explicit layout makes the list create row children, so getChildAt below returns a
        // view.
        list.layout(0, 0, 480, 4000);
        SelectWzAgnetAdapter adapter = (SelectWzAgnetAdapter) ((android.widget.HeaderViewListAdapter)
                list.getAdapter()).getWrappedAdapter();
        List<TrafficViolation> rows = adapter.getList();
        int k = 0;
        // Finds the adapter index of the violation at this crossing; it throws
        // IndexOutOfBoundsException if no row has that location.
        while (!rows.get(k).getLocation().equals("深南大道与彩田路交叉口")) {
            k++;
        }
        // The list position adds the header count to the adapter index, and the child index
        // subtracts the first visible position: with one header, k = 2 and nothing scrolled, pos
        // is 3 and child 3 is clicked.
        int pos = list.getHeaderViewsCount() + k;
        list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, pos);
        assertEquals("1", text(a.getWindow().getDecorView(), R.id.txtSelectedCount));
        // Selecting that single violation makes the total price 230.
        assertEquals("230", text(a.getWindow().getDecorView(), R.id.txtTotalPrice));

        a.findViewById(R.id.btnNextStep).performClick();
        // Idling lets the next step's views appear before the name and phone fields are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) a.findViewById(R.id.editTextTrueName)).setText("张三");
        ((EditText) a.findViewById(R.id.editTextPhoneNumber)).setText("13800138000");
        a.findViewById(R.id.btnSubmitOrder).performClick();
        TestServer.waitForTasks();
        // Submitting the order leaves its serial number in the activity's intent, which links the
        // screen to the server's order.
        String serialNo = a.getIntent().getStringExtra("serialNo");
        AgencyCommands.Order order = null;
        // Scans all stored orders for that serial number; if none matches, order stays null and
        // the state checks throw.
        for (AgencyCommands.Order o : AgencyCommands.orders(TestServer.start()).values()) {
            if (serialNo.equals(o.serialNo)) {
                order = o;
            }
        }

        // The payment stand-in answers unpaid: the result page says the payment failed.
        a.findViewById(R.id.btnBuy).performClick();
        TestServer.waitForTasks();
        assertEquals(a.getString(R.string.buy_failed), text(a.getWindow().getDecorView(), R.id.txtResult));
        assertEquals(AgencyCommands.State.PAY_FAIL, order.state);

        // Paying again once the service answers paid succeeds.
        a.findViewById(R.id.btnRebuy).performClick();
        // Rebuy goes back to the payment step, and idling shows it again before the answer is
        // switched to PAID.
        shadowOf(Looper.getMainLooper()).idle();
        PayService.setAnswer(PayService.PAID);
        a.findViewById(R.id.btnBuy).performClick();
        TestServer.waitForTasks();
        assertEquals(a.getString(R.string.buy_success), text(a.getWindow().getDecorView(), R.id.txtResult));
        // A successful payment moves the order to HANDLEING on the server.
        assertEquals(AgencyCommands.State.HANDLEING, order.state);

        // The result page leads to the paid orders; there the order is listed.
        a.findViewById(R.id.btnQueryOrder).performClick();
        Intent orders = shadowOf(a).getNextStartedActivity();
        // The started intent must ask the manager for its already-paid page, which listedAsPaid
        // then opens.
        assertEquals(AgencyOrderManagerActivity.PAGE_ALEADY_PAY,
                orders.getIntExtra(AgencyOrderManagerActivity.DISPLAY_POS, -1));
        assertTrue(listedAsPaid(orders, order.orderId));
    }
}
