package com.android.cheyooh.network.engine;

import com.android.cheyooh.network.resultdata.UserDetailInfoResultData;

/**
 * Asks for the logged-in user's details (profile and the count of new replies).
 */
public class UserDetailInfoNetEngine extends BaseNetEngine {

    public UserDetailInfoNetEngine() {
        // No parameters: the user's id goes with every request.
        mResultData = new UserDetailInfoResultData();
    }

    @Override
    protected String getCommand() {
        return "uc_user_info";
    }
}
