package com.android.cheyooh.network.engine;

import android.content.Context;
import android.text.TextUtils;

import com.android.cheyooh.network.resultdata.SimpleResultData;
import com.android.cheyooh.util.NetTools;

/**
 * Tells the server this device's id (the user's id goes with every request), so that the server
 * can send messages to the device; its city tag reaches the push service through TagUtils.
 */
public class UserTagNetEngine extends BaseNetEngine {

    public UserTagNetEngine(Context context) {
        String device = NetTools.getIMEI(context);
        // The IMEI can be empty, and then the MAC address is sent instead.
        if (TextUtils.isEmpty(device)) {
            device = NetTools.getLocalMacAddress(context);
        }
        // With neither, the parameter is left out rather than sent empty.
        if (!TextUtils.isEmpty(device)) {
            mParams.put("device", device);
        }
        mResultData = new SimpleResultData();
    }

    @Override
    protected String getCommand() {
        return "push_user_tag";
    }
}
