package com.android.cheyooh.adapter;

import android.content.Context;

import com.android.cheyooh.Models.AgencyOrderModel;

import java.util.List;

/**
 * A list of agency orders; subclasses build the order rows.
 */
public abstract class BaseAgencyOrderAdapter extends SimpleBaseAdapter<AgencyOrderModel> {

    /**
     * Only hands the orders to SimpleBaseAdapter; building each row is left to subclasses.
     */
    public BaseAgencyOrderAdapter(Context context, List<AgencyOrderModel> list) {
        super(context, list);
    }
}
