/*
 * Lists the user's cars with the plate, fine, points and violation count, and gives every plate
 * label the same width. setList measures every plate at 21sp each time the data is replaced and
 * stores the widest in maxWidth. getView then applies that width to each row's plate view and
 * colors the row's left strip with one of three colors, cycling by position.
 */
package com.android.cheyooh.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.cheyooh.Models.UserCarInfo;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.util.UITools;

import java.util.List;

public class CarManageAdapter extends SimpleBaseAdapter<UserCarInfo> {

    /**
     * Pixel width of the widest plate text; only setList assigns it, so it stays 0 until setList
     * has been called.
     */
    private float maxWidth;

    public CarManageAdapter(Context context) {
        super(context);
    }

    @Override
    public void setList(List<UserCarInfo> mList) {
        super.setList(mList);
        Paint p = new Paint();
        p.setTextSize(UITools.sp2px(mContext, 21));
        float w = 0.0f;
        for (UserCarInfo c : mList) {
            float width = p.measureText(c.getLpn());
            if (width > w) {
                w = width;
            }
        }
        maxWidth = w;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = getInflater().inflate(R.layout.car_man_item, null);
            holder.left = convertView.findViewById(R.id.car_main_item_left);
            holder.lpn = (TextView) convertView.findViewById(R.id.car_man_item_lpn);
            holder.penalty = (TextView) convertView.findViewById(R.id.car_man_item_penalty);
            holder.score = (TextView) convertView.findViewById(R.id.car_man_item_score);
            holder.wz = (TextView) convertView.findViewById(R.id.car_man_item_wz);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserCarInfo car = mList.get(position);
        ViewGroup.LayoutParams lp = holder.lpn.getLayoutParams();
        // Each plate view is as wide as the widest measured plate plus 25dp, of which the 7dp
        // padding on each side takes 14dp, so shorter plates line up with the longest.
        lp.width = (int) maxWidth + UITools.dip2px(mContext, 25);
        holder.lpn.setLayoutParams(lp);
        holder.lpn.setPadding(UITools.dip2px(mContext, 7), 0, UITools.dip2px(mContext, 7), 0);
        // Colors cycle every three rows: positions 0 and 3 use color1, positions 1 and 4 use
        // color2, and positions 2 and 5 use color3.
        switch (position % 3) {
        case 0:
            holder.left.setBackgroundResource(R.color.car_man_left_color1);
            break;
        case 1:
            holder.left.setBackgroundResource(R.color.car_man_left_color2);
            break;
        case 2:
            holder.left.setBackgroundResource(R.color.car_man_left_color3);
            break;
        }
        String lpn = car.getLpn();
        // A bullet goes after the second character, so "AB12345" shows as "AB•12345"; plates of
        // two characters or fewer are left as they are.
        if (lpn.length() > 2) {
            lpn = lpn.substring(0, 2) + "•" + lpn.substring(2);
        }
        holder.lpn.setText(lpn);
        // An empty fine, points or count string shows as zero with its unit rather than as a bare
        // unit.
        holder.penalty.setText(car.getFine().equals("") ? "0元" : car.getFine() + "元");
        holder.score.setText(car.getPoints().equals("") ? "0分" : car.getPoints() + "分");
        holder.wz.setText(car.getIllegalCount().equals("") ? "0条" : car.getIllegalCount() + "条");
        return convertView;
    }

    private static class ViewHolder {
        View left;
        TextView lpn;
        TextView penalty;
        TextView score;
        TextView wz;
    }
}
