/*
 * Checks the insurer phone list: it has twelve rows, and the fourth row names its insurer without
 * a dial button until tapped. After the tap, that row shows a button with the number, which starts
 * a dial intent, while the other rows stay closed.
 */
package com.android.cheyooh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.cheyooh.beijing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InsurancePhoneActivityTest {

    /**
     * getChildAt only returns rows that exist after layout, so the list is measured and laid out
     * at 480 by 4000 pixels; the test runs this again after the tap to rebuild the changed row.
     */
    private static void layout(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }

    @Test
    public void listsTheInsurersAndARowDialsItsNumber() {
        InsurancePhoneActivity a = Robolectric.buildActivity(InsurancePhoneActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.insurance_phone_list);
        layout(list);
        assertEquals(12, list.getAdapter().getCount());
        TextView name = (TextView) list.getChildAt(3).findViewById(R.id.insurance_phone_list_item1_name);
        assertEquals("中国人寿财产保险", name.getText().toString());
        assertNull(list.getChildAt(3).findViewById(R.id.insurance_phone_list_item2_btn));

        // Tapping the row opens it with its number on a button; the button dials.
        list.performItemClick(list.getChildAt(3), 3, 3);
        layout(list);
        Button dial = (Button) list.getChildAt(3).findViewById(R.id.insurance_phone_list_item2_btn);
        assertEquals("95519", dial.getText().toString());
        // Row 0 still has no button, so only the tapped row opens.
        assertNull(list.getChildAt(0).findViewById(R.id.insurance_phone_list_item2_btn));
        dial.performClick();
        Intent it = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, it.getAction());
        assertEquals("tel:95519", it.getDataString());
    }
}
