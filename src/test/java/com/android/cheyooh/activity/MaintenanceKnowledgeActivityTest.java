/*
 * Checks the maintenance knowledge list and its content screen against the test server. The list
 * loads four entries, and clicking the second starts the content activity, which shows that
 * entry's title and text. A content request for an unknown id shows the server's tip as a toast,
 * plus the wait view's retry text and button.
 */
package com.android.cheyooh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.cheyooh.TestServer;
import com.android.cheyooh.beijing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MaintenanceKnowledgeActivityTest {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void theListLoadsAndARowOpensItsContent() {
        TestServer.start();
        MaintenanceKnowledgeActivity a = Robolectric.buildActivity(MaintenanceKnowledgeActivity.class).setup().get();
        TestServer.waitForTasks();
        ListView list = (ListView) a.findViewById(R.id.maintenance_knowledge_layout_listview);
        assertEquals(4, list.getAdapter().getCount());
        // getView with a null convertView inflates a detached row, so its name can be read without
        // laying out the list.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("机油多久更换一次", ((TextView) row.findViewById(R.id.maintenance_knowledge_item_layout_name)).getText().toString());

        // Position 1 and id 1 select the second entry; the intent this click starts is then used
        // to build the content activity.
        list.performItemClick(row, 1, 1);
        Intent it = shadowOf(a).getNextStartedActivity();
        MaintenanceKnowledgeContent c = Robolectric.buildActivity(MaintenanceKnowledgeContent.class, it).setup().get();
        TestServer.waitForTasks();
        assertEquals(View.VISIBLE, c.findViewById(R.id.maintenance_knowledge_scrollview).getVisibility());
        // The title is shown with a leading bullet and a space.
        assertEquals("● 机油多久更换一次", text(c, R.id.maintenance_knowledge_title));
        assertTrue(text(c, R.id.maintenance_knowledge_content).contains("5000公里"));
    }

    @Test
    public void anUnknownEntryShowsTheServersTipAndARetry() {
        TestServer.start();
        Intent it = new Intent(RuntimeEnvironment.getApplication(), MaintenanceKnowledgeContent.class);
        // 999 is an id the server has no entry for.
        it.putExtra(MaintenanceKnowledgeContent.EXTRA_BRAND_ID, "999");
        MaintenanceKnowledgeContent c = Robolectric.buildActivity(MaintenanceKnowledgeContent.class, it).setup().get();
        TestServer.waitForTasks();
        // The toast text comes from the server's answer rather than from the app's string
        // resources.
        assertEquals("没有找到相关的保养知识", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, c.findViewById(R.id.wait_view_layout_button).getVisibility());
        assertEquals("加载失败，点击重试", text(c, R.id.wait_view_layout_textview));
    }
}
