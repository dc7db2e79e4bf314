package com.android.cheyooh.network.resultdata;

import com.android.cheyooh.Models.HomeBanner;

import java.util.List;

/**
 * The home screen's banner pages of a city: the weather and oil pages first, then the city's ads.
 */
public class HomeBannerResultData extends BaseResultData {
    /**
     * Null when the answer lacks dataList. The weather and oil pages come first.
     */
    private List<HomeBanner> dataList;

    public List<HomeBanner> getDataList() {
        return dataList;
    }
}
