package com.android.cheyooh.network.resultdata;

import com.android.cheyooh.Models.IllegalPointModel;

import java.util.List;

/**
 * A city's violation hot spots, most violations first.
 */
public class IllegalRankResultData extends BaseResultData {
    /**
     * Kept in the answer's order, which puts the most violations first.
     */
    private List<IllegalPointModel> illegalPoints;

    public List<IllegalPointModel> getIllegalPoints() {
        return illegalPoints;
    }
}
