package com.android.cheyooh.util;

import android.content.Context;

import com.android.cheyooh.Models.UserCarInfo;
import com.android.cheyooh.Models.UserInfo;
import com.android.cheyooh.database.UserCarDatabase;
import com.android.cheyooh.interfaces.SynDataInfoRes;
import com.android.cheyooh.network.engine.BaseNetEngine;
import com.android.cheyooh.network.engine.SynCarNetEngine;
import com.android.cheyooh.network.resultdata.SynCarResultData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Syncs the logged-in user's cars: the cars not yet on the server go up, and the server's whole
 * list then replaces the cars on this device that are on the server (so a car deleted elsewhere
 * goes, and a fresh install gets the cars back). Without a login the sync fails at once.
 */
public class SynCarInfo extends BaseSynDataInfo {
    /**
     * Ids of the cars sent in the current run; their local copies are replaced by the server's
     * once it answers.
     */
    private Set<String> mSentIds = new HashSet<String>();

    public SynCarInfo(Context context, SynDataInfoRes res) {
        super(context, res);
    }

    @Override
    public void synData() {
        if (!UserInfo.isLogin(mContext)) {
            mRes.synDataResult(false);
            return;
        }
        List<UserCarInfo> newCars = new ArrayList<UserCarInfo>();
        // Cleared each run so ids from an earlier run delete nothing.
        mSentIds.clear();
        for (UserCarInfo car : UserCarDatabase.instance(mContext).findAllCar()) {
            // Local "1" marks a car the server already has; all others go up.
            if (!"1".equals(car.getLocal())) {
                newCars.add(car);
                mSentIds.add(car.getCarId());
            }
        }
        // Sent even with no new cars, so the server's list still comes back.
        start(new SynCarNetEngine(newCars), 0);
    }

    @Override
    public void onTaskRunSuccessful(int tag, BaseNetEngine engine) {
        SynCarResultData result = (SynCarResultData) engine.getResultData();
        // On an error or a missing list the cars on the device stay untouched.
        if (result.getErrorCode() != 0 || result.getCars() == null) {
            mRes.synDataResult(false);
            return;
        }
        UserCarDatabase db = UserCarDatabase.instance(mContext);
        for (UserCarInfo car : db.findAllCar()) {
            // Cars added after synData began are in neither group, so they are kept.
            if ("1".equals(car.getLocal()) || mSentIds.contains(car.getCarId())) {
                db.delete(car);
            }
        }
        // Inserted after the deletions so the server's copies replace the old ones; an empty list
        // leaves no synced cars.
        db.insertServerCars(result.getCars());
        mRes.synDataResult(true);
    }
}
