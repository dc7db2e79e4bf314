/*
 * Robolectric tests of how PopupDatePicker keeps the day valid when the month or year changes.
 * Each picker is built on a freshly set-up Activity with a start date. A test turns one wheel,
 * found by id in the popup's content view, and presses the confirm button. The listener then
 * writes the chosen date as yyyy-MM-dd into mResult. The two cases check that a day past the new
 * month's end falls back to that month's last day, in a leap year and in a common year.
 */
package com.android.cheyooh.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.android.cheyooh.beijing.R;
import com.android.cheyooh.view.picker.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PopupDatePickerTest {

    /**
     * One-element array so the anonymous listener can hand the date back to the test; it stays
     * null until the confirm click reports.
     */
    private final String[] mResult = new String[1];

    private PopupDatePicker picker(String date) {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        View parent = new View(a);
        return new PopupDatePicker(a, parent, date, new PopupDatePicker.OnDateResultListener() {
            @Override
            public void onResult(String d) {
                mResult[0] = d;
            }
        });
    }

    /**
     * The id picks the wheel (year, month or day), and the cast holds only for ids of WheelView
     * children of the popup.
     */
    private static WheelView wheel(PopupDatePicker p, int id) {
        return (WheelView) p.getContentView().findViewById(id);
    }

    @Test
    public void aDayPastTheNewMonthsEndBecomesItsLastDay() {
        PopupDatePicker p = picker("2024-01-31");
        // Month wheel item 1 is February; 2024 is a leap year.
        wheel(p, R.id.popup_datepicker_month).setCurrentItem(1);
        // The listener is driven by this click, so the assertion that follows reads what onResult
        // wrote.
        p.getContentView().findViewById(R.id.popup_datepicker_confirm).performClick();
        assertEquals("2024-02-29", mResult[0]);
    }

    @Test
    public void leavingALeapYearShortensFebruary() {
        PopupDatePicker p = picker("2024-02-29");
        WheelView year = wheel(p, R.id.popup_datepicker_year);
        // The test expects the next year item to be 2025, where February has 28 days, so the 29th
        // must fall back to the 28th.
        year.setCurrentItem(year.getCurrentItem() + 1);
        p.getContentView().findViewById(R.id.popup_datepicker_confirm).performClick();
        assertEquals("2025-02-28", mResult[0]);
    }
}
