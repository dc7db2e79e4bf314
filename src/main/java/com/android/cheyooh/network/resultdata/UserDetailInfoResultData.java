package com.android.cheyooh.network.resultdata;

import com.android.cheyooh.Models.UserInfo;

/**
 * The answer that carries the user's details: the details command, and also login, register and
 * the profile update, which all answer with the user as the server now holds it (login and
 * register with a fresh uid and token).
 */
public class UserDetailInfoResultData extends BaseResultData {
    /**
     * Shared by login, register, details and the profile update. Null when the answer has no
     * userInfo.
     */
    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }
}
