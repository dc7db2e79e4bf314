/*
 * Opens the comment list for an article against the test server and checks paging and the like
 * button through the list's adapter. open starts the server, builds the activity with the article
 * id and a "size" extra, and waits for the first page to load. adapter unwraps the
 * HeaderViewListAdapter that the ListView reports and returns the CommontListAdapter underneath.
 * tearDown only shuts the lifecycle down when a test got far enough to build the controller.
 */
package com.android.cheyooh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.cheyooh.Models.FatherCommontsModel;
import com.android.cheyooh.TestServer;
import com.android.cheyooh.adapter.CommontListAdapter;
import com.android.cheyooh.beijing.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CommentListActivityTest {
    private ActivityController<CommentListActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private CommentListActivity open(String id) {
        TestServer.start();
        Intent it = new Intent(RuntimeEnvironment.getApplication(), CommentListActivity.class)
                .putExtra("information_id", id).putExtra("size", "23评论");
        controller = Robolectric.buildActivity(CommentListActivity.class, it).setup();
        TestServer.waitForTasks();
        return controller.get();
    }

    private static CommontListAdapter adapter(CommentListActivity a) {
        ListView list = (ListView) a.findViewById(R.id.infomation_layout_listview);
        // A ListView with header or footer views returns a HeaderViewListAdapter wrapper from
        // getAdapter. The cast to CommontListAdapter is only valid on the wrapped adapter.
        return (CommontListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void commentsPageInOnPullUp() {
        CommentListActivity a = open("101");
        assertEquals(View.VISIBLE, a.findViewById(R.id.infomation_layout_listview).getVisibility());
        // The counts trace paging for article "101": 10 rows, then 20, then 23 after two pull-ups.
        // Each pull-up adds up to ten rows, and the last page holds the remaining 3.
        assertEquals(10, adapter(a).getCount());
        a.onFooterRefreshing();
        TestServer.waitForTasks();
        assertEquals(20, adapter(a).getCount());
        a.onFooterRefreshing();
        TestServer.waitForTasks();
        assertEquals(23, adapter(a).getCount());
        // A pull down starts again from the first page.
        a.onHeaderRefreshing();
        TestServer.waitForTasks();
        assertEquals(10, adapter(a).getCount());
    }

    @Test
    public void aRowsLikeCountsUp() {
        // The login comes before open, so the activity and its adapter are built with a user
        // already logged in.
        NewsTests.login(RuntimeEnvironment.getApplication());
        CommentListActivity a = open("101");
        ListView list = (ListView) a.findViewById(R.id.infomation_layout_listview);
        FatherCommontsModel second = (FatherCommontsModel) adapter(a).getItem(1);
        int before = Integer.parseInt(second.getLikeNum());
        // Passing null as convertView makes the adapter build a fresh row, and the like click goes
        // through that row's own listener.
        View row = adapter(a).getView(1, null, list);
        row.findViewById(R.id.layout_like).performClick();
        TestServer.waitForTasks();
        assertTrue(second.isLike());
        assertEquals(String.valueOf(before + 1), second.getLikeNum());
        // The row is built again after the wait, so the check reads the count the adapter binds
        // from the model, not text the click may have left on the old row.
        row = adapter(a).getView(1, null, list);
        assertEquals(String.valueOf(before + 1), ((TextView) row.findViewById(R.id.like_size)).getText().toString());
    }
}
