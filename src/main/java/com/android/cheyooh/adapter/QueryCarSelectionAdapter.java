/*
 * Builds the rows of the car switcher on the query screen. Each row is a single TextView showing
 * the plate number of the user car at that position, and a recycled row is reused when one is
 * passed in.
 */
package com.android.cheyooh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.cheyooh.Models.UserCarInfo;
import com.android.cheyooh.beijing.R;

/**
 * The cars of the query screen's car switcher, one plate per row.
 */
public class QueryCarSelectionAdapter extends SimpleBaseAdapter<UserCarInfo> {

    public QueryCarSelectionAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast expects the root of the row layout to be the TextView itself, so no child
        // lookup is needed. Inflating against the parent without attaching keeps the layout
        // parameters from the XML.
        TextView lpn = (TextView) (convertView != null ? convertView
                : getInflater().inflate(R.layout.query_car_selection_item_layout, parent, false));
        lpn.setText(mList.get(position).getLpn());
        return lpn;
    }
}
