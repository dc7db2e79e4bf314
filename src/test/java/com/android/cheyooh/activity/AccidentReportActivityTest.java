package com.android.cheyooh.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.android.cheyooh.beijing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccidentReportActivityTest {

    private static String opens(AccidentReportActivity a, int row) {
        a.findViewById(row).performClick();
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void menuOpensRecordsInsurancePhonesAndTheGuideWhichPagesThroughItsSteps() {
        AccidentReportActivity a = Robolectric.buildActivity(AccidentReportActivity.class).setup().get();
        assertEquals(AccidentRecordActivity.class.getName(),
                opens(a, R.id.accident_report_layout_site_record_line));
        assertEquals(InsurancePhoneActivity.class.getName(),
                opens(a, R.id.accident_report_layout_insurance_phone_line));
        assertEquals(ReportProcessActivity.class.getName(),
                opens(a, R.id.accident_report_layout_report_process_line));

        ReportProcessActivity guide = Robolectric.buildActivity(ReportProcessActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.report_process_layout_pager);
        assertEquals(0, pager.getCurrentItem());
        guide.findViewById(R.id.report_process_layout_tab_2).performClick();
        assertEquals(1, pager.getCurrentItem());

        // The second page lists the kinds of accident; opening one shows what to do.
        ExpandableListView cases = (ExpandableListView) guide.findViewById(
                R.id.report_process_layout_item2_listview);
        assertEquals(5, cases.getExpandableListAdapter().getGroupCount());
        cases.expandGroup(1);
        View step = cases.getExpandableListAdapter().getChildView(1, 0, true, null, cases);
        assertEquals(guide.getString(R.string.child_1) + guide.getString(R.string.child_2),
                ((TextView) step).getText().toString());
    }
}
