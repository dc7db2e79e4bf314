package com.android.cheyooh.network.engine;

import com.android.cheyooh.Models.UserCarInfo;

/**
 * Changes one of the logged-in user's cars on the server: the car is found by its plate before
 * the edit (oldLpn), which may differ from the new one.
 */
public class EditCarNetEngine extends AddCarNetEngine {

    public EditCarNetEngine(UserCarInfo car, String oldLpn) {
        super(car);
        // Without an old plate the car's current one is sent, so the plate counts as unchanged.
        mParams.put("oldLpn", oldLpn == null ? car.getLpn() : oldLpn);
    }

    @Override
    protected String getCommand() {
        return "uc_edit_car";
    }
}
