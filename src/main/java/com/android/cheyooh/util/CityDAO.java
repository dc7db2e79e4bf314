package com.android.cheyooh.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The city the user chose for the home screen, kept in the "home_setting" preferences as
 * currentCity (name) and currentCityCode.
 */
public class CityDAO {
    private static final String PREFS = "home_setting";

    /** {name, code} of the stored city, or null while no city (or only half of one) is stored. */
    public static String[] getCityInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String name = sp.getString("currentCity", "");
        String code = sp.getString("currentCityCode", "");
        // Defaults are "", so a missing key reads as empty and the city counts as not stored.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(code)) {
            return null;
        }
        return new String[] {name, code};
    }

    /**
     * commit writes at once, so getCityInfo right after sees the new city. A null name or code
     * removes that key, and getCityInfo then returns null.
     */
    public static void setCityInfo(Context context, String name, String code) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("currentCity", name)
                .putString("currentCityCode", code)
                .commit();
    }
}
