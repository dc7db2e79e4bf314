package com.android.cheyooh.network.resultdata;

import com.android.cheyooh.Models.UserCarInfo;

import java.util.List;

/**
 * The server's list of the user's cars, the answer to a car sync.
 */
public class SynCarResultData extends BaseResultData {
    private List<UserCarInfo> cars;

    /**
     * Overrides BaseResultData.getCars, which returns null for other answers.
     */
    public List<UserCarInfo> getCars() {
        return cars;
    }
}
