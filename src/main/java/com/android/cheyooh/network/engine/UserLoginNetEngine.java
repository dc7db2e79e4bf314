package com.android.cheyooh.network.engine;

import com.android.cheyooh.network.resultdata.UserDetailInfoResultData;

/**
 * Logs in with the phone number and password; the answer carries the user with uid and token.
 */
public class UserLoginNetEngine extends BaseNetEngine {

    public UserLoginNetEngine(String phone, String password) {
        // The phone number goes up as the userName parameter.
        mParams.put("userName", phone);
        mParams.put("password", password);
        mHttpMethod = 2;
        // Same result as the details command, so the logged-in user is read the same way.
        mResultData = new UserDetailInfoResultData();
    }

    @Override
    protected String getCommand() {
        return "uc_login";
    }
}
