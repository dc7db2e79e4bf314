package com.android.cheyooh.Models;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One row of the news list. type 1 is an article, 2 an activity page and 3 an app download (both
 * open advertisinUrl); comments is the count's display text. The city the list is for is kept
 * here too.
 */
public class InformationModel {
    /**
     * Both saveCity and getCityCode use this preferences file. Renaming it loses the saved city.
     */
    private static final String PREFS = "information";

    private String id;
    private int type;
    private String title;
    private String pic;
    /** "yyyy-MM-dd ...". */
    private String date;
    /**
     * Display text, not a number. Parse it before doing any arithmetic.
     */
    private String comments;
    private String advertisinUrl;

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public String getDate() {
        return date;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getAdvertisinUrl() {
        return advertisinUrl;
    }

    /** Keeps the city the news list is for. */
    public static void saveCity(Context context, String name, String code) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // commit writes at once and blocks the caller until the write ends. The name is stored,
        // but only the code can be read back here.
        sp.edit().putString("city_name", name).putString("city_code", code).commit();
    }

    /** The saved city's code, or null. */
    public static String getCityCode(Context context) {
        // Null until saveCity has run at least once.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("city_code", null);
    }

    @Override
    public String toString() {
        // Gives only the id and title joined by a space, e.g. "12 Title".
        return id + " " + title;
    }
}
