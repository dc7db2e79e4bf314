package com.android.cheyooh.network.engine;

import com.android.cheyooh.network.resultdata.UserDetailInfoResultData;

/**
 * Saves the logged-in user's profile. A null alias leaves the alias as it is (it can be set only
 * while the server marks it editable); the answer carries the user as saved.
 */
public class ToPerfectInfoNetEngine extends BaseNetEngine {

    public ToPerfectInfoNetEngine(String alias, String name, int gender, String email) {
        mParams.put("alias", alias);
        mParams.put("name", name);
        // Gender is sent as its number in text, e.g. 1 as "1"; its range is not checked here.
        mParams.put("gender", String.valueOf(gender));
        mParams.put("email", email);
        mHttpMethod = 2;
        mResultData = new UserDetailInfoResultData();
    }

    @Override
    protected String getCommand() {
        return "uc_perfect_info";
    }
}
