/*
 * Exercises the refund form for an agency order against the in-process test server. Each test
 * registers a fresh user and puts one order owned by that user into the server's order map. It
 * then opens the form with that order id, picks the bank and the branch place through the form's
 * own dialogs, types the card and name, and submits. The order object put into the map is the one
 * the server changes, so assertions read its state and refund fields directly. Cases cover a
 * failed order moving to REFUND, an empty card number caught on the form, and an unpaid order the
 * server refuses.
 */
package com.android.cheyooh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.android.cheyooh.Models.UserInfo;
import com.android.cheyooh.TestServer;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.server.parts.AgencyCommands;
import com.android.cheyooh.view.picker.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RefundActivityTest {
    /**
     * Set only by open, so tearDown assumes every test calls open first.
     */
    private ActivityController<RefundActivity> controller;
    private AgencyCommands.Order order;

    @After
    public void tearDown() {
        // Finishes the lifecycle that setup began, so no activity is left running into the next
        // test.
        controller.pause().stop().destroy();
    }

    /** A new logged-in user with one agency order in the given state, and the refund form for it. */
    private RefundActivity open(AgencyCommands.State state) {
        TestAccounts.registerAndLogin(RuntimeEnvironment.getApplication(), TestAccounts.newPhone(),
                "pass123");
        order = new AgencyCommands.Order();
        // A nanoTime suffix keeps order ids distinct among tests that share the one server's order
        // map.
        order.orderId = "T" + System.nanoTime();
        // Read after registerAndLogin so the order belongs to the user who is logged in when the
        // form loads it.
        order.uid = UserInfo.getUid(RuntimeEnvironment.getApplication());
        order.lpn = "粤B12345";
        order.penalty = 100;
        order.fee = 20;
        order.state = state;
        // start hands back the running server, which is the way to reach its order map.
        AgencyCommands.orders(TestServer.start()).put(order.orderId, order);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RefundActivity.class)
                .putExtra(RefundActivity.ORDER_ID, order.orderId);
        // setup takes the activity through create, start and resume, so the form has loaded by the
        // time it is returned.
        controller = Robolectric.buildActivity(RefundActivity.class, intent).setup();
        return controller.get();
    }

    /** Picks the bank and the branch's province and city in their dialogs, and types card and name. */
    private static void fill(RefundActivity a, String bank, String province, String card, String name) {
        a.findViewById(R.id.tv_bank).performClick();
        Dialog banks = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) banks.findViewById(R.id.gv_banks);
        // Clicks each grid entry whose text contains the bank name, so callers must pass a name
        // that matches the bank they mean.
        for (int i = 0; i < grid.getCount(); i++) {
            if (grid.getItemAtPosition(i).toString().contains(bank)) {
                grid.performItemClick(null, i, i);
            }
        }

        a.findViewById(R.id.tv_address).performClick();
        Dialog places = ShadowDialog.getLatestDialog();
        // Turns the province name into its wheel position through the same string array; a name
        // not in the array gives -1.
        int index = Arrays.asList(a.getResources().getStringArray(R.array.bank_provinces)).indexOf(province);
        ((WheelView) places.findViewById(R.id.wv_provice)).setCurrentItem(index);
        places.findViewById(R.id.bt_ok).performClick();

        ((EditText) a.findViewById(R.id.et_card)).setText(card);
        ((EditText) a.findViewById(R.id.et_name)).setText(name);
    }

    private static void submit(RefundActivity a) {
        a.findViewById(R.id.bt_submit).performClick();
        // Waits for background tasks so the server's reply has been handled before any assertion
        // runs.
        TestServer.waitForTasks();
    }

    @Test
    public void paidOrderRefundIsSentAndTheOrderIsRefunding() {
        RefundActivity a = open(AgencyCommands.State.HANDLE_FAIL);
        fill(a, "招商银行", "广东", "6225880212345678", "李雷");
        // The city wheel is never touched, so it keeps its default, which for 广东 reads 广州 and is
        // sent as the city.
        assertEquals("广东省广州市", ((TextView) a.findViewById(R.id.tv_address)).getText().toString());
        submit(a);

        assertEquals(a.getString(R.string.submit_refund_info_success), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(order.orderId, shadowOf(a).getResultIntent().getStringExtra(RefundActivity.ORDER_ID));
        // The server moved the order from HANDLE_FAIL to REFUND and stored the submitted fields in
        // its refund map.
        assertEquals(AgencyCommands.State.REFUND, order.state);
        assertEquals("招商银行", order.refund.get("bankName"));
        assertEquals("广州", order.refund.get("city"));
        assertEquals("6225880212345678", order.refund.get("cardNumber"));
        assertEquals("李雷", order.refund.get("name"));
    }

    @Test
    public void emptyAccountIsRefusedOnTheForm() {
        RefundActivity a = open(AgencyCommands.State.HANDLE_FAIL);
        fill(a, "中国银行", "北京", "", "李雷");
        submit(a);

        // The card tip shows and nothing reaches the server: the state stays HANDLE_FAIL and
        // refund stays null.
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_card_tip).getVisibility());
        assertFalse(a.isFinishing());
        assertEquals(AgencyCommands.State.HANDLE_FAIL, order.state);
        assertNull(order.refund);
    }

    @Test
    public void unpaidOrderIsNotRefunded() {
        RefundActivity a = open(AgencyCommands.State.UNPAY);
        fill(a, "中国银行", "北京", "6217000010001234567", "李雷");
        submit(a);

        // The form is complete here, so the failure toast comes from the server refusing an UNPAY
        // order, and the screen stays open.
        assertEquals(a.getString(R.string.submit_refund_info_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals(AgencyCommands.State.UNPAY, order.state);
    }
}
