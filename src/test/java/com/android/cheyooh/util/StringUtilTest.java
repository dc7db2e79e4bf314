/*
 * Robolectric tests that pin two StringUtil checks: isChines accepts only all-Chinese text,
 * rejecting a digit and the empty string, and isMobile accepts eleven digits that start with a
 * mobile prefix.
 */
package com.android.cheyooh.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

    @Test
    public void aNameIsChineseCharactersOnly() {
        assertTrue(StringUtil.isChines("张三"));
        assertFalse(StringUtil.isChines("张3"));
        assertFalse(StringUtil.isChines(""));
    }

    @Test
    public void aMobileNumberIsElevenDigitsOfAMobilePrefix() {
        assertTrue(StringUtil.isMobile("13912345678"));
        // The length is right here, so this case fails on the 12 prefix alone; the next case fails
        // on its ten digits alone.
        assertFalse(StringUtil.isMobile("12912345678"));
        assertFalse(StringUtil.isMobile("1391234567"));
    }
}
