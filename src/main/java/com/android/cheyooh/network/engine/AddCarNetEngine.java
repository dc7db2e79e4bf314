package com.android.cheyooh.network.engine;

import com.android.cheyooh.Models.UserCarInfo;
import com.android.cheyooh.network.resultdata.SimpleResultData;

/**
 * Adds a car to the logged-in user's cars on the server: its id, plate, VAO city and numbers.
 */
public class AddCarNetEngine extends BaseNetEngine {

    public AddCarNetEngine(UserCarInfo car) {
        // POST, so these go in the form body; a null field, such as a missing vin, is left out
        // rather than sent empty.
        mHttpMethod = 2;
        mParams.put("carId", car.getCarId());
        mParams.put("lpn", car.getLpn());
        mParams.put("vao", car.getVao());
        mParams.put("vin", car.getVin());
        mParams.put("vfn", car.getVfn());
        mParams.put("rn", car.getRn());
        mParams.put("owner", car.getOwner());
        mResultData = new SimpleResultData();
    }

    @Override
    protected String getCommand() {
        return "uc_add_car";
    }
}
