/*
 * Robolectric tests of YearMonthPicker.getSelectDate, which reads the current wheel selection. A
 * FIRST_REG picker gives yyyy-MM, and a VEHICLE_TAX picker gives a year alone. Turning a wheel
 * with WheelView.setCurrentItem changes the result at once, with no confirm step.
 */
package com.android.cheyooh.view.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.android.cheyooh.beijing.R;
import com.android.cheyooh.view.picker.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class YearMonthPickerTest {

    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void theDefaultIsPreselectedAndTurningTheMonthChangesTheDate() {
        YearMonthPicker p = new YearMonthPicker(activity(), YearMonthPicker.PICKER_TYPE.FIRST_REG,
                "2015-03");
        assertEquals("2015-03", p.getSelectDate());
        ((WheelView) p.findViewById(R.id.datepicker_dialog_wheel_month)).setCurrentItem(10);
        // Month item 10 gives 11, so the month items start at January as item 0.
        assertEquals("2015-11", p.getSelectDate());
    }

    @Test
    public void vehicleTaxPicksAYearOnlyAndStartsOutOfDate() {
        YearMonthPicker p = new YearMonthPicker(activity(),
                YearMonthPicker.PICKER_TYPE.VEHICLE_TAX, null);
        // With a null default, the VEHICLE_TAX picker starts on item 0, which getSelectDate
        // reports as "-1".
        assertEquals("-1", p.getSelectDate());
        // Item 0 is the "out of date" entry; item 1 is this year.
        ((WheelView) p.findViewById(R.id.datepicker_dialog_wheel_year)).setCurrentItem(1);
        // The expected year is read from the clock, so the test holds whatever the current year
        // is.
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)), p.getSelectDate());
    }
}
