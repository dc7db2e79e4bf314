package com.android.cheyooh.push;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.cheyooh.Models.UserInfo;

import java.util.HashSet;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;

/**
 * The push tags of this device: the city the user has chosen, so that messages can be sent to one
 * city's users. The logged-in user's id is the push alias.
 */
public class TagUtils {
    private static final String TAG_CFG_NAME = "push_tag";
    private static final String ATTR_CITY = "city";

    /** Keeps the city as this device's tag and hands it to the push service. */
    public static void setCityTag(Context context, String city) {
        SharedPreferences sp = context.getSharedPreferences(TAG_CFG_NAME, 0);
        sp.edit().putString(ATTR_CITY, city).commit();
        Set<String> tags = new HashSet<String>();
        tags.add(city);
        JPushInterface.setAliasAndTags(context.getApplicationContext(),
                UserInfo.isLogin(context) ? UserInfo.getUid(context) : null, tags);
    }
}
