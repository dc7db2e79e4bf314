package com.android.cheyooh;

import android.app.Activity;
import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.android.cheyooh.Models.HomeBanner;
import com.android.cheyooh.Models.ToolBoxModel;
import com.android.cheyooh.network.resultdata.ActivityResultData;

import java.util.List;

/**
 * The application: starts push and holds what the home screens load once and share (the ad,
 * banner, activity and tool models, and the agency order flags behind the order red point).
 */
public class CheyoohApp extends Application {
    /** The home page while it is open. */
    public static Activity activity;
    /**
     * Set in onCreate, so getInstance() returns null before the application is created.
     */
    private static CheyoohApp sInstance;

    /**
     * All three flags start false, so the red point is hidden until a screen sets one.
     */
    private boolean mHasAgencyComplete;
    private boolean mHasAgencyNewPay;
    private boolean mHasWaitPayOrder;

    /** The tools the server adds to the tool box. */
    private List<ToolBoxModel> mAdModels;
    /**
     * The banner, activity and ad models live only in memory; they are null until a screen sets
     * them and are gone with the process.
     */
    private List<HomeBanner> mBannerModels;
    private ActivityResultData mActivityModels;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // Push is initialised once per process, because Application.onCreate runs once per
        // process.
        JPushInterface.init(this);
    }

    /** The running application, for work a screen starts before it has a context of its own. */
    public static CheyoohApp getInstance() {
        return sInstance;
    }

    public boolean isHasAgencyComplete() {
        return mHasAgencyComplete;
    }

    public void setHasAgencyComplete(boolean hasAgencyComplete) {
        mHasAgencyComplete = hasAgencyComplete;
    }

    public boolean isHasAgencyNewPay() {
        return mHasAgencyNewPay;
    }

    public void setHasAgencyNewPay(boolean hasAgencyNewPay) {
        mHasAgencyNewPay = hasAgencyNewPay;
    }

    public boolean isHasWaitPayOrder() {
        return mHasWaitPayOrder;
    }

    public void setHasWaitPayOrder(boolean hasWaitPayOrder) {
        mHasWaitPayOrder = hasWaitPayOrder;
    }

    /** The order red point shows while an agency order is new, paid or waiting for payment. */
    public boolean isOrderRedPointVisiable() {
        // Any one flag shows the point; all three must be cleared to hide it.
        return mHasAgencyComplete || mHasAgencyNewPay || mHasWaitPayOrder;
    }

    public List<ToolBoxModel> getAdModels() {
        return mAdModels;
    }

    public void setAdModels(List<ToolBoxModel> adModels) {
        mAdModels = adModels;
    }

    public List<HomeBanner> getBannerModels() {
        return mBannerModels;
    }

    public void setBannerModels(List<HomeBanner> bannerModels) {
        mBannerModels = bannerModels;
    }

    public ActivityResultData getActivityModels() {
        return mActivityModels;
    }

    public void setActivityModels(ActivityResultData activityModels) {
        mActivityModels = activityModels;
    }
}
