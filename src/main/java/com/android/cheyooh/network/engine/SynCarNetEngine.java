package com.android.cheyooh.network.engine;

import com.android.cheyooh.Models.UserCarInfo;
import com.android.cheyooh.network.resultdata.SynCarResultData;
import com.google.gson.Gson;

import java.util.List;

/**
 * Syncs the logged-in user's cars: sends the cars not yet on the server as a JSON array in the
 * "cars" parameter; the answer is the server's whole list of the user's cars.
 */
public class SynCarNetEngine extends BaseNetEngine {

    public SynCarNetEngine(List<UserCarInfo> newCars) {
        mHttpMethod = 2;
        // Gson makes the list one JSON array string: an empty list sends "[]", a null one "null".
        mParams.put("cars", new Gson().toJson(newCars));
        mResultData = new SynCarResultData();
    }

    @Override
    protected String getCommand() {
        return "uc_syn_car";
    }
}
