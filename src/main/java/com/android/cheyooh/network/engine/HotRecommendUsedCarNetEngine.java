/*
 * Requests one zero-based page of a city's hot recommended used cars under a caller-chosen cache
 * strategy.
 */
package com.android.cheyooh.network.engine;

import com.android.cheyooh.network.engine.NetCacheStrategy.CacheStrategy;
import com.android.cheyooh.network.resultdata.HotRecommendUsedCarResultData;

/**
 * Asks for one page (zero-based) of a city's hot recommended used cars.
 */
public class HotRecommendUsedCarNetEngine extends BaseNetEngine {

    public HotRecommendUsedCarNetEngine(int page, String cityCode, CacheStrategy cacheStrategy) {
        mParams.put("cityCode", cityCode);
        setPageIndex(page);
        // When the CacheStrategy's useCache is true, the answer is saved and a saved answer of any
        // age stands in when the network fails.
        setCacheStrategy(cacheStrategy);
        mResultData = new HotRecommendUsedCarResultData();
    }

    @Override
    protected String getCommand() {
        return "uc_hot_recommend";
    }
}
