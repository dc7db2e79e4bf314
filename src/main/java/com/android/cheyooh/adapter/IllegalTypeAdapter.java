/*
 * Lists violation types, each row showing a description and its percentage with a trailing sign,
 * so a percent of 35 shows as "35%". Rows cannot be selected or clicked.
 */
package com.android.cheyooh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.cheyooh.Models.IllegalType;
import com.android.cheyooh.beijing.R;

import java.util.List;

public class IllegalTypeAdapter extends SimpleBaseAdapter<IllegalType> {

    public IllegalTypeAdapter(Context context, List<IllegalType> datas) {
        super(context, datas);
    }

    /**
     * Returning false for every position disables all rows, so the list ignores taps on them.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IllegalType illegalType = mList.get(position);
        IllegalTypeViewHolder illegalTypeViewHolder;
        // The two TextViews are looked up once per inflated row and then reused through the holder
        // tag.
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.item_illegal_type, null);
            illegalTypeViewHolder = new IllegalTypeViewHolder();
            illegalTypeViewHolder.des = (TextView) convertView
                    .findViewById(R.id.tv_illegal_des);
            illegalTypeViewHolder.precent = (TextView) convertView
                    .findViewById(R.id.tv_illegal_precent);
            convertView.setTag(illegalTypeViewHolder);
        } else {
            illegalTypeViewHolder = (IllegalTypeViewHolder) convertView.getTag();
        }
        // 百分比符号
        illegalTypeViewHolder.precent.setText(illegalType.getPercent() + "%");
        illegalTypeViewHolder.des.setText(illegalType.getDes());

        return convertView;
    }

    private static class IllegalTypeViewHolder {
        private TextView precent;
        private TextView des;
    }

}
