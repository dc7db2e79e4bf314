/*
 * Robolectric tests drive CommontsListActivity against the stub server started by TestServer. Each
 * test opens the activity through open, which starts the server, builds the activity through setup
 * and waits for background tasks before returning it. Tests click views inside the
 * layout_container list, wait on TestServer again after any action that reaches the server, then
 * check child counts, texts, toasts and started intents. The controller field is shared, so
 * tearDown closes whichever activity was opened last; tests set login state through NewsTests
 * before opening.
 */
package com.android.cheyooh.activity;

import static com.android.cheyooh.activity.NewsTests.send;
import static com.android.cheyooh.activity.NewsTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
public class CommontsListActivityTest {
    /**
     * Holds the most recently opened activity; aLikeCountsUpOnTheServerAndOnScreen destroys the
     * first one itself and reassigns this field, so tearDown only closes the second.
     */
    private ActivityController<CommontsListActivity> controller;

    @After
    public void tearDown() {
        // Null when a test fails before open has assigned it.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * The id travels as the information_id extra and the size as the size extra, a label such as
     * 23评论. setup runs the activity through create, start and resume, and the wait lets the first
     * page load before any assertion.
     */
    private CommontsListActivity open(String id, String size) {
        TestServer.start();
        Intent it = new Intent(RuntimeEnvironment.getApplication(), CommontsListActivity.class)
                .putExtra("information_id", id).putExtra("size", size);
        controller = Robolectric.buildActivity(CommontsListActivity.class, it).setup();
        TestServer.waitForTasks();
        return controller.get();
    }

    /**
     * Comment rows, plus any load-more row, are children of this layout.
     */
    private static LinearLayout container(CommontsListActivity a) {
        return (LinearLayout) a.findViewById(R.id.layout_container);
    }

    @Test
    public void commentsPageInWithTheLoadMoreRow() {
        NewsTests.logout(RuntimeEnvironment.getApplication());
        CommontsListActivity a = open("101", "23评论");
        LinearLayout list = container(a);
        assertEquals(View.VISIBLE, list.getVisibility());
        // First page of article 101: ten comment rows and the load-more row at index 10.
        assertEquals(11, list.getChildCount());
        View more = list.getChildAt(10);
        assertEquals(a.getString(R.string.follow_thread_load_more), text(more, R.id.tv_load_more));
        more.performClick();
        TestServer.waitForTasks();
        // Second page: 20 comments plus the same load-more row gives 21.
        assertEquals(21, list.getChildCount());
        more.performClick();
        TestServer.waitForTasks();
        // The last page: 23 comments and no load-more row.
        assertEquals(23, list.getChildCount());
        // The row object clicked earlier is gone from the list, not just hidden.
        assertEquals(-1, list.indexOfChild(more));
    }

    @Test
    public void aLoggedInUserPublishesAndReplies() {
        StubServer server = TestServer.start();
        NewsTests.login(RuntimeEnvironment.getApplication());
        CommontsListActivity a = open("103", "1评论");

        a.findViewById(R.id.info_detail_comment_tv).performClick();
        send(a, "这篇写得好");
        assertEquals(a.getString(R.string.publish_comment_successful), ShadowToast.getTextOfLatestToast());
        // A newly published comment is inserted at index 0, and the header count goes from 1 to 2.
        View mine = container(a).getChildAt(0);
        assertEquals("这篇写得好", text(mine, R.id.comments_content));
        assertEquals("2跟帖", text(a.findViewById(R.id.title_comment_count), R.id.title_comment_count));

        // A reply to the comment that was there before.
        View seed = container(a).getChildAt(1);
        // The comment that was already there now sits at index 1; tapping its father layout opens
        // the reply input for it.
        seed.findViewById(R.id.layout_father_commont).performClick();
        send(a, "同意楼上");
        FloorView floor = (FloorView) seed.findViewById(R.id.layout_floor_view);
        assertEquals(View.VISIBLE, floor.getVisibility());
        assertTrue(text(floor.getChildAt(0), R.id.tv_name).contains("同意楼上"));
        // Comments stored on the server, keyed by id, so a reply's fatherId resolves to its
        // parent.
        Map<String, NewsCommands.Comment> comments = server.store("newsComments", null);
        int replies = 0;
        for (NewsCommands.Comment c : comments.values()) {
            if ("同意楼上".equals(c.content)) {
                replies++;
                assertEquals("103", c.articleId);
                assertEquals(comments.get(c.fatherId).content, text(seed, R.id.comments_content));
            }
        }
        // Exactly one stored comment has the reply text, so the send was not duplicated.
        assertEquals(1, replies);
    }

    @Test
    public void aLikeCountsUpOnTheServerAndOnScreen() {
        NewsTests.login(RuntimeEnvironment.getApplication());
        CommontsListActivity a = open("105", "6评论");
        View first = container(a).getChildAt(0);
        // like_size shows a plain integer.
        int before = Integer.parseInt(text(first, R.id.like_size));
        first.findViewById(R.id.layout_like).performClick();
        TestServer.waitForTasks();
        assertEquals(String.valueOf(before + 1), text(first, R.id.like_size));
        // Opened again, the server's count and the user's like come back.
        controller.pause().stop().destroy();
        a = open("105", "6评论");
        assertEquals(String.valueOf(before + 1), text(container(a).getChildAt(0), R.id.like_size));

        // A liked reply stays liked when a new reply rebuilds its floor: a second tap takes the like back.
        View father = null;
        // Scans rows until one has replies in its floor; the loop has no bound, so it relies on
        // article 105 having a reply.
        for (int i = 0; father == null; i++) {
            if (((FloorView) container(a).getChildAt(i).findViewById(R.id.layout_floor_view)).getChildCount() > 0) {
                father = container(a).getChildAt(i);
            }
        }
        FloorView floor = (FloorView) father.findViewById(R.id.layout_floor_view);
        // Captured before the first tap, so a like followed by an unlike should return to this
        // value.
        String replyLikes = text(floor.getChildAt(0), R.id.like_size);
        floor.getChildAt(0).findViewById(R.id.layout_like).performClick();
        TestServer.waitForTasks();
        father.findViewById(R.id.layout_father_commont).performClick();
        send(a, "再回复一次");
        // Taps the first floor child after the reply rebuilt the floor; if the liked state were
        // lost, this tap would count up instead of back down.
        floor.getChildAt(0).findViewById(R.id.layout_like).performClick();
        TestServer.waitForTasks();
        assertEquals(replyLikes, text(floor.getChildAt(0), R.id.like_size));
    }

    @Test
    public void notLoggedInSendOpensTheLoginForAResult() {
        NewsTests.logout(RuntimeEnvironment.getApplication());
        CommontsListActivity a = open("102", "4评论");
        int before = container(a).getChildCount();
        a.findViewById(R.id.info_detail_comment_tv).performClick();
        send(a, "先登录");
        // The login screen is started for a result with forward set to 1.
        Intent next = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("forward", 0));
        // No row is added while logged out.
        assertEquals(before, container(a).getChildCount());
    }

    @Test
    public void anArticleWithoutCommentsSaysSo() {
        CommontsListActivity a = open("104", "0评论");
        // With 0评论 the list stays hidden, the wait view shows the no-comment text, and no other
        // screen opens.
        assertEquals(View.GONE, container(a).getVisibility());
        assertEquals(a.getString(R.string.no_comment), text(a.findViewById(R.id.wait_view_layout),
                R.id.wait_view_layout_textview));
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
