package com.android.cheyooh.util;

import android.text.TextUtils;

/**
 * Checks of text the user types.
 */
public class StringUtil {

    /**
     * @return true when str is not empty and every character is a Chinese character
     */
    public static boolean isChines(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        // The whole string must match; the range is the basic CJK block, so digits, spaces,
        // punctuation and rarer characters give false.
        return str.matches("[\\u4e00-\\u9fa5]+");
    }

    /**
     * @return true for a mainland mobile number: 11 digits starting with 13, 14, 15, 17 or 18
     */
    public static boolean isMobile(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        // matches needs the whole string, so a "+86" prefix, spaces or dashes give false.
        return str.matches("1[34578]\\d{9}");
    }
}
