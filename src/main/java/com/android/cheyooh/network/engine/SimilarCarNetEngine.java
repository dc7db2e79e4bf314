package com.android.cheyooh.network.engine;

import com.android.cheyooh.network.engine.NetCacheStrategy.CacheStrategy;
import com.android.cheyooh.network.resultdata.SimilarCarResultData;

/**
 * Asks for one page (zero-based) of the cars similar to a car: dataType 0 by price, 1 by level,
 * 2 by brand.
 */
public class SimilarCarNetEngine extends BaseNetEngine {

    public SimilarCarNetEngine(int page, String carId, int dataType, CacheStrategy cacheStrategy) {
        mParams.put("car_id", carId);
        // dataType is sent as its number: 0 price, 1 level, 2 brand; other values are not checked
        // here.
        mParams.put("dataType", String.valueOf(dataType));
        setPageIndex(page);
        setCacheStrategy(cacheStrategy);
        mResultData = new SimilarCarResultData();
    }

    @Override
    protected String getCommand() {
        return "uc_similar_cars";
    }
}
