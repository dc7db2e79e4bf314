/*
 * Dialog with one or two wheels for picking a year, or a year and a month. The type given to the
 * constructor decides whether the month wheel is shown, and the year choices come from the caller
 * through setYearData. Five D-pad keys are consumed before they reach the wheels.
 */
package com.android.cheyooh.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.android.cheyooh.beijing.R;
import com.android.cheyooh.view.picker.ArrayWheelAdapter;
import com.android.cheyooh.view.picker.WheelView;

public class DatePickerDialog extends Dialog {
	public static final int TYPE_YEARONLY = 0;
	public static final int TYPE_YEARMONTH = 1;
	
	/**
	 * Only TYPE_YEARONLY and TYPE_YEARMONTH change the layout; any other value leaves the month
	 * wheel's visibility as the layout sets it.
	 */
	private int mType;
	private WheelView mYearView;
	private WheelView mMonthView;
	
	public DatePickerDialog(Context context, int type) {
		super(context, R.style.custom_dialog_theme);
		mType = type;
		init();
		loadData();
	}
	
	private void init() {
		setContentView(R.layout.datepicker_dialog);
		mYearView = (WheelView) findViewById(R.id.datepicker_dialog_wheel_year);
		mMonthView = (WheelView) findViewById(R.id.datepicker_dialog_wheel_month);
		if (mType == TYPE_YEARONLY) {
			mMonthView.setVisibility(View.GONE);
		} else if (mType == TYPE_YEARMONTH) {
			mMonthView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Replaces the year wheel's adapter, so the caller's strings are shown in array order.
	 */
	public void setYearData(String[] data) {
		mYearView.setAdapter(new ArrayWheelAdapter<String>(data));
	}
	
	public void setDefaultDate(String date) {
		if (TextUtils.isEmpty(date)) {
			
		}
	}
	
	private void loadData() {
		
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
	
}
