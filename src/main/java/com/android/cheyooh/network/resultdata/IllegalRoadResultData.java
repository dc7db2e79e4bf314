package com.android.cheyooh.network.resultdata;

import com.android.cheyooh.Models.IllegalRoadModel;

import java.util.List;

/**
 * The roads near a position where violation stickers were lately given.
 */
public class IllegalRoadResultData extends BaseResultData {
    /**
     * Null, not empty, when the answer has no illegalRoads key.
     */
    private List<IllegalRoadModel> illegalRoads;

    public List<IllegalRoadModel> getIllegalRoads() {
        return illegalRoads;
    }
}
