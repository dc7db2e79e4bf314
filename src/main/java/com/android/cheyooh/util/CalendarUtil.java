package com.android.cheyooh.util;

import java.util.Calendar;

/**
 * A date that can be moved by days, months or years and tells its weekday in Chinese.
 */
public class CalendarUtil {

    private static final String[] CHINESE_WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    private final Calendar mCalendar = Calendar.getInstance();

    /**
     * @param month 1 to 12
     */
    public CalendarUtil(int year, int month, int day) {
        // Clearing zeroes the time of day, which would otherwise be the moment of creation.
        mCalendar.clear();
        // Calendar counts months from 0.
        mCalendar.set(year, month - 1, day);
    }

    /**
     * Moves the date as Calendar.add does, e.g. add(Calendar.DAY_OF_MONTH, 1) is the next day.
     */
    public void add(int field, int amount) {
        mCalendar.add(field, amount);
    }

    /**
     * @return the weekday as the character that follows "星期": 日 for Sunday, 一 to 六 for the rest
     */
    public String getChineseWeek() {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), giving indexes 0 to 6.
        return CHINESE_WEEK[mCalendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY];
    }
}
