/*
 * Adapts the city chooser's flat row list, in which section headers are rows of their own, to a
 * PinnedHeaderListView. Header rows get a section layout and are disabled; all other rows share
 * the item layout, and only the located row may show a button that calls the AutoLocationCallback.
 * Each row's getBelongTo gives the index of its section header, which configurePinnedHeader uses
 * to label the pinned header. getPinnedHeaderState reports whether a row is the last of its
 * section.
 */
package com.android.cheyooh.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.cheyooh.Models.CityListProto.City;
import com.android.cheyooh.activity.usedcar.CityChooseActivity;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.view.PinnedHeaderListView;

import java.util.List;

/**
 * The city chooser's sectioned list: section headers (type 0), cities (type 1) and the located
 * city (type 2), which carries a button to locate again once locating has ended.
 */
public class CityListAdapter extends SimpleBaseAdapter<City> implements
        PinnedHeaderListView.PinnedHeaderAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_LOCATED = 2;

    /**
     * Asked to locate again when the located city's button is pressed.
     */
    public interface AutoLocationCallback {
        void doAutoLocation();
    }

    private AutoLocationCallback mCallback;

    /**
     * @param list the rows; the caller may change them and call notifyDataSetChanged
     */
    public CityListAdapter(Context context, List<City> list, AutoLocationCallback callback) {
        super(context, list);
        mCallback = callback;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows are not clickable.
        return mList.get(position).getType() != TYPE_HEADER;
    }

    @Override
    public int getItemViewType(int position) {
        // Two recycling types keep a header's section layout from being handed to a city row and
        // the other way round; located rows share type 1 with cities.
        return mList.get(position).getType() == TYPE_HEADER ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        City city = mList.get(position);
        if (city.getType() == TYPE_HEADER) {
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.city_list_section, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.header_text)).setText(city.getName());
            return convertView;
        }
        if (convertView == null) {
            convertView = getInflater().inflate(R.layout.city_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.city_name)).setText(city.getName());
        // Rows are recycled, so the button's visibility and listener are set on both branches
        // below.
        View relocate = convertView.findViewById(R.id.city_func);
        // Locating again is offered on the located city's row once locating has ended.
        if (city.getType() == TYPE_LOCATED
                && !CityChooseActivity.AL_STATUS_NORMAL.equals(city.getCode())) {
            relocate.setVisibility(View.VISIBLE);
            relocate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback may be null, in which case the button does nothing.
                    if (mCallback != null) {
                        mCallback.doAutoLocation();
                    }
                }
            });
        } else {
            relocate.setVisibility(View.GONE);
            relocate.setOnClickListener(null);
        }
        return convertView;
    }

    @Override
    public int getPinnedHeaderState(int position) {
        if (position < 0) {
            // A negative position gives state 0.
            return 0;
        }
        // State 2 applies when the next row starts a new section and the row is not the first;
        // e.g. for rows [header, A, B, header, C], position 2 gives 2, and positions 0, 1 and 3
        // give 1.
        if (position + 1 < mList.size() && position != 0
                && mList.get(position + 1).getType() == TYPE_HEADER) {
            return 2;
        }
        return 1;
    }

    @Override
    public void configurePinnedHeader(View header, int position, int alpha) {
        // Each row's getBelongTo is its section header's index, so in the example above position 4
        // (C) labels the header with row 3's name.
        City section = mList.get(mList.get(position).getBelongTo());
        ((TextView) header.findViewById(R.id.header_text)).setText(section.getName());
    }
}
