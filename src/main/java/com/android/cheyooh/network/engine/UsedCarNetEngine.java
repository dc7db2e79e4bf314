package com.android.cheyooh.network.engine;

import com.android.cheyooh.network.resultdata.UsedCarListResultData;
import com.android.cheyooh.util.UsedCarFilter;

/**
 * Asks for one page (zero-based) of the used-car list, narrowed and sorted by UsedCarFilter as it
 * stands when the engine is made.
 */
public class UsedCarNetEngine extends BaseNetEngine {

    public UsedCarNetEngine(int page) {
        // The filter is read once, here. Changing it later leaves this engine alone, so make a new
        // engine after the user edits the filter.
        UsedCarFilter filter = UsedCarFilter.instance();
        mParams.put("brandId", filter.getBrandId());
        mParams.put("priceRange", String.valueOf(filter.getPriceRange()));
        mParams.put("location", String.valueOf(filter.getLocation()));
        mParams.put("level", String.valueOf(filter.getLevel()));
        mParams.put("ageRange", String.valueOf(filter.getAgeRange()));
        mParams.put("mileRange", String.valueOf(filter.getMileRange()));
        mParams.put("gearBox", String.valueOf(filter.getGearBox()));
        mParams.put("orderBy", String.valueOf(filter.getOrderBy()));
        // Zero-based: the first page is 0.
        setPageIndex(page);
        mResultData = new UsedCarListResultData();
    }

    @Override
    protected String getCommand() {
        return "uc_car_list";
    }
}
