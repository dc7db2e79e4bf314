/*
 * Robolectric tests of push handling. The push helper builds a push-SDK intent with a title, a
 * message and a JSON extra carrying msg_id, msg_time and an optional url, then hands it straight
 * to PushReceiver. The receiver stores the message in PushDatabase and posts a notification. The
 * message centre activity is then built, and rows reads its list by turning every adapter item,
 * day headers included, into its title. Tests cover opening a message, opening a link message from
 * its notification, grouping by day with a pinned header, a message delivered twice and a message
 * without extras.
 */
package com.android.cheyooh.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.cheyooh.activity.BrowserActivity;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.view.PinnedHeaderListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Formats today shifted by offset days as yyyy-MM-dd, the form msg_time takes; an offset of -1
     * gives yesterday.
     */
    private static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
    }

    private void push(String action, String id, String date, String title, String text, String type, String url) {
        // The extra is hand-built JSON: id m1 with no url gives
        // {"msg_id":"m1","msg_time":"<day>"}, and a url adds ,"url":"..." before the closing
        // brace.
        Intent it = new Intent(action)
                .putExtra(JPushInterface.EXTRA_TITLE, title)
                .putExtra(JPushInterface.EXTRA_MESSAGE, text)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"msg_id\":\"" + id + "\",\"msg_time\":\"" + date + "\""
                        + (url == null ? "" : ",\"url\":\"" + url + "\"") + "}");
        // The content type is added only when given; the link test passes "2".
        if (type != null) {
            it.putExtra(JPushInterface.EXTRA_CONTENT_TYPE, type);
        }
        // Calls onReceive directly, so no broadcast dispatch is involved.
        new PushReceiver().onReceive(app, it);
    }

    private static List<String> rows(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Header rows are PushModel items too, and their titles are the day labels.
            titles.add(((PushModel) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    @Test
    public void aReceivedMessageIsListedUnderTodayAndOpensItsText() {
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "m1", day(0), "限行提醒", "明天尾号1和6限行", null, null);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // One received message posts one notification.
        assertEquals(1, shadowOf(nm).size());

        MsgCenterActivity a = Robolectric.buildActivity(MsgCenterActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.msg_center_pinned_header_listview);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The first row is the today header and the second is the message under it.
        assertEquals("[今天, 限行提醒]", rows(list).toString());

        // Position 1 is the message row; a real row view is built with getView and passed as the
        // clicked view.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(MsgContentActivity.class.getName(), open.getComponent().getClassName());
        // Opening a message marks it as read in the database.
        assertTrue(PushDatabase.instance(app).findAll().get(0).isRead());

        MsgContentActivity content = Robolectric.buildActivity(MsgContentActivity.class, open).setup().get();
        assertEquals("限行提醒", ((TextView) content.findViewById(R.id.msg_content_title_tv)).getText().toString());
        // The body is shown indented by eight spaces before the text.
        assertEquals("        明天尾号1和6限行", ((TextView) content.findViewById(R.id.msg_content_tv)).getText().toString());
    }

    @Test
    public void theOpenedNotificationOfALinkMessageShowsThePage() {
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "m2", day(0), "车展开幕", "点击查看", "2", "http://localhost:8360/page");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // getSavedIntent gives the intent wrapped in the notification's PendingIntent.
        Intent opened = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(JPushInterface.ACTION_NOTIFICATION_OPENED, opened.getAction());
        assertEquals(app.getPackageName(), opened.getPackage());

        // Feeding the opened intent back to the receiver acts out the user's tap on the
        // notification.
        new PushReceiver().onReceive(app, opened);
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://localhost:8360/page", page.getStringExtra("url"));
        assertEquals("车展开幕", page.getStringExtra("title"));
        assertTrue(PushDatabase.instance(app).findAll().get(0).isRead());
    }

    @Test
    public void olderDaysGetTheirOwnHeaders() {
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "old", "2015-06-01", "旧消息", "一", null, null);
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "y", day(-1), "昨天的消息", "二", null, null);
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "t", day(0), "今天的消息", "三", null, null);
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "t2", day(0), "年检提醒", "四", null, null);

        MsgCenterActivity a = Robolectric.buildActivity(MsgCenterActivity.class).setup().get();
        PinnedHeaderListView list = (PinnedHeaderListView) a.findViewById(R.id.msg_center_pinned_header_listview);
        // Newer days come first, and within today the later-pushed message comes first; today and
        // yesterday get word labels, and older days get their date string.
        assertEquals("[今天, 年检提醒, 今天的消息, 昨天, 昨天的消息, 2015-06-01, 旧消息]", rows(list).toString());

        // Scrolled to the second day's message, the pinned header shows that day.
        list.configureHeaderView(4);
        // Position 4 is yesterday's message, whose header sits at row 3; mHeaderView is private,
        // so it is read by reflection.
        View header = ReflectionHelpers.getField(list, "mHeaderView");
        assertEquals("昨天", ((TextView) header.findViewById(R.id.car_model_list_header_text)).getText().toString());
    }

    @Test
    public void aMessageDeliveredTwiceIsStoredOnce() {
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "m3", day(0), "保养提示", "该换机油了", null, null);
        // The second delivery uses the notification-received action with the same msg_id, and the
        // store still keeps a single row.
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "m3", day(0), "保养提示", "该换机油了", null, null);
        assertEquals(1, PushDatabase.instance(app).findAll().size());
    }

    @Test
    public void aMessageWithoutExtrasIsListedUnderToday() {
        // With no EXTRA_EXTRA there is no msg_time, yet the message is still filed under the today
        // header.
        new PushReceiver().onReceive(app, new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_TITLE, "欢迎").putExtra(JPushInterface.EXTRA_MESSAGE, "欢迎使用"));
        MsgCenterActivity a = Robolectric.buildActivity(MsgCenterActivity.class).setup().get();
        assertEquals("[今天, 欢迎]", rows((ListView) a.findViewById(R.id.msg_center_pinned_header_listview)).toString());
    }
}
