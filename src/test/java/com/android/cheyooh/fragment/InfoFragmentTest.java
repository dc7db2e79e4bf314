/*
 * Robolectric test that opens the news tab of the home page through UserCenterFragmentTest.openTab
 * and checks that the list shows a first page of ten rows. It then lays the list out tall enough
 * to reach its footer, so a second page loads. Finally it clicks the first row of type 1 and
 * checks that the detail screen it starts carries that row's id. The controller is kept in a field
 * so tearDown can end the activity after the test.
 */
package com.android.cheyooh.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.android.cheyooh.Models.InformationModel;
import com.android.cheyooh.TestServer;
import com.android.cheyooh.activity.HomePageActivity;
import com.android.cheyooh.activity.InformationDetailActivity;
import com.android.cheyooh.adapter.InformationAdapter;
import com.android.cheyooh.beijing.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InfoFragmentTest {
    private ActivityController<HomePageActivity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void theListLoadsPagesAndARowOpensItsDetail() {
        // Index 1 is the news tab; openTab also starts the test server and waits for its tasks
        // before returning.
        controller = UserCenterFragmentTest.openTab(1);
        HomePageActivity a = controller.get();
        ListView list = (ListView) a.findViewById(R.id.infomation_layout_listview);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The list has header views, so its adapter is a HeaderViewListAdapter wrapping the
        // InformationAdapter.
        InformationAdapter adapter = (InformationAdapter) ((android.widget.HeaderViewListAdapter)
                list.getAdapter()).getWrappedAdapter();
        List<InformationModel> rows = adapter.getList();
        assertEquals(10, rows.size());

        // Scrolling to the footer loads the next page.
        list.layout(0, 0, 480, 20000);
        // Page loads run as background tasks; waiting lets the second page reach the adapter
        // before the size check.
        TestServer.waitForTasks();
        assertTrue(adapter.getList().size() > 10);

        int k = 0;
        // Finds the first row whose type is 1; if no row has that type, get throws
        // IndexOutOfBoundsException and the test fails.
        while (adapter.getList().get(k).getType() != 1) {
            k++;
        }
        // Click positions count header views, so adapter index k is shifted by the header count.
        int pos = list.getHeaderViewsCount() + k;
        list.performItemClick(null, pos, pos);
        Intent detail = shadowOf(a).getNextStartedActivity();
        assertEquals(InformationDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(adapter.getList().get(k).getId(), detail.getStringExtra(InfoFragment.EXTRA_INFO_ID));
    }
}
