package com.android.cheyooh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.cheyooh.beijing.R;
import com.android.cheyooh.push.MsgCenterActivity;
import com.android.cheyooh.push.PushDatabase;
import com.android.cheyooh.push.PushReceiver;
import com.umeng.fb.UMFeedbackService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

    /**
     * getNextStartedActivity takes the intent off the shadow's queue, so each call sees only what
     * started since the last call.
     */
    private static String started(MoreActivity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void theRowsOpenAboutTheMessageCentreAndFeedback() {
        MoreActivity a = Robolectric.buildActivity(MoreActivity.class).setup().get();
        assertEquals(a.getString(R.string.setting),
                ((TextView) a.findViewById(R.id.title_bar_text)).getText().toString());

        a.findViewById(R.id.more_page_about_layout).performClick();
        assertEquals(AboutActivity.class.getName(), started(a));
        a.findViewById(R.id.more_page_msg_center).performClick();
        assertEquals(MsgCenterActivity.class.getName(), started(a));

        a.findViewById(R.id.more_page_feedback_layout).performClick();
        // The feedback dialog's view is an EditText; the text goes in before the positive button
        // is pressed.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("查询结果不准");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled so anything the send posted has run before the sent list is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> sent = UMFeedbackService.getSentFeedback();
        // The last feedback sent is the typed text, a space, then more details that include
        // carInfo=.
        assertTrue(sent.get(sent.size() - 1).startsWith("查询结果不准 "));
        assertTrue(sent.get(sent.size() - 1).contains("carInfo="));
    }

    @Test
    public void theUpdateCheckSaysThereIsNoNewerVersion() {
        MoreActivity a = Robolectric.buildActivity(MoreActivity.class).setup().get();
        a.findViewById(R.id.more_page_check_update_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("您当前已经是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void turningPushOffKeepsMessagesOut() {
        MoreActivity a = Robolectric.buildActivity(MoreActivity.class).setup().get();
        CheckBox push = (CheckBox) a.findViewById(R.id.more_page_push_switch);
        // Push starts enabled; one click turns it off.
        assertTrue(push.isChecked());
        push.performClick();
        assertFalse(PushReceiver.getPushEnable(a));

        // A message that arrives while push is off must not be stored, so the database stays
        // empty.
        new PushReceiver().onReceive(a, new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_TITLE, "活动").putExtra(JPushInterface.EXTRA_MESSAGE, "内容"));
        assertTrue(PushDatabase.instance(a).findAll().isEmpty());
    }
}
