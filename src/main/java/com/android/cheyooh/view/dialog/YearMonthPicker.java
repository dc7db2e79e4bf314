/*
 * Lets the user pick a year, or a year and month, on two wheels inside a dialog, with the year
 * range and title chosen by PICKER_TYPE. The constructor parses an optional default of the form
 * year-month or year, fills both wheels and selects the matching items. onChanged then tracks each
 * wheel's position in mSelectYear and mSelectMonth, and getSelectDate turns that pair into the
 * result string. The cancel button is wired here, while the confirm action must be supplied
 * through setOnConfirmButtonClickListener.
 */
package com.android.cheyooh.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.cheyooh.beijing.R;
import com.android.cheyooh.view.picker.ArrayWheelAdapter;
import com.android.cheyooh.view.picker.OnWheelChangedListener;
import com.android.cheyooh.view.picker.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

// 年月选择器, 年份范围随类型而定
public class YearMonthPicker extends Dialog implements OnWheelChangedListener {
    
    public enum PICKER_TYPE {
        FIRST_REG,      // 首次领证
        VEHICLE_TAX,    // 车船税
        NEXT_CHECK,     // 检车
        TRAFFIC_INS     // 车险
    }

    /**
     * Earliest year offered for first registration, and also the default year for that type.
     */
    private static final int START_YEAR = 1990;    // 第一年年份
    
    /**
     * Year values kept parallel to the year wheel's items, so a wheel index maps straight to a
     * year; -1 marks the out-of-date entry.
     */
    private List<Integer> mYearArray;
    
    private WheelView mYearView;
    private WheelView mMonthView;
    
    private int mSelectYear = -1;
    /**
     * Month held as a zero-based index, so 0 means January.
     */
    private int mSelectMonth = 1;
    
    public YearMonthPicker(Context context, PICKER_TYPE type, String defaultValue) {
        super(context, R.style.custom_dialog_theme);
        setContentView(R.layout.datepicker_dialog);
        mYearView = (WheelView) findViewById(R.id.datepicker_dialog_wheel_year);
        mMonthView = (WheelView) findViewById(R.id.datepicker_dialog_wheel_month);
        TextView title = (TextView) findViewById(R.id.datepicker_dialog_title_tv);
        // 是否有默认值
        int initYear = -1;
        int initMonth = 0;
        if (type == PICKER_TYPE.FIRST_REG) {
            initYear = START_YEAR;
        }
        // The out-of-date label is skipped so it never reaches Integer.valueOf. Any other text
        // must hold only digits before and after the dash, or parsing throws
        // NumberFormatException.
        if (!TextUtils.isEmpty(defaultValue) && !defaultValue.equals(context.getString(R.string.out_of_date))) {
            String[] initData = defaultValue.split("-");
            initYear = Integer.valueOf(initData[0]);
            if (initData.length == 2) {
                // Converts the one-based month text to the wheel index, so 2023-05 gives year 2023
                // and index 4.
                initMonth = Integer.valueOf(initData[1]) - 1;
            } else {
                initMonth = 0;
            }
        }
        // 显示的年份范围
        mYearArray = new ArrayList<Integer>();
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        if (type == PICKER_TYPE.FIRST_REG) {
            title.setText(context.getString(R.string.reg_date));
            for (int i = START_YEAR; i <= currentYear; i ++) {
                mYearArray.add(i);
            }
        } else if (type == PICKER_TYPE.VEHICLE_TAX) {
            title.setText(context.getString(R.string.use_rangen));
            // These types put the -1 marker first. With no default, initYear stays -1, matches
            // index 0 in the loop below, and the picker starts on the out-of-date item.
            mYearArray.add(-1);
            mYearArray.add(currentYear);
            mYearArray.add(currentYear + 1);
        } else if (type == PICKER_TYPE.NEXT_CHECK) {
            title.setText(context.getString(R.string.annual_examination));
            mYearArray.add(-1);
            mYearArray.add(currentYear);
            mYearArray.add(currentYear + 1);
            mYearArray.add(currentYear + 2);
        } else if (type == PICKER_TYPE.TRAFFIC_INS) {
            title.setText(context.getString(R.string.vehicle_insurance));
            mYearArray.add(-1);
            mYearArray.add(currentYear);
            mYearArray.add(currentYear + 1);
        }
        List<String> years = new ArrayList<String>();
        for (int i = 0; i < mYearArray.size(); i ++) {
            int value = mYearArray.get(i).intValue();
            if (value == -1) {
                years.add(context.getString(R.string.out_of_date));
            } else {
                years.add(value + context.getString(R.string.year));
            }
        }
        String[] yearArray = years.toArray(new String[years.size()]);
        mYearView.setAdapter(new ArrayWheelAdapter(yearArray, 100));
        mYearView.addChangingListener(this);
        
        // 月份选择
        if (type != PICKER_TYPE.VEHICLE_TAX) {
            List<String> month = new ArrayList<String>();
            for (int i = 1; i <= 12; i ++) {
                month.add(i + context.getString(R.string.month));
            }
            String[] monthArray = month.toArray(new String[month.size()]);
            mMonthView.setAdapter(new ArrayWheelAdapter(monthArray, 100));
            mMonthView.addChangingListener(this);
        } else {
            // Vehicle tax picks a year only, and the hidden month wheel also makes getSelectDate
            // leave out the month.
            mMonthView.setVisibility(View.GONE);
        }
        
        // 设置默认选中项, 先设置年份
        for (int i = 0; i < mYearArray.size(); i++) {
            // If the default year is not in the list, nothing is selected here and mSelectYear
            // keeps -1 until the year wheel is moved.
            if (initYear == mYearArray.get(i)) {
                mYearView.setCurrentItem(i);
                mSelectYear = mYearArray.get(i);
                break;
            }
        }
        // 再设置月份
        if (mMonthView.getVisibility() != View.GONE) {
            // Only indexes 0 to 11 match, so a month text outside 1 to 12 leaves mSelectMonth and
            // the wheel as they were.
            for (int i = 0; i < 12; i++) {
                if (initMonth == i) {
                    mMonthView.setCurrentItem(i);
                    mSelectMonth = i;
                    break;
                }
            }
        }
        
        // 取消按钮单击事件
        findViewById(R.id.datepicker_dialog_button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YearMonthPicker.this.cancel();
            }
        });
        
    }
    
    // 确定按钮单击事件
    public void setOnConfirmButtonClickListener(View.OnClickListener listener) {
        // Nothing in this class dismisses the dialog on confirm, so the caller's listener has to
        // read getSelectDate and close the dialog itself.
        findViewById(R.id.datepicker_dialog_button1).setOnClickListener(listener);
    }

    // 滚动回调
    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        if (wheel == mYearView) {
            // newValue is a wheel index, turned through mYearArray into the real year or -1.
            mSelectYear = mYearArray.get(newValue);
        } else if (wheel == mMonthView) {
            mSelectMonth = newValue;
        }
    }
    
    // 获取选择的值, 格式XXXX-XX或XXXX, 未选年份时为-1
    public String getSelectDate() {
        String result;
        // Year 2024 with month index 2 gives 2024-03, with the month padded to two digits. With
        // the month wheel hidden the same year gives 2024, and the out-of-date entry gives -1
        // whatever month is set.
        if (mSelectYear != -1) {
            result = String.valueOf(mSelectYear);
            if (mMonthView.getVisibility() != View.GONE) {
                result += "-" + String.format("%02d", mSelectMonth + 1);
            }
        } else {
            result = "-1";
        }
        return result;
    }

}
