/*
 * Gson fills informationDetail from the answer's key of the same name, and it stays null when that
 * key is absent.
 */
package com.android.cheyooh.network.resultdata;

import com.android.cheyooh.Models.InfoDetailData;

/**
 * An article's detail.
 */
public class InfoDetailResultData extends BaseResultData {
    private InfoDetailData informationDetail;

    public InfoDetailData getInformationDetail() {
        return informationDetail;
    }
}
