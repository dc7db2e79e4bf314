package com.android.cheyooh.network.resultdata;

import com.android.cheyooh.Models.ActivityModel;

/**
 * The activities (promotions) running now, one for each place the app shows one: the left and
 * right halves of the home screen's middle banner, the home screen's bottom banner and the
 * violation query screen. A place without an activity is null.
 */
public class ActivityResultData extends BaseResultData {
    /**
     * Each field is filled from the answer's key of the same name, so renaming one breaks parsing.
     * A place the answer leaves out stays null.
     */
    private ActivityModel leftMiddleActivityModel;
    private ActivityModel rightMiddleActivityModel;
    private ActivityModel activityModel;
    private ActivityModel wzActivityModel;

    public ActivityModel getLeftMiddleActivityModel() {
        return leftMiddleActivityModel;
    }

    public ActivityModel getRightMiddleActivityModel() {
        return rightMiddleActivityModel;
    }

    public ActivityModel getActivityModel() {
        return activityModel;
    }

    public ActivityModel getWzActivityModel() {
        return wzActivityModel;
    }
}
