/*
 * Builds the tips list. Each row shows one string from the list as a title, and a recycled row
 * view is reused when the list passes one in.
 */
package com.android.cheyooh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.cheyooh.beijing.R;

import java.util.List;

/**
 * The buying tips: one row per tip title.
 */
public class TipsAdapter extends SimpleBaseAdapter<String> {

    public TipsAdapter(Context context, List<String> list) {
        super(context, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.tips_item_layout, null);
        }
        TextView title = (TextView) convertView.findViewById(R.id.tips_item_title_tv);
        // Each item is the tip text itself, so it is shown without any lookup or formatting.
        title.setText(mList.get(position));
        return convertView;
    }
}
