/*
 * Shows a list of City entries and narrows it as the user types. The constructor keeps two copies
 * of the input: mOriginalValues is the fixed source the filter reads, and mObjects is what
 * getCount, getItem and the row views read. The Filter runs performFiltering on a worker thread
 * and matches the typed prefix against each city's name and pinyin. publishResults then swaps
 * mObjects for the result and notifies the attached view. Each row shows the city name through a
 * cached ViewHolder.
 */
package com.android.cheyooh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.android.cheyooh.Models.CityListProto.City;
import com.android.cheyooh.beijing.R;

import java.util.ArrayList;
import java.util.List;

public class CitySearchWordsAdapter extends BaseAdapter implements Filterable {
    /**
     * The cities currently shown by this adapter; holds the filtered values once the filter has run.
     */
    private ArrayList<City> mObjects;

    /**
     * Lock used by the filter (see {@link #getFilter()}) to make a synchronized copy of the original array of data.
     */
    private final Object mLock = new Object();

    private LayoutInflater mInflater = null;

    /**
     * A copy of the original city list, used as the source for filtering. mObjects will then only contain the filtered values.
     */
    private ArrayList<City> mOriginalValues;

    private CitySearchWordsFilter mFilter;

    /**
     * Both lists are new copies of cities, so the caller's list is not kept and later changes to
     * it are not seen.
     */
    public CitySearchWordsAdapter(Context c, List<City> cities) {
        mOriginalValues = new ArrayList<City>(cities);
        mObjects = new ArrayList<City>(cities);
        mInflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns the live list currently shown, which after filtering is the filter's result list
     * itself rather than a copy.
     */
    public ArrayList<City> getObjects() {
        return mObjects;
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the city's name string, not the City object, so callers of getItem get the same
        // text the row shows.
        return mObjects.get(position).getName();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        TextView mName;
    }

    /**
     * Shared by getView and getDropDownView, so both use the same item layout. A row is inflated
     * only when no recycled view is passed, and its TextView is stored in a ViewHolder tag so
     * later reuse skips findViewById.
     */
    private View createViewFromResource(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder mViewHolder;
        if (convertView == null) {
            view = mInflater.inflate(R.layout.city_search_list_item, null);
            mViewHolder = new ViewHolder();
            mViewHolder.mName = (TextView) view.findViewById(R.id.city_seach_name);
            view.setTag(mViewHolder);
        } else {
            view = convertView;
            mViewHolder = (ViewHolder) view.getTag();
        }

        mViewHolder.mName.setText(mObjects.get(position).getName());
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent);
    }

    @Override
    public Filter getFilter() {
        // Created lazily and then reused, so every caller gets the same filter instance.
        if (mFilter == null) {
            mFilter = new CitySearchWordsFilter();
        }
        return mFilter;
    }

    private class CitySearchWordsFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            ArrayList<City> newValues = null;
            String valueText = "";
            String pinYinText = "";
            // A null or empty prefix restores the full list: a copy of all originals, with no type
            // check and no removal of duplicate names.
            if (prefix == null || prefix.length() == 0) {

                synchronized (mLock) {
                    ArrayList<City> list = new ArrayList<City>(mOriginalValues);
                    results.values = list;
                    results.count = list.size();

                }
            } else {
                // Matching ignores case because the prefix and both compared texts are lowercased.
                String prefixString = prefix.toString().toLowerCase();

                final ArrayList<City> values = mOriginalValues;
                final int count = values.size();

                newValues = new ArrayList<City>(count);
                for (int i = 0; i < count; i++) {
                    final City value = values.get(i);
                    valueText = value.getName().toLowerCase();
                    pinYinText = value.getPinyin().toLowerCase();
                    // 前缀匹配
                    if (valueText.startsWith(prefixString) || pinYinText.startsWith(prefixString)) {
                        // Only cities of type 1 are added, and a city whose name is already in the
                        // result is dropped, so the first city with a given name wins. A city of
                        // another type that matches here is skipped without trying the word or
                        // pinyin checks.
                        if (value.getType() == 1) {
                            boolean isAdd = true;
                            for (City result : newValues) {
                                if (result.getName().equals(value.getName())) {
                                    isAdd = false;
                                    break;
                                }
                            }
                            if (isAdd) {
                                newValues.add(value);
                            }
                        }
                    } else {
                        // Reached only when neither the whole name nor the whole pinyin starts
                        // with the prefix, so each space-separated word of the name is tried next.
                        final String[] words = valueText.split(" ");
                        final int wordCount = words.length;
                        // 词汇匹配
                        boolean findRet = false;
                        for (int k = 0; k < wordCount; k++) {
                            if (words[k].startsWith(prefixString)) {
                                if (value.getType() == 1) {
                                    boolean isAdd = true;
                                    for (City result : newValues) {
                                        if (result.getName().equals(value.getName())) {
                                            isAdd = false;
                                            break;
                                        }
                                    }
                                    if (isAdd) {
                                        newValues.add(value);
                                    }
                                }
                                findRet = true;
                                break;
                            }
                        }

                        // A matching name word ends the checks for this city, even when the city
                        // was not added because of its type or a duplicate name.
                        if (findRet) {
                            continue;
                        }

                        // 拼音匹配
                        final String[] pinYins = pinYinText.split(" ");
                        // Example: pinyin "bei jing" with prefix "jing" fails the whole-string
                        // test, but its second word "jing" starts with it, so a type-1 city is
                        // added here.
                        final int pinYinCount = pinYins.length;
                        for (int j = 0; j < pinYinCount; j++) {
                            if (pinYins[j].startsWith(prefixString)) {
                                if (value.getType() == 1) {
                                    boolean isAdd = true;
                                    for (City result : newValues) {
                                        if (result.getName().equals(value.getName())) {
                                            isAdd = false;
                                            break;
                                        }
                                    }
                                    if (isAdd) {
                                        newValues.add(value);
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
                // The result is a new list, so mOriginalValues stays intact for the next query.
                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // mObjects is replaced by the result list; when there are zero results, the view is
            // told the data is invalid instead of merely changed.
            mObjects = (ArrayList<City>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

}
