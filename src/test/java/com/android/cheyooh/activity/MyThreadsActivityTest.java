package com.android.cheyooh.activity;

import static com.android.cheyooh.activity.NewsTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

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
public class MyThreadsActivityTest {
    /**
     * Kept so tearDown can pause, stop and destroy the activity after each test.
     */
    private ActivityController<MyThreadsActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private MyThreadsActivity open(int unread) {
        // The server starts before the activity is built so its first load is answered;
        // waitForTasks waits for that load.
        TestServer.start();
        // The extra feeds the unread marker on the replies tab: with 1 it shows at first.
        Intent it = new Intent(app(), MyThreadsActivity.class).putExtra("unread_num", unread);
        controller = Robolectric.buildActivity(MyThreadsActivity.class, it).setup();
        TestServer.waitForTasks();
        return controller.get();
    }

    /** The list of the tab shown (0 threads, 1 replies), laid out so that its rows exist. */
    private static ListView list(MyThreadsActivity a, int tab) {
        View page = ((android.support.v4.view.ViewPager) a.findViewById(R.id.main_pager)).getChildAt(tab);
        ListView list = (ListView) page.findViewById(R.id.infomation_layout_listview);
        // A list outside a window has no size and makes no child rows. Measuring and laying it out
        // at 480x4000 creates them for getChildAt. Calling this again also lets the list see its
        // footer.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** Row i of the list (its header comes first). */
    private static View row(ListView list, int i) {
        // Child 0 is the header, so data row i is child i + 1; this holds only while the list is
        // at the top.
        return list.getChildAt(i + 1);
    }

    private static Intent clickRow(MyThreadsActivity a, ListView list, int i) {
        // Position and id count the header too, hence i + 1.
        list.performItemClick(row(list, i), i + 1, i + 1);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void theThreadsTabListsTheUsersCommentsAndRepliesAndOpensThem() {
        UserInfo me = ForumTests.newUser(app());
        ForumTests.comment(app(), "102", "空调确实要注意");
        ForumTests.reply(app(), "5003", "说得对");
        MyThreadsActivity a = open(0);
        ListView list = list(a, 0);
        // Two data rows plus the header and the footer.
        assertEquals(2 + 2, list.getCount());

        // The latest first: the reply, under the thread it answers.
        View reply = row(list, 0);
        assertEquals(me.getAlias(), text(reply, R.id.tv_name));
        assertEquals("回复车友0002：说得对", text(reply, R.id.tv_content));
        assertEquals("原话题：学习了，谢谢分享", text(reply, R.id.tv_title));
        assertEquals(View.GONE, reply.findViewById(R.id.tv_thread).getVisibility());
        View comment = row(list, 1);
        assertEquals("空调确实要注意", text(comment, R.id.tv_content));
        assertEquals("原文：夏季用车：空调使用的五个误区", text(comment, R.id.tv_title));
        assertEquals("0回复", text(comment, R.id.tv_thread));

        // A reply opens its thread: comment id 5003 and article 101.
        Intent thread = clickRow(a, list, 0);
        assertEquals(OriginThreadsActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals("5003", thread.getStringExtra("comment_id"));
        assertEquals("101", thread.getStringExtra("info_id"));
        Intent news = clickRow(a, list, 1);
        assertEquals(InformationDetailActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("102", news.getStringExtra("information_id"));
    }

    @Test
    public void theRepliesTabListsRepliesToTheUserAndClearsTheUnreadMarker() {
        UserInfo me = ForumTests.newUser(app());
        String mine = ForumTests.comment(app(), "103", "新手一定要看");
        UserInfo other = ForumTests.newUser(app());
        ForumTests.reply(app(), mine, "谢谢提醒");
        ForumTests.switchTo(app(), me);
        // stored is the server's own record, so the later check of 0 sees what opening the replies
        // tab changed.
        AccountCommands.User stored = AccountCommands.users(TestServer.start()).get(me.getUid());
        assertEquals(1, stored.newReply);

        MyThreadsActivity a = open(1);
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_unread).getVisibility());
        // Switching to the replies tab is what marks the replies as read on the server.
        a.findViewById(R.id.rl_reply).performClick();
        TestServer.waitForTasks();
        assertEquals(View.GONE, a.findViewById(R.id.iv_unread).getVisibility());
        assertEquals(0, stored.newReply);

        ListView list = list(a, 1);
        View reply = row(list, 0);
        assertEquals(other.getAlias(), text(reply, R.id.tv_name));
        assertEquals("回复我：谢谢提醒", text(reply, R.id.tv_content));
        assertEquals("原文：新手上路必知的十条安全常识", text(reply, R.id.tv_title));
        Intent news = clickRow(a, list, 0);
        assertEquals(InformationDetailActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("103", news.getStringExtra("information_id"));
    }

    @Test
    public void threadsPageInAsTheListScrolls() {
        ForumTests.newUser(app());
        for (int i = 0; i < 12; i++) {
            ForumTests.comment(app(), "105", "第" + i + "条");
        }
        MyThreadsActivity a = open(0);
        ListView list = list(a, 0);
        // The first page holds 10 of the 12 comments, plus header and footer.
        assertEquals(10 + 2, list.getCount());
        // The footer shows under the first page, so the second page comes; it is the last one.
        list(a, 0);
        TestServer.waitForTasks();
        assertEquals(12 + 2, list(a, 0).getCount());
        // The oldest comment is last, at data row 11.
        assertEquals("第0条", text(row(list, 11), R.id.tv_content));
        // Waiting again shows that no further page is asked for after the last one.
        TestServer.waitForTasks();
        assertEquals(12 + 2, list(a, 0).getCount());
    }

    @Test
    public void aReplyToTheUsersReplyNamesThemAndTheirOwnRepliesAreLeftOut() {
        UserInfo me = ForumTests.newUser(app());
        String mine = ForumTests.reply(app(), "5010", "我也这么觉得");
        // The user's reply to their own reply must not be listed; only the other user's reply is.
        ForumTests.reply(app(), mine, "自己补充一句");
        UserInfo other = ForumTests.newUser(app());
        ForumTests.reply(app(), mine, "同感");
        ForumTests.switchTo(app(), me);

        MyThreadsActivity a = open(0);
        a.findViewById(R.id.rl_reply).performClick();
        TestServer.waitForTasks();
        ListView list = list(a, 1);
        assertEquals(1 + 2, list.getCount());
        View reply = row(list, 0);
        assertEquals(other.getAlias(), text(reply, R.id.tv_name));
        assertEquals("回复" + me.getAlias() + "：同感", text(reply, R.id.tv_content));
        assertEquals("原话题：开车还是要小心", text(reply, R.id.tv_title));
        Intent thread = clickRow(a, list, 0);
        assertEquals(OriginThreadsActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals("5010", thread.getStringExtra("comment_id"));
    }

    @Test
    public void aUserWithoutThreadsIsToldSo() {
        ForumTests.newUser(app());
        MyThreadsActivity a = open(0);
        View page = ((android.support.v4.view.ViewPager) a.findViewById(R.id.main_pager)).getChildAt(0);
        assertEquals(a.getString(R.string.no_thread), text(page, R.id.wait_view_layout_textview));
        assertEquals(View.GONE, page.findViewById(R.id.infomation_layout_listview).getVisibility());
    }

    @Test
    public void notLoggedInTheServersTipShowsWithARetry() {
        NewsTests.logout(app());
        MyThreadsActivity a = open(0);
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        View page = ((android.support.v4.view.ViewPager) a.findViewById(R.id.main_pager)).getChildAt(0);
        assertEquals(a.getString(R.string.ptrl_refresh_fail), text(page, R.id.wait_view_layout_textview));
        assertEquals(View.VISIBLE, page.findViewById(R.id.wait_view_layout_button).getVisibility());
        // A failed load starts no activity, not even the login.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
