/*
 * Gson fills carDetail from the answer's carDetail key, which is a different name from the
 * getter's.
 */
package com.android.cheyooh.network.resultdata;

import com.android.cheyooh.Models.UsedCarDetailModel;

/**
 * A used car's detail.
 */
public class UsedCarDetailResultData extends BaseResultData {
    private UsedCarDetailModel carDetail;

    public UsedCarDetailModel getUsedCarDetailModel() {
        return carDetail;
    }
}
