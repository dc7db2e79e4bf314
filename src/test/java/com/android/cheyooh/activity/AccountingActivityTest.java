package com.android.cheyooh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.cheyooh.AccountingTests;
import com.android.cheyooh.Models.AccountingModel;
import com.android.cheyooh.TestServer;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.database.AccountingDatabase;
import com.android.cheyooh.server.StubServer;
import com.android.cheyooh.server.parts.AccountingCommands;
import com.android.cheyooh.view.picker.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AccountingActivityTest {

    /**
     * Runs after every test because aFailedSyncIsReported stops the shared server.
     */
    @After
    public void restartServer() {
        TestServer.start();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String today() {
        // Same pattern as the dates the activity shows, taken at call time.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Calendar.getInstance().getTime());
    }

    private static ChargeDetailActivity openDetail(AccountingActivity a) {
        a.findViewById(R.id.accounting_detail_layout).performClick();
        Intent it = shadowOf(a).getNextStartedActivity();
        ChargeDetailActivity d = Robolectric.buildActivity(ChargeDetailActivity.class, it).setup().get();
        // The detail loads in the background; waiting for the progress bar to go keeps later reads
        // off a half-filled page.
        AccountingTests.waitUntil(() -> d.findViewById(R.id.wait_view_layout_progress_bar).getVisibility() != View.VISIBLE);
        return d;
    }

    @Test
    public void aRecordAddedForAPickedDateShowsInTheTotalsAndInItsMonth() {
        AccountingActivity a = Robolectric.buildActivity(AccountingActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.accounting_amount_et)).setText("120");
        a.findViewById(R.id.accounting_type_layout).performClick();
        ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.options_dialog_list);
        // Row 2 of the type dialog is 保养, as the next line checks.
        options.performItemClick(null, 2, 2);
        assertEquals("保养", text(a, R.id.accounting_type_tv));

        // The same day of last month, picked on the date wheels.
        a.findViewById(R.id.accounting_date_layout).performClick();
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        // The year wheel has this year at item 20, so last month in January lands on 19. The month
        // wheel is 0-based like Calendar.MONTH. The day wheel is left alone.
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        ((WheelView) picker.findViewById(R.id.popup_datepicker_year)).setCurrentItem(20 + last.get(Calendar.YEAR) - thisYear);
        ((WheelView) picker.findViewById(R.id.popup_datepicker_month)).setCurrentItem(last.get(Calendar.MONTH));
        picker.findViewById(R.id.popup_datepicker_confirm).performClick();
        // Checked against the formatted Calendar date, so the picked wheels must yield exactly
        // last month's date.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(last.getTime());
        assertEquals(date, text(a, R.id.accounting_date_tv));

        ((EditText) a.findViewById(R.id.accounting_remark_desc_et)).setText("首次保养");
        a.findViewById(R.id.accounting_save_btn).performClick();
        // The save runs in the background; the total changing is the sign it has finished.
        AccountingTests.waitUntil(() -> text(a, R.id.accounting_amount_tv).equals("120"));
        // Last month also falls within the three-month total.
        assertEquals("120", text(a, R.id.accounting_amount_of_three_months_tv));
        // The form is ready for the next record.
        assertEquals("", text(a, R.id.accounting_amount_et));
        assertEquals(today(), text(a, R.id.accounting_date_tv));

        ChargeDetailActivity d = openDetail(a);
        // The detail opens on the current month, which holds nothing.
        assertEquals("当月没有记录", text(d, R.id.wait_view_layout_textview));
        d.findViewById(R.id.charge_detail_prev_month).performClick();
        AccountingTests.waitUntil(() -> d.findViewById(R.id.charge_detail_total).getVisibility() == View.VISIBLE);
        assertEquals("总支出：120", text(d, R.id.charge_detail_total));
        ListView list = (ListView) d.findViewById(R.id.charge_detail_listview);
        ListAdapter adapter = list.getAdapter();
        // One record gives two rows, and the record is in the second.
        assertEquals(2, adapter.getCount());
        View row = adapter.getView(1, null, list);
        assertEquals("保养", ((TextView) row.findViewById(R.id.charge_item_type)).getText().toString());
        assertEquals("首次保养", ((TextView) row.findViewById(R.id.charge_item_desc)).getText().toString());
    }

    @Test
    public void aRecordWithoutAnAmountIsRefused() {
        AccountingActivity a = Robolectric.buildActivity(AccountingActivity.class).setup().get();
        a.findViewById(R.id.accounting_type_layout).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.options_dialog_list)).performItemClick(null, 0, 0);
        a.findViewById(R.id.accounting_save_btn).performClick();
        AccountingTests.waitUntil(() -> true);
        assertEquals("请输入消费金额", ShadowToast.getTextOfLatestToast());
        // Nothing reached the database: the stored amount stays 0.
        assertEquals(0d, AccountingDatabase.instance(a).getAmount(), 0.001);

        // A lone decimal point, which the number field lets through, is refused the same way.
        ShadowToast.reset();
        ((EditText) a.findViewById(R.id.accounting_amount_et)).setText(".");
        // The earlier toast was reset, so the next assertion sees only the refusal of the lone
        // point.
        a.findViewById(R.id.accounting_save_btn).performClick();
        assertEquals("请输入消费金额", ShadowToast.getTextOfLatestToast());
        assertEquals(0d, AccountingDatabase.instance(a).getAmount(), 0.001);
    }

    @Test
    public void theDetailShowsTheChosenCategorysRecords() {
        AccountingDatabase db = AccountingDatabase.instance(RuntimeEnvironment.getApplication());
        // Written straight to the database, bypassing the form.
        db.save(note(200, AccountingModel.ConsumptionType.FUEL, today()));
        db.save(note(10, AccountingModel.ConsumptionType.PARKING, today()));
        ChargeDetailActivity d = Robolectric.buildActivity(ChargeDetailActivity.class).setup().get();
        AccountingTests.waitUntil(() -> d.findViewById(R.id.charge_detail_total).getVisibility() == View.VISIBLE);
        assertEquals("总支出：210", text(d, R.id.charge_detail_total));

        d.findViewById(R.id.charge_detail_choose_type).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView()).performItemClick(null, 2, 2);
        // Row 2 of the category popup is 停车; the total drops to the 10 of that record alone.
        AccountingTests.waitUntil(() -> text(d, R.id.charge_detail_total).equals("总支出：10"));
        assertEquals("停车", text(d, R.id.charge_detail_choose_type));
        // Two rows for the one 停车 record, as in the first test.
        assertEquals(2, ((ListView) d.findViewById(R.id.charge_detail_listview)).getAdapter().getCount());
    }

    @Test
    public void aLoggedInUsersNotesComeBackFromTheServerOnAFreshInstallAndNewOnesGoUp() {
        StubServer server = TestServer.start();
        // 10002 is the seeded user whose notes the server returns.
        AccountingTests.login(RuntimeEnvironment.getApplication(), "10002");
        AccountingActivity a = Robolectric.buildActivity(AccountingActivity.class).setup().get();
        // The seed data keeps two notes for this user: 300 and 15.
        AccountingTests.waitUntil(() -> text(a, R.id.accounting_amount_tv).equals("315"));
        // The sync dialog has closed by the time the total shows.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ((EditText) a.findViewById(R.id.accounting_amount_et)).setText("50");
        a.findViewById(R.id.accounting_type_layout).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.options_dialog_list)).performItemClick(null, 4, 4);
        a.findViewById(R.id.accounting_save_btn).performClick();
        AccountingTests.waitUntil(() -> text(a, R.id.accounting_amount_tv).equals("365"));
        // The server's notes for this user; the new one is the last.
        List<Map<String, Object>> kept = AccountingCommands.notes(server).get("10002");
        Map<String, Object> last = kept.get(kept.size() - 1);
        assertEquals(50d, (Double) last.get("amount"), 0.001);
        // Type row 4, picked above, reaches the server as 4.
        assertEquals(4, last.get("type"));
        assertEquals(today(), last.get("date"));
        // Every local note, the new one included, is marked uploaded.
        assertTrue(db().findNotUploaded().isEmpty());
    }

    @Test
    public void aFailedSyncIsReported() {
        // The server is stopped before the activity starts, so the first sync fails.
        AccountingTests.login(RuntimeEnvironment.getApplication(), "h14-offline");
        TestServer.stop();
        AccountingActivity a = Robolectric.buildActivity(AccountingActivity.class).setup().get();
        AccountingTests.waitUntil(() -> "同步失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Nothing came back, so the total stays 0.
        assertEquals("0", text(a, R.id.accounting_amount_tv));
    }

    private static AccountingDatabase db() {
        return AccountingDatabase.instance(RuntimeEnvironment.getApplication());
    }

    private static AccountingModel note(double amount, AccountingModel.ConsumptionType type, String date) {
        AccountingModel m = new AccountingModel();
        m.setAmount(amount);
        m.setType(type);
        m.setDate(date);
        m.setRemark("");
        return m;
    }
}
