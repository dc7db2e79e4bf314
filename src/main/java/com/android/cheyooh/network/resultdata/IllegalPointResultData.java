package com.android.cheyooh.network.resultdata;

import com.android.cheyooh.Models.IllegalPointModel;

import java.util.List;

/**
 * The violation hot spots near a position.
 */
public class IllegalPointResultData extends BaseResultData {
    /**
     * Null, not empty, when the answer has no illegalPoints key.
     */
    private List<IllegalPointModel> illegalPoints;

    public List<IllegalPointModel> getIllegalPoints() {
        return illegalPoints;
    }
}
