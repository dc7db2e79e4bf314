/*
 * Shows a bottom-anchored popup with three cyclic wheels for year, month and day and delivers the
 * chosen date as a yyyy-MM-dd string. The constructor inflates the layout and seeds the wheels
 * from the default date or from today. onChanged keeps mSelectYear, mSelectMonth and mSelectDay in
 * step with the wheels and rebuilds the day wheel when the month changes, or when the leap-year
 * status changes while February is selected. Confirm formats the three selections, passes the
 * result to the listener and then dismisses. dismiss plays an exit animation and closes the window
 * only after it ends.
 */
package com.android.cheyooh.view;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.android.cheyooh.beijing.R;
import com.android.cheyooh.view.picker.ArrayWheelAdapter;
import com.android.cheyooh.view.picker.OnWheelChangedListener;
import com.android.cheyooh.view.picker.WheelView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * 自定义日期选择dialog.
 */
public class PopupDatePicker extends PopupWindow implements
        View.OnClickListener, OnWheelChangedListener, View.OnKeyListener {

    /**
     * Set by show and cleared at the start of dismiss, so it already reads false while the exit
     * animation is still running.
     */
    private boolean mIsShow = false;

    private Context mContext = null;

    private View mParent = null;

    private LinearLayout mRootView = null;

    private WheelView mYearView = null;

    /**
     * Each wheel label carries a one-character unit suffix, and onChanged strips the last
     * character to get the number back, so labels must keep exactly one suffix character.
     */
    private ArrayList<String> mYearList = null;

    private WheelView mMonthView = null;

    private ArrayList<String> mMonthList = null;

    private WheelView mDayView = null;

    private ArrayList<String> mDayList = null;

    // 选中的年份.
    private int mSelectYear = 0;

    // 选中的月份.
    private int mSelectMonth = 0;

    // 选中的日期.
    private int mSelectDay = 0;

    // 是否是闰年.
    private boolean mIsLeepYear = false;

    // 是否是小月的集合
    private ArrayList<Integer> mSmallMonth = null;

    // 结果回调监听.
    private OnDateResultListener mListener = null;

    // 设置默认显示的日期.
    private String mDefualtDate = null;

    // 日期格式.
    private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd",
            Locale.CHINA);

    /**
     * Compact pattern used to re-parse the concatenated year, month and day before mFormat outputs
     * the result.
     */
    private SimpleDateFormat mFormat2 = new SimpleDateFormat("yyyyMMdd",
            Locale.CHINA);

    /**
     * Static, so one handler is shared by every picker; dismiss uses it to defer the real window
     * close.
     */
    private static Handler mHandler = new Handler();

    public interface OnDateResultListener {
        public void onResult(String date);
    }

    public PopupDatePicker(Context context, View parent, String defualtDate,
            OnDateResultListener listener) {
        super(context);
        mContext = context;
        mParent = parent;
        mListener = listener;
        mDefualtDate = defualtDate;

        // 初始化布局.
        mRootView = (LinearLayout) View.inflate(context,
                R.layout.popup_datepicker_layout, null);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(mRootView);
        // The background drawable together with outside-touchable lets PopupWindow close on
        // touches outside, which goes through the overridden animated dismiss.
        setBackgroundDrawable(context.getResources().getDrawable(
                R.drawable.transparent));
        setFocusable(true);
        setOutsideTouchable(true);

        // 初始化View及数据填充.
        initViews(mRootView);

        // 初始化日期.
        initDates();
    }

    private void initViews(View v) {
        mYearView = (WheelView) v.findViewById(R.id.popup_datepicker_year);
        mMonthView = (WheelView) v.findViewById(R.id.popup_datepicker_month);
        mDayView = (WheelView) v.findViewById(R.id.popup_datepicker_day);
        v.findViewById(R.id.popup_datepicker_cancle_btn).setOnClickListener(
                this);
        v.findViewById(R.id.popup_datepicker_confirm).setOnClickListener(this);
    }

    /**
     * 初始化年月日滚轮.
     */
    private void initDates() {
        // These are the 30-day months; initDayView gives February 28 or 29 days and every other
        // month 31.
        mSmallMonth = new ArrayList<Integer>();
        mSmallMonth.add(4);
        mSmallMonth.add(6);
        mSmallMonth.add(9);
        mSmallMonth.add(11);

        Calendar calendar = Calendar.getInstance();
        Calendar tempCa = Calendar.getInstance();
        int currentYear = 0, currentMonth = 0, currentDay = 0;
        // If parsing fails, all three values stay 0 and no wheel entry matches, so the year falls
        // back to startYear and the day to the last entry of its list.
        if (!TextUtils.isEmpty(mDefualtDate)) {
            try {
                tempCa.setTime(mFormat.parse(mDefualtDate));
                currentYear = tempCa.get(Calendar.YEAR);
                // Calendar.MONTH is zero-based, so 1 is added to match the 1 to 12 month labels.
                currentMonth = tempCa.get(Calendar.MONTH) + 1;
                currentDay = tempCa.get(Calendar.DAY_OF_MONTH);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        } else {
            currentYear = calendar.get(Calendar.YEAR);
            currentMonth = calendar.get(Calendar.MONTH) + 1;
            currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        }

        // Order matters: initYearView sets mIsLeepYear and initMonthView sets mSelectMonth, and
        // initDayView reads both to size the day list.
        initYearView(currentYear);
        initMonthView(currentMonth);
        initDayView(currentDay);

        mYearView.setCyclic(true);
        mMonthView.setCyclic(true);
        mDayView.setCyclic(true);
        mYearView.setVisibleItems(7);
        mMonthView.setVisibleItems(7);
        mDayView.setVisibleItems(7);
        // Listeners are registered only after the wheels are seeded, so any change notices from
        // seeding reach no listener here.
        mYearView.addChangingListener(this);
        mMonthView.addChangingListener(this);
        mDayView.addChangingListener(this);
    }

    private void initYearView(int defaultYear) {
        int year = Calendar.getInstance().get(Calendar.YEAR);

        // 初始化年份.
        mYearList = new ArrayList<String>();
        int selectIndex = 0;
        int index = 0;
        boolean isfind = false;

        // The range is centred on the current year, not the default: in year Y it covers Y-20 to
        // Y+20, 41 entries.
        int startYear = year - 20, endYear = year + 20;
        for (int i = startYear; i <= endYear; i++) {
            String str = i + "年";
            mYearList.add(str);
            if (i == defaultYear) {
                selectIndex = index;
                mSelectYear = i;
                isfind = true;
            }
            index++;
        }
        // 默认年份不在范围内时选中第一项.
        if (!isfind) {
            mSelectYear = startYear;
        }
        // The leap flag follows the year actually selected, including the startYear fallback.
        mIsLeepYear = isLeepYear(isfind ? defaultYear : startYear);
        mYearView.setAdapter(new ArrayWheelAdapter<String>(mYearList
                .toArray(new String[mYearList.size()]), 50));
        mYearView.setCurrentItem(selectIndex);
    }

    private void initMonthView(int defaultMonth) {
        // 初始化月份.
        int selectIndex = 0, index = 0;
        mMonthList = new ArrayList<String>();
        for (int i = 1; i <= 12; i++) {
            String str = i + "月";
            mMonthList.add(str);
            if (i == defaultMonth) {
                selectIndex = index;
                mSelectMonth = i;
            }
            index++;
        }

        mMonthView.setAdapter(new ArrayWheelAdapter<String>(mMonthList
                .toArray(new String[mMonthList.size()]), 20));
        mMonthView.setCurrentItem(selectIndex);
    }

    private void initDayView(int defaultDay) {
        int days = 31, selectIndex = 0, index = 0;
        // The day count comes from the shared month and leap flag; for example, month 2 in a leap
        // year gives 29 entries and month 9 gives 30.
        if (mSelectMonth == 2 && mIsLeepYear) {
            days = 29;
        } else if (mSelectMonth == 2 && !mIsLeepYear) {
            days = 28;
        } else if (mSmallMonth.contains(mSelectMonth)) {
            days = 30;
        }
        /* 填充滚轮. */
        boolean isFind = false;
        mDayList = new ArrayList<String>();
        for (int i = 1; i <= days; i++) {
            String str = i + "日";
            mDayList.add(str);
            if (i == defaultDay) {
                selectIndex = index;
                mSelectDay = i;
                isFind = true;
            }
            index++;
        }
        // A remembered day beyond the new month's length clamps to the last day; for example, day
        // 31 with the month switched to 4 selects 30.
        if (!isFind) {
            mSelectDay = days;
            selectIndex = mDayList.size() - 1;
        }
        mDayView.setAdapter(new ArrayWheelAdapter<String>(mDayList
                .toArray(new String[mDayList.size()]), 40));
        mDayView.setCurrentItem(selectIndex);
    }

    public boolean isShow() {
        return mIsShow;
    }

    private boolean isLeepYear(int year) {
        // Gregorian rule: 2000 is a leap year because it divides by 400, 1900 is not because it
        // divides by 100 but not by 400, and 2024 is.
        return year % 400 == 0 || year % 4 == 0 && year % 100 != 0;
    }

    public void show() {
        mIsShow = true;
        // The window is shown first so the root view is attached before its entry animation
        // starts.
        showAtLocation(mParent, Gravity.BOTTOM, 0, 0);
        Animation anim = AnimationUtils.loadAnimation(mContext,
                R.anim.popup_menu_entry);
        Interpolator interpolator = AnimationUtils.loadInterpolator(mContext,
                android.R.anim.accelerate_decelerate_interpolator);
        anim.setInterpolator(interpolator);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation paramAnimation) {

            }

            @Override
            public void onAnimationRepeat(Animation paramAnimation) {

            }

            @Override
            public void onAnimationEnd(Animation paramAnimation) {

            }
        });
        mRootView.startAnimation(anim);
    }

    /**
     * The real PopupWindow dismiss runs only after the exit animation ends, and it is posted to
     * the handler rather than called inside onAnimationEnd, which defers it to a later message.
     */
    @Override
    public void dismiss() {
        mIsShow = false;
        Animation anim = AnimationUtils.loadAnimation(mContext,
                R.anim.popup_menu_exit);
        Interpolator interpolator = AnimationUtils.loadInterpolator(mContext,
                android.R.anim.accelerate_decelerate_interpolator);
        anim.setInterpolator(interpolator);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation paramAnimation) {

            }

            @Override
            public void onAnimationRepeat(Animation paramAnimation) {

            }

            @Override
            public void onAnimationEnd(Animation paramAnimation) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        PopupDatePicker.super.dismiss();
                    }
                });
            }
        });
        mRootView.startAnimation(anim);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.popup_datepicker_cancle_btn:
                dismiss();
                break;
            case R.id.popup_datepicker_confirm:
                if (mListener != null) {
                    try {
                        // Builds yyyyMMdd with zero-padded month and day; for example, year Y,
                        // month 3, day 7 gives Y0307, which mFormat2 parses and mFormat writes as
                        // Y-03-07.
                        StringBuilder sb = new StringBuilder()
                                .append(mSelectYear)
                                .append(String.format("%02d", mSelectMonth))
                                .append(String.format("%02d", mSelectDay));
                        mListener.onResult(mFormat.format(mFormat2
                                .parse(sb.toString())));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                // Dismisses even when there is no listener or parsing failed.
                dismiss();
                break;
        }
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        String str = null;
        switch (wheel.getId()) {
            case R.id.popup_datepicker_year:
                str = mYearList.get(newValue);
                // Removes the one-character suffix from the label to recover the year number.
                mSelectYear = Integer.valueOf(str.substring(0, str.length() - 1));
                boolean isLeep = isLeepYear(mSelectYear);
                // Only February depends on leap status, so the day wheel is rebuilt only when the
                // flag flips while month 2 is selected.
                if (mIsLeepYear != isLeep) {
                    mIsLeepYear = isLeep;
                    if (mSelectMonth == 2) {
                        initDayView(mSelectDay);
                    }
                }
                break;
            case R.id.popup_datepicker_month:
                str = mMonthList.get(newValue);
                mSelectMonth = Integer.valueOf(str.substring(0, str.length() - 1));
                // Rebuilt on every month change because the month length may differ; initDayView
                // may clamp mSelectDay.
                initDayView(mSelectDay);
                break;
            case R.id.popup_datepicker_day:
                str = mDayList.get(newValue);
                mSelectDay = Integer.valueOf(str.substring(0, str.length() - 1));
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Handles only the first down event of Menu or Back while the picker is shown; repeats and
        // other actions are passed on by returning false.
        if ((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0
                && event.getAction() == KeyEvent.ACTION_DOWN && mIsShow) {
            dismiss();
            return true;
        }
        return false;
    }
}
