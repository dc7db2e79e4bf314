/*
 * Year-and-month picker built from two wheels of integers covering fixed ranges, with each wheel
 * index mapped to a value by adding the range start. The two-argument constructor checks and
 * selects a starting date; the getters read the wheels again on every call through updateData, so
 * they always report what is on screen. Cancel closes the dialog, while the OK button does nothing
 * until setConfirmListener gives it a listener.
 */
package com.android.cheyooh.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.cheyooh.beijing.R;
import com.android.cheyooh.view.picker.ArrayWheelAdapter;
import com.android.cheyooh.view.picker.WheelView;

public class OldDatePickerDialog extends Dialog {
	/**
	 * Inclusive bounds: the year wheel holds 2020 - 1980 + 1 = 41 entries and the month wheel
	 * holds 12.
	 */
	private static final int YEAR_RANGE[] = {1980, 2020};
	private static final int[] MON_RANGE = {1, 12};
	
	private WheelView mYearView;
	private WheelView mMonthView;
	private Button mOk;
	private Button mCancel;
	/**
	 * Start at the lowest values, but updateData overwrites both before any getter returns them.
	 */
	private int mYear = YEAR_RANGE[0];
	private int mMonth = MON_RANGE[0];
	
	public OldDatePickerDialog(Context context, int year, int month) {
		this(context);
		// Checked after this(context), so the views exist. An out-of-range value throws even
		// though the dialog has already been built.
		if ((year < YEAR_RANGE[0] || year > YEAR_RANGE[1])
				|| (month < MON_RANGE[0] || month > MON_RANGE[1])) {
			throw new IllegalArgumentException("invalid year(1980-2020) or month(1,12) " + year + " " + month);
		}
		mYear = year;
		mMonth = month;
		// Value to index is value minus range start, so 1995 becomes item 15 and month 3 becomes
		// item 2.
		mYearView.setCurrentItem(mYear - YEAR_RANGE[0]);
		mMonthView.setCurrentItem(mMonth - MON_RANGE[0]);
	}
	
	public OldDatePickerDialog(Context context) {
		super(context, R.style.custom_dialog_theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.date_picker_dialog_layout);
		initViews();
	}

	private void initViews() {
	    TextView title = (TextView) findViewById(R.id.date_picker_title);
	    title.setText(R.string.please_choose_year_mon);
	    mYearView = (WheelView) findViewById(R.id.date_picker_year);
	    mMonthView = (WheelView) findViewById(R.id.date_picker_month);
	    Integer[] years = new Integer[YEAR_RANGE[1] - YEAR_RANGE[0] + 1];
	    for (int i = 0; i < years.length; i++) {
	        years[i] = YEAR_RANGE[0] + i;
	    }
	    mYearView.setAdapter(new ArrayWheelAdapter<Integer>(years));
	    Integer mons[] = new Integer[MON_RANGE[1] - MON_RANGE[0] + 1];
	    for (int i = 0; i < mons.length; i++) {
	        mons[i] = MON_RANGE[0] + i;
	    }
	    mMonthView.setAdapter(new ArrayWheelAdapter<Integer>(mons));
        mOk = (Button) findViewById(R.id.date_picker_ok);
        mCancel = (Button) findViewById(R.id.date_picker_cancel);
        mCancel.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // cancel() rather than dismiss(), so any OnCancelListener the caller set also
                // runs.
                cancel();
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER)
            || (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN)
            || (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP)
            || (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT)
            || (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
    
    public void setConfirmListener(View.OnClickListener l) {
        mOk.setOnClickListener(l);
    }
    
    /**
     * Reverses the index mapping: item 15 on the year wheel gives 1980 + 15 = 1995.
     */
    private void updateData() {
        mYear = mYearView.getCurrentItem() + YEAR_RANGE[0];
        mMonth = mMonthView.getCurrentItem() + MON_RANGE[0];
    }
    
    public String getDate() {
        updateData();
        String mon = "" + mMonth;
        if (mMonth < 10) {
            // Pads single-digit months, so 1995 and month 3 give 1995, the year string, 03 and the
            // month string joined together.
            mon = '0' + mon;
        }
        return mYear + getContext().getString(R.string.year) + mon
                + getContext().getString(R.string.month);
    }
    
    public int getYear() {
        updateData();
        return mYear;
    }
    
    public int getMonth() {
        updateData();
        return mMonth;
    }
}
