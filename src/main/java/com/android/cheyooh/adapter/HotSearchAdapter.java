/*
 * Builds the hot-search list rows. Each row shows the name of the used car at its position in the
 * adapter's list, and a recycled row view is reused when the list passes one in.
 */
package com.android.cheyooh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.cheyooh.Models.UsedCarListItemModel;
import com.android.cheyooh.beijing.R;

/**
 * The hot searches: one row per sought-after car, showing its name.
 */
public class HotSearchAdapter extends SimpleBaseAdapter<UsedCarListItemModel> {

    public HotSearchAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.hot_search_item_layout, null);
        }
        TextView name = (TextView) convertView.findViewById(R.id.hot_search_item_name_tv);
        // getCount reports zero while mList is null, so this line runs only after a list has been
        // given.
        name.setText(mList.get(position).getName());
        return convertView;
    }
}
