/*
 * Lists FilterData options as text rows using the car list item layout, with its icon hidden on
 * every row. A ViewHolder stored as the tag keeps the icon and text views, so recycled rows are
 * only rebound.
 */
package com.android.cheyooh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.cheyooh.Models.FilterData;
import com.android.cheyooh.beijing.R;

import java.util.List;

public class OptionAdapter extends SimpleBaseAdapter<FilterData> {

    private static class ViewHolder {
        ImageView image;
        TextView text;
    }

    /**
     * getView reads this field, which holds the list given to the constructor; the same list is
     * also passed to the base adapter.
     */
    private List<FilterData> mList;

    public OptionAdapter(Context context, List<FilterData> list) {
        super(context, list);
        mList = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = getInflater().inflate(R.layout.car_list_item_layout, null);
            holder.image = (ImageView) convertView.findViewById(R.id.car_list_icon);
            holder.text = (TextView) convertView.findViewById(R.id.car_list_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FilterData data = mList.get(position);
        holder.text.setText(data.getTitle());
        // The icon is hidden on each bind, not only on inflate, so the layout's icon never shows.
        holder.image.setVisibility(View.GONE);
        return convertView;
    }

}
