/*
 * Tests the delete flow of the accounting record detail screen in three cases. The first is a
 * record stored only on the device. The second is one uploaded to the stub server by SynNoteInfo.
 * The third is one marked as uploaded under an id the server never received. saveNote writes a
 * wash record into AccountingDatabase, and open passes it to the screen wrapped in a ChargeItem.
 * confirmDelete clicks delete and then the dialog's first button. stored finds the record again by
 * id among the records of its month.
 */
package com.android.cheyooh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.android.cheyooh.AccountingTests;
import com.android.cheyooh.Models.AccountingModel;
import com.android.cheyooh.Models.ChargeItem;
import com.android.cheyooh.TestServer;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.database.AccountingDatabase;
import com.android.cheyooh.interfaces.SynDataInfoRes;
import com.android.cheyooh.server.StubServer;
import com.android.cheyooh.server.parts.AccountingCommands;
import com.android.cheyooh.util.SynNoteInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChargeInfoActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The fixed date decides which month stored searches later, so every record made here is found
     * by findOfMonth on that same date.
     */
    private AccountingModel saveNote(double amount) {
        AccountingModel m = new AccountingModel();
        m.setAmount(amount);
        m.setType(AccountingModel.ConsumptionType.WASH);
        m.setDate("2024-06-08");
        m.setRemark("精洗");
        AccountingDatabase.instance(context).save(m);
        return m;
    }

    private ChargeInfoActivity open(AccountingModel m) {
        Intent it = new Intent(context, ChargeInfoActivity.class);
        it.putExtra(ChargeInfoActivity.EXTRA_CHARGE, new ChargeItem(m, 1));
        return Robolectric.buildActivity(ChargeInfoActivity.class, it).setup().get();
    }

    private static void confirmDelete(ChargeInfoActivity a) {
        a.findViewById(R.id.charge_info_delete).performClick();
        shadowOf(ShadowDialog.getLatestDialog()).clickOn(R.id.text_dialog_button1);
    }

    private AccountingModel stored(AccountingModel m) {
        // This returns null when no record of that month has the same id, which is how the tests
        // confirm a record was deleted.
        for (AccountingModel n : AccountingDatabase.instance(context).findOfMonth(m.getDate())) {
            if (n.getId().equals(m.getId())) {
                return n;
            }
        }
        return null;
    }

    @Test
    public void aRecordNeverSyncedIsDeletedOnTheDevice() {
        AccountingModel m = saveNote(35);
        ChargeInfoActivity a = open(m);
        // An amount of 35 is shown as "35" with no decimals, and the WASH type appears as its
        // display label rather than the enum name.
        assertEquals("35", ((TextView) a.findViewById(R.id.charge_info_amount)).getText().toString());
        assertEquals("洗车", ((TextView) a.findViewById(R.id.charge_info_type)).getText().toString());
        confirmDelete(a);
        assertTrue(a.isFinishing());
        assertNull(stored(m));
    }

    @Test
    public void deletingASyncedRecordAlsoDeletesItOnTheServer() {
        StubServer server = TestServer.start();
        AccountingTests.login(context, "h14-del");
        AccountingModel m = saveNote(60);
        // A one-element array lets the anonymous callback set a flag that the lambda given to
        // waitUntil reads. Captured locals must be effectively final, so a plain boolean could not
        // be reassigned.
        final boolean[] synced = new boolean[1];
        new SynNoteInfo(context, new SynDataInfoRes() {
            @Override
            public void synDataResult(boolean successful) {
                synced[0] = successful;
            }
        }).synData();
        AccountingTests.waitUntil(() -> synced[0]);
        // The test holds this list and checks it is empty after the delete. It therefore relies on
        // the list reflecting the server's later changes, and must see exactly one note before
        // deleting.
        List<Map<String, Object>> kept = AccountingCommands.notes(server).get("h14-del");
        assertEquals(1, kept.size());

        // The record is read back from the database after the sync, not taken from the local m, so
        // the ChargeItem carries what the sync stored for it.
        ChargeInfoActivity a = open(stored(m));
        confirmDelete(a);
        AccountingTests.waitUntil(a::isFinishing);
        assertEquals("记录已删除", ShadowToast.getTextOfLatestToast());
        assertTrue(kept.isEmpty());
        assertNull(stored(m));
    }

    @Test
    public void aServerDeleteThatFailsOffersARetry() {
        TestServer.start();
        AccountingTests.login(context, "h14-delfail");
        AccountingModel m = saveNote(80);
        // This marks the record as uploaded under server id "n-gone" for this user, but no note
        // was ever created on the stub server. That mismatch is what makes the server-side delete
        // fail.
        AccountingDatabase.instance(context).setUploaded(m.getId(), "n-gone", "h14-delfail");
        ChargeInfoActivity a = open(stored(m));
        confirmDelete(a);
        // The dialog is polled rather than checked once because the server call finishes in the
        // background; the retry prompt is matched by its content text.
        AccountingTests.waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView content = (TextView) d.findViewById(R.id.text_dialog_content_tv);
            return d.isShowing() && content.getText().toString().equals("服务器上的记录删除失败，是否重试？");
        });
        // No (the dialog's second button): the screen closes; the record stays deleted on the device.
        shadowOf(ShadowDialog.getLatestDialog()).clickOn(R.id.text_dialog_button3);
        assertTrue(a.isFinishing());
        assertNull(stored(m));
    }
}
