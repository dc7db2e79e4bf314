/*
 * Lists traffic violation details, one per row. getView hands off to createDayViolationView, which
 * reuses rows through DayViolationDataiViewHodler. It fills time, fine, points, location and
 * reason from one TrafficViolation in the inherited list. Row types come from each model's
 * getViewType, and two are declared.
 */
package com.android.cheyooh.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.cheyooh.Models.TrafficViolation;
import com.android.cheyooh.beijing.R;

import java.util.List;

public class TrafficViolationDetailAdapter extends SimpleBaseAdapter<TrafficViolation> {

    public TrafficViolationDetailAdapter(Context context) {
        super(context);
    }

    public TrafficViolationDetailAdapter(Context context, List<TrafficViolation> list) {
        super(context, list);
    }

    public int getCount() {
        return super.getCount();
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        return createDayViolationView(convertView, position);
    }

    private View createDayViolationView(View convertView, int position) {
        DayViolationDataiViewHodler depositHolder;
        // Without a row to reuse, one is inflated and its views are cached in the tag; otherwise
        // the cached holder is read back.
        if (convertView == null) {
            convertView = this.getInflater().inflate(
                    R.layout.traffic_violation_item_layout2, null);

            depositHolder = new DayViolationDataiViewHodler();
            depositHolder.timeTv = (TextView) convertView
                    .findViewById(R.id.traffic_time_tv);
            depositHolder.moneyTv = (TextView) convertView
                    .findViewById(R.id.traffic_violation_money_tv);

            depositHolder.pointTv = (TextView) convertView
                    .findViewById(R.id.traffic_violation_points_tv);

            depositHolder.addressTv = (TextView) convertView
                    .findViewById(R.id.traffic_violation_address_tv);
            depositHolder.reasonTv = (TextView) convertView
                    .findViewById(R.id.tv_reason);

            depositHolder.imgArrow = (ImageView) convertView.findViewById(R.id.imgArrow);

            convertView.setTag(depositHolder);
        } else {
            depositHolder = (DayViolationDataiViewHodler) convertView.getTag();
        }


        TrafficViolation violationDetail = mList.get(position);

        String time = violationDetail.getTime();
        // An empty or null time shows 无时间信息 instead of a blank.
        if (TextUtils.isEmpty(time))
            time = "无时间信息";
        depositHolder.timeTv.setText(time);

        // Units are appended by concatenation, so penalty 100 and points 6 show as 100元 and 6分.
        depositHolder.moneyTv.setText(violationDetail.getPenalty() + "元");
        depositHolder.pointTv.setText(violationDetail.getPoints() + "分");
        depositHolder.addressTv.setText(violationDetail.getLocation());
        depositHolder.reasonTv.setText(violationDetail.getReason());

        return convertView;
    }

    /**
     * Android requires this to be between 0 and getViewTypeCount() - 1, so getViewType must return
     * 0 or 1; rows are reused only within the same type.
     */
    public int getItemViewType(int position) {
        TrafficViolation violationDetail = mList.get(position);

        return violationDetail.getViewType();
    }

    public int getViewTypeCount() {

        return 2;
    }

    private class DayViolationDataiViewHodler {

        TextView timeTv;

        TextView moneyTv;

        TextView pointTv;

        TextView addressTv;

        TextView reasonTv;

        ImageView imgArrow;
    }
}
