package com.android.cheyooh.network.engine;

import com.android.cheyooh.network.resultdata.UserDetailInfoResultData;

/**
 * Makes an account for a phone number and password; the answer carries the new user, logged in.
 */
public class UserRegisterNetEngine extends BaseNetEngine {

    public UserRegisterNetEngine(String phone, String password) {
        // The phone number goes up as the userName parameter.
        mParams.put("userName", phone);
        mParams.put("password", password);
        mHttpMethod = 2;
        // Same result as the details command, so the new user is read the same way.
        mResultData = new UserDetailInfoResultData();
    }

    @Override
    protected String getCommand() {
        return "uc_register";
    }
}
