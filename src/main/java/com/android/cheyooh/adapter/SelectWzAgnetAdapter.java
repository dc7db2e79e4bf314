/*
 * Lists traffic violations for selection, showing time, fine, points, location, reason and an
 * agency fee, plus a check or ordered marker. getView hands off to createDayViolationView, which
 * reuses rows through a ViewHolder and binds one TrafficViolation from the inherited list.
 * isImgChecked keeps each model's isCheck flag and its check icon in step. Row types come from
 * each model's getViewType, and two are declared.
 */
package com.android.cheyooh.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.cheyooh.Models.TrafficViolation;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.util.ActivityUtil;

import java.util.List;

public class SelectWzAgnetAdapter extends SimpleBaseAdapter<TrafficViolation> {

    public SelectWzAgnetAdapter(Context context) {
        super(context);
    }

    public SelectWzAgnetAdapter(Context context, List<TrafficViolation> list) {
        super(context, list);
    }

    public int getCount() {
        return super.getCount();
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        return createDayViolationView(convertView, position);
    }

    private View createDayViolationView(View convertView, int position) {
        ViewHolder depositHolder;
        // Without a row to reuse, one is inflated and its views are cached in the tag; otherwise
        // the cached holder is read back.
        if (convertView == null) {
            convertView = this.getInflater().inflate(
                    R.layout.agency_select_listview_item, null);

            depositHolder = new ViewHolder();
            depositHolder.txtAgecyDesc = (TextView) convertView.findViewById(R.id.txtAgecyDesc);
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
            depositHolder.txtAgencyCost = (TextView) convertView.findViewById(R.id.txtAgencyCost);

            depositHolder.imgCheck = (ImageView) convertView.findViewById(R.id.imgCheck);
            depositHolder.imgHaveOrder = (ImageView) convertView.findViewById(R.id.imgHaveOrder);

            depositHolder.orderLayout = (RelativeLayout) convertView.findViewById(R.id.layout_order);

            convertView.setTag(depositHolder);
        } else {
            depositHolder = (ViewHolder) convertView.getTag();
        }

        TrafficViolation violationDetail = mList.get(position);
        String time = violationDetail.getTime();
        // An empty or null time shows 无时间信息 instead of a blank.
        if (TextUtils.isEmpty(time))
            time = "无时间信息";
        depositHolder.timeTv.setText(time);

        // Units are appended by concatenation, so penalty 200 and points 3 show as 200元 and 3分.
        depositHolder.moneyTv.setText(violationDetail.getPenalty() + "元");
        depositHolder.pointTv.setText(violationDetail.getPoints() + "分");
        depositHolder.addressTv.setText(violationDetail.getLocation());
        depositHolder.reasonTv.setText(violationDetail.getReason());
        //开启代办的费用信息
        depositHolder.txtAgencyCost.setText(ActivityUtil.formatIn2FractionDigits(violationDetail.getFee(), 0) + "元");

        // Status 1 swaps the checkbox for the ordered marker and its background selector; both
        // branches set all three views so a recycled row drops the previous item's look.
        if (violationDetail.getStatus() == 1) {//是否已经下单了
            depositHolder.imgHaveOrder.setVisibility(View.VISIBLE);
            depositHolder.imgCheck.setVisibility(View.GONE);
            depositHolder.orderLayout.setBackgroundResource(R.drawable.agency_listview_aleady_item_selector);
        } else {
            depositHolder.imgHaveOrder.setVisibility(View.GONE);
            depositHolder.imgCheck.setVisibility(View.VISIBLE);
            depositHolder.orderLayout.setBackgroundResource(R.drawable.agency_listview_item_selector);
        }

        // Only the first row shows the description header; hiding it elsewhere also clears it on a
        // row recycled from position 0.
        if (position == 0) {
            depositHolder.txtAgecyDesc.setVisibility(View.VISIBLE);
        } else {
            depositHolder.txtAgecyDesc.setVisibility(View.GONE);
        }

        // Passing the model's own isCheck leaves the flag as it was and only redraws the icon to
        // match.
        isImgChecked(violationDetail, depositHolder.imgCheck, violationDetail.isCheck);

        return convertView;
    }

    /**
     * Writes isCheck into the model in place and picks the checked or normal icon, so callers can
     * toggle a selection by passing the new value.
     */
    public void isImgChecked(TrafficViolation trafficViolation, ImageView imgView, boolean isCheck) {
        if (isCheck) {
            trafficViolation.isCheck = true;
            imgView.setImageResource(R.drawable.checked);
        } else {
            trafficViolation.isCheck = false;
            imgView.setImageResource(R.drawable.check_normal);
        }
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

    /**
     * Holds the row's views, looked up once per inflated row.
     */
    public class ViewHolder {
        public ImageView imgCheck;
        public ImageView imgHaveOrder;

        public TextView timeTv;

        public TextView moneyTv;

        public TextView pointTv;

        public TextView addressTv;

        public TextView reasonTv;

        public TextView txtAgecyDesc;

        public TextView txtAgencyCost;

        public RelativeLayout orderLayout;
    }
}
