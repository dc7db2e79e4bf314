/*
 * Shows a charge history in which header entries (item type 0) carry a date and a total, and other
 * entries carry a consumption type, a remark and an amount. The two view types let the ListView
 * recycle header views and item views separately, and headers are not clickable. Consumption type
 * names come from a resource array loaded once in the constructor and indexed by the type's value.
 */
package com.android.cheyooh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.cheyooh.Models.ChargeItem;
import com.android.cheyooh.beijing.R;

public class ChargeAdapter extends SimpleBaseAdapter<ChargeItem> {

    /**
     * Indexed by a ChargeItem type's getValue(), so the order of the array has to match those
     * values.
     */
    private String[] mConsumptions;

    public ChargeAdapter(Context context) {
        super(context);
        mConsumptions = mContext.getResources().getStringArray(R.array.consumption_type);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        int type = mList.get(position).getItemType();
        if (type == 0) {
            return false;
        }
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        int type = mList.get(position).getItemType();
        if (type == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChargeItem charge = mList.get(position);
        if (charge.getItemType() == 0) {
            HeaderHolder header;
            if (convertView == null) {
                header = new HeaderHolder();
                convertView = getInflater().inflate(R.layout.charge_item_header_layout, null);
                header.date = (TextView) convertView.findViewById(R.id.charge_header_date);
                header.amount = (TextView) convertView.findViewById(R.id.charge_header_amount);
                convertView.setTag(header);
            } else {
                header = (HeaderHolder) convertView.getTag();
            }
            header.date.setText(charge.getDate());
            // The amount is cast to int, which drops any fraction: a total of 128.9 shows as "支：
            // 128".
            header.amount.setText("支： " + (int) charge.getAmount());
        } else {
            ItemHolder item;
            if (convertView == null) {
                item = new ItemHolder();
                convertView = getInflater().inflate(R.layout.charge_item_layout, null);
                item.amount = (TextView) convertView.findViewById(R.id.charge_item_price);
                item.detail = (TextView) convertView.findViewById(R.id.charge_item_desc);
                item.type = (TextView) convertView.findViewById(R.id.charge_item_type);
                convertView.setTag(item);
            } else {
                item = (ItemHolder) convertView.getTag();
            }
            // A null type shows empty text; otherwise the type's value selects the name, so a
            // value of 2 picks the third entry of consumption_type.
            item.type.setText(charge.getType() == null ? "" : mConsumptions[charge.getType()
                    .getValue()]);
            item.amount.setText("" + (int) charge.getAmount());
            item.detail.setText(charge.getRemark());
        }

        return convertView;
    }

    /**
     * Child views of a header row, kept in that row's tag.
     */
    private static class HeaderHolder {
        TextView date;
        TextView amount;
    }

    /**
     * Child views of an item row, kept in that row's tag.
     */
    private static class ItemHolder {
        TextView type;
        TextView detail;
        TextView amount;
    }

}
