package com.android.cheyooh.network.engine;

import android.content.Context;

import com.android.cheyooh.Models.InformationModel;
import com.android.cheyooh.network.resultdata.InformationResultData;

/**
 * Asks for one page (zero-based) of the news list of a type ("headline"), for a city (the city
 * saved with the list where none is given) and, where given, for one of the user's cars.
 */
public class InformationNetEngine extends BaseNetEngine {

    public InformationNetEngine(Context context, String type, String cityCode, String carId, int page) {
        mParams.put("type", type);
        // Only null falls back to the city saved with the list, read through the context; an empty
        // code is sent as it is.
        mParams.put("city", cityCode != null ? cityCode : InformationModel.getCityCode(context));
        mParams.put("carId", carId);
        // Zero-based: 0 is the first page.
        setPageIndex(page);
        mResultData = new InformationResultData();
    }

    @Override
    protected String getCommand() {
        return "information_list";
    }
}
