/*
 * Shows one numbered summary row per TrafficViolation with time, location, fine and points,
 * inflating through View.inflate and reusing rows through a ViewHolder.
 */
package com.android.cheyooh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.cheyooh.Models.TrafficViolation;
import com.android.cheyooh.beijing.R;

public class TrafficViolationQueryItemAdapter extends SimpleBaseAdapter<TrafficViolation> {

    public TrafficViolationQueryItemAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.traffic_violation_query_list_item_layout, null);
            vh.position = (TextView) convertView.findViewById(R.id.traffic_violation_query_list_item_layout_position);
            vh.time = (TextView) convertView.findViewById(R.id.traffic_violation_query_list_item_layout_time);
            vh.location = (TextView) convertView.findViewById(R.id.traffic_violation_query_list_item_layout_location);
            vh.penalty = (TextView) convertView.findViewById(R.id.traffic_violation_query_list_item_penalty);
            vh.point = (TextView) convertView.findViewById(R.id.traffic_violation_query_list_item_point);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        TrafficViolation data = mList.get(position);
        // position + 1 is added as numbers before the string is joined, so position 0 shows 1
        // rather than 01.
        vh.position.setText(position + 1 + "");
        vh.time.setText(data.getTime());
        vh.location.setText(data.getLocation());
        // A penalty of 0 shows a dash, otherwise ￥ and the amount, such as ￥200; points use -1 as
        // the no-value marker, so 0 points still prints 0.
        vh.penalty.setText(data.getPenalty() == 0 ? "-" : "￥" + data.getPenalty());
        vh.point.setText(data.getPoints() == -1 ? "-" : "" + data.getPoints());
        return convertView;
    }

    private static final class ViewHolder {

        TextView position;
        TextView time;
        TextView location;
        TextView penalty;
        TextView point;
    }
}
