package com.android.cheyooh.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.cheyooh.TestServer;
import com.android.cheyooh.adapter.RecommendSoftAdapter;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.server.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class RecommendSoftActivityTest {
    private ActivityController<RecommendSoftActivity> controller;

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private RecommendSoftActivity open() {
        controller = Robolectric.buildActivity(RecommendSoftActivity.class).setup();
        TestServer.waitForTasks();
        return controller.get();
    }

    private static RecommendSoftAdapter adapter(RecommendSoftActivity a) {
        ListView list = (ListView) a.findViewById(R.id.pull_to_refresh_listview);
        android.widget.HeaderViewListAdapter wrapped = (android.widget.HeaderViewListAdapter) list.getAdapter();
        return (RecommendSoftAdapter) wrapped.getWrappedAdapter();
    }

    private static String waitText(RecommendSoftActivity a) {
        return ((TextView) a.findViewById(R.id.wait_view_layout_textview)).getText().toString();
    }

    @Test
    public void pagesLoadAndARowDownloadsWithItsStatistic() {
        StubServer server = TestServer.start();
        RecommendSoftActivity a = open();
        ListView list = (ListView) a.findViewById(R.id.pull_to_refresh_listview);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("地图导航", adapter(a).getList().get(0).getTitle());

        // The footer shows under the short first page, so the next pages come as the list scrolls.
        for (int i = 0; i < 3; i++) {
            list.layout(0, 0, 480, 4000);
            TestServer.waitForTasks();
        }
        assertEquals(12, adapter(a).getList().size());

        // Row 2 (the list's header comes first): its confirm dialog sends the statistic and opens
        // its download address.
        list.performItemClick(list.getChildAt(2), 2, 2);
        shadowOf(ShadowDialog.getLatestDialog()).clickOn(R.id.text_dialog_button3);
        TestServer.waitForTasks();
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://localhost:8360/download?file=app2.apk", opened.getDataString());
        List<Map<String, String>> stats = server.store("statistics", null);
        Map<String, String> last = stats.get(stats.size() - 1);
        assertEquals("recommend_click", last.get("event"));
        assertEquals("2", last.get("id"));
    }

    @Test
    public void serverDownShowsRetryAndRetryLoads() {
        TestServer.stop();
        RecommendSoftActivity a;
        try {
            a = open();
        } finally {
            TestServer.start();
        }
        assertEquals(a.getString(R.string.loading_failed_retry), waitText(a));
        View retry = a.findViewById(R.id.wait_view_layout_button);
        assertEquals(View.VISIBLE, retry.getVisibility());

        retry.performClick();
        TestServer.waitForTasks();
        assertEquals(View.VISIBLE, a.findViewById(R.id.pull_to_refresh_listview).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.wait_view_layout).getVisibility());
    }

    @Test
    public void errorAnswerOnFirstPageShowsRetryAndOnLaterPageOnlyTheToast() {
        StubServer server = TestServer.start();
        final StubServer.Handler real = server.handler("recommend_soft");
        try {
            server.on("recommend_soft", req -> {
                throw new StubServer.Fail(9, "服务暂停");
            });
            RecommendSoftActivity a = open();
            assertEquals(a.getString(R.string.loading_failed_retry), waitText(a));
            assertEquals(a.getString(R.string.fail_to_get_recommend_soft), ShadowToast.getTextOfLatestToast());

            // Now the first page answers and later pages fail: the loaded rows stay, a toast says so.
            server.on("recommend_soft", req -> {
                if (req.intParam("pageIndex", 0) > 0) {
                    throw new StubServer.Fail(9, "服务暂停");
                }
                return real.handle(req);
            });
            a.findViewById(R.id.wait_view_layout_button).performClick();
            TestServer.waitForTasks();
            ShadowToast.reset();
            ListView list = (ListView) a.findViewById(R.id.pull_to_refresh_listview);
            list.layout(0, 0, 480, 4000);
            TestServer.waitForTasks();
            assertEquals(a.getString(R.string.fail_to_get_recommend_soft), ShadowToast.getTextOfLatestToast());
            assertEquals(View.VISIBLE, list.getVisibility());
            assertEquals(5, adapter(a).getList().size());
        } finally {
            server.on("recommend_soft", real);
        }
    }
}
