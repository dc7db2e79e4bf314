package com.android.cheyooh.network.engine;

import android.content.Context;
import android.text.TextUtils;

import com.android.cheyooh.network.resultdata.SimpleResultData;
import com.android.cheyooh.push.TagUtils;
import com.android.cheyooh.util.NetTools;

/**
 * Tells the server this device's push tags: its id and the city it is tagged with (the user's id
 * goes with every request), so that the server can send messages to the device.
 */
public class UserTagNetEngine extends BaseNetEngine {

    public UserTagNetEngine(Context context) {
        String device = NetTools.getIMEI(context);
        if (TextUtils.isEmpty(device)) {
            device = NetTools.getLocalMacAddress(context);
        }
        if (!TextUtils.isEmpty(device)) {
            mParams.put("device", device);
        }
        String city = TagUtils.getCityTag(context);
        if (!TextUtils.isEmpty(city)) {
            mParams.put("city", city);
        }
        mResultData = new SimpleResultData();
    }

    @Override
    protected String getCommand() {
        return "push_user_tag";
    }
}
