package com.android.cheyooh.network.engine;

import com.android.cheyooh.network.resultdata.ChangePwdResultData;

/**
 * Changes the logged-in user's password; the server checks the old one.
 */
public class ChangePwdNetEngine extends BaseNetEngine {

    /**
     * Both passwords go as given; nothing here compares them or checks the old one.
     */
    public ChangePwdNetEngine(String oldPwd, String newPwd) {
        mParams.put("oldPassword", oldPwd);
        mParams.put("newPassword", newPwd);
        mHttpMethod = 2;
        mResultData = new ChangePwdResultData();
    }

    @Override
    protected String getCommand() {
        return "uc_change_pwd";
    }
}
