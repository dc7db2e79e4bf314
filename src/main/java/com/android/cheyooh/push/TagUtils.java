package com.android.cheyooh.push;

import android.content.Context;

import com.android.cheyooh.Models.UserInfo;

import java.util.HashSet;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;

/**
 * The push tags of this device: the city the user has chosen, so that messages can be sent to one
 * city's users. The logged-in user's id is the push alias.
 */
public class TagUtils {
    /** Hands the city to the push service as this device's tag. */
    public static void setCityTag(Context context, String city) {
        // The set holds only this city, so the device's earlier city tag is replaced rather than
        // added to.
        Set<String> tags = new HashSet<String>();
        tags.add(city);
        JPushInterface.setAliasAndTags(context.getApplicationContext(),
                UserInfo.isLogin(context) ? UserInfo.getUid(context) : null, tags);
    }
}
