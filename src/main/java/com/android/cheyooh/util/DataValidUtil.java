package com.android.cheyooh.util;

/**
 * Checks of the data a form is about to send.
 */
public class DataValidUtil {

    /**
     * A mobile phone number is 11 digits and starts with 1, e.g. 13912345678.
     */
    public static boolean isValidMobilePhoneNo(String phone) {
        // matches needs the whole string, so spaces or a country prefix fail.
        return phone != null && phone.matches("1\\d{10}");
    }
}
