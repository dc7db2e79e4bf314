package com.android.cheyooh.activity;

import static com.android.cheyooh.activity.NewsTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.android.cheyooh.TestServer;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.comment.view.FloorView;
import com.android.cheyooh.server.StubServer;
import com.android.cheyooh.server.parts.NewsCommands;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OriginThreadsActivityTest {
    private ActivityController<OriginThreadsActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens a thread of article 101 as the rows of my threads do. */
    private OriginThreadsActivity open(String commentId) {
        TestServer.start();
        // The same extras the my-threads rows send. comments_size is only passed on to the news
        // screen.
        Intent it = new Intent(app(), OriginThreadsActivity.class)
                .putExtra(OriginThreadsActivity.INFO_TITLE, "北京明起调整部分路段限行时间")
                .putExtra(OriginThreadsActivity.COMMENT_ID, commentId)
                .putExtra(OriginThreadsActivity.INFO_ID, "101")
                .putExtra("comments_size", "23跟帖");
        controller = Robolectric.buildActivity(OriginThreadsActivity.class, it).setup();
        TestServer.waitForTasks();
        return controller.get();
    }

    private static LinearLayout container(OriginThreadsActivity a) {
        return (LinearLayout) a.findViewById(R.id.layout_container);
    }

    /** Taps the thread, types into the editor that opens and sends. */
    private static void replyToThread(OriginThreadsActivity a, String text) {
        // Tapping the thread's head comment opens the editor for a reply to the whole thread.
        container(a).getChildAt(0).findViewById(R.id.layout_father_commont).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_edit).getVisibility());
        NewsTests.send(a, text);
    }

    @Test
    public void theThreadWithItsFloorsShowsAndAReplyPostedThereIsAdded() {
        StubServer server = TestServer.start();
        NewsTests.login(app());
        OriginThreadsActivity a = open("5005");
        assertEquals("原文：北京明起调整部分路段限行时间", text(a.findViewById(R.id.comment_tv), R.id.comment_tv));
        assertEquals(1, container(a).getChildCount());
        View thread = container(a).getChildAt(0);
        assertEquals("希望早点落实", text(thread, R.id.comments_content));
        FloorView floors = (FloorView) thread.findViewById(R.id.layout_floor_view);
        // Thread 5005 starts with four floors.
        assertEquals(4, floors.getChildCount());

        replyToThread(a, "顶一下");
        assertEquals(a.getString(R.string.publish_comment_successful), ShadowToast.getTextOfLatestToast());
        // The sent reply shows at once as a fifth floor, whose name line also holds the content.
        assertEquals(5, floors.getChildCount());
        assertTrue(text(floors.getChildAt(4), R.id.tv_name).contains("顶一下"));
        // On the server, exactly one stored comment has this content, and its father is thread
        // 5005.
        Map<String, NewsCommands.Comment> comments = server.store("newsComments", null);
        int found = 0;
        for (NewsCommands.Comment c : comments.values()) {
            if ("顶一下".equals(c.content)) {
                found++;
                assertEquals("5005", c.fatherId);
            }
        }
        assertEquals(1, found);
    }

    @Test
    public void aLikeOnTheThreadCountsUp() {
        NewsTests.login(app());
        OriginThreadsActivity a = open("5012");
        View thread = container(a).getChildAt(0);
        // Compared with the starting count, so the test holds whatever number of likes 5012
        // already has.
        int before = Integer.parseInt(text(thread, R.id.like_size));
        thread.findViewById(R.id.layout_like).performClick();
        TestServer.waitForTasks();
        assertEquals(String.valueOf(before + 1), text(thread, R.id.like_size));
        // Opened again, the server keeps the like.
        controller.pause().stop().destroy();
        a = open("5012");
        assertEquals(String.valueOf(before + 1), text(container(a).getChildAt(0), R.id.like_size));
    }

    @Test
    public void notLoggedInSendOpensTheLogin() {
        NewsTests.logout(app());
        OriginThreadsActivity a = open("5001");
        replyToThread(a, "先登录再说");
        Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
        // The login is started for a result, with forward set to 1.
        assertEquals(1, next.getIntExtra("forward", 0));
        FloorView floors = (FloorView) container(a).getChildAt(0).findViewById(R.id.layout_floor_view);
        // Nothing was sent, so the thread keeps its single floor.
        assertEquals(1, floors.getChildCount());
    }

    @Test
    public void openedFromAFloorTheWholeThreadShowsAndItsNewsItemOpens() {
        // Comment 5008 is a floor. The screen shows its whole thread, headed by the same comment
        // as thread 5005.
        OriginThreadsActivity a = open("5008");
        assertEquals("希望早点落实", text(container(a).getChildAt(0), R.id.comments_content));
        a.findViewById(R.id.layout_origin_info).performClick();
        Intent news = shadowOf(a).getNextStartedActivity();
        assertEquals(InformationDetailActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("101", news.getStringExtra("information_id"));
        // The comments_size extra reaches the news screen unchanged.
        assertEquals("23跟帖", news.getStringExtra("comments_size"));
    }

    @Test
    public void aThreadThatIsGoneShowsTheRetry() {
        // The server has no thread for this id.
        OriginThreadsActivity a = open("404404");
        assertEquals(View.GONE, container(a).getVisibility());
        assertEquals(a.getString(R.string.load_faild_please_try_again),
                text(a.findViewById(R.id.wait_view_layout), R.id.wait_view_layout_textview));
        assertEquals(View.VISIBLE, a.findViewById(R.id.wait_view_layout_button).getVisibility());
    }
}
