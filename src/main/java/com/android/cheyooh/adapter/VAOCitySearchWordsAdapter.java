/*
 * Feeds a searchable list of city rules to a list or drop-down, filtering them by a typed prefix
 * against each city's name and pinyin. The constructor keeps two lists: mOriginalValues stays the
 * full source for every search, while mObjects is what the views show and is replaced by each
 * filter result. The Filter computes matches off the UI thread in performFiltering and swaps the
 * shown list in publishResults, after which getCount, getItem and getView reflect the new list.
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

import com.android.cheyooh.Models.CityRule;
import com.android.cheyooh.beijing.R;

import java.util.ArrayList;

public class VAOCitySearchWordsAdapter extends BaseAdapter implements Filterable {
    private ArrayList<CityRule> mObjects;
    private CitySearchWordsFilter mFilter;
    private LayoutInflater mInflater;
    private ArrayList<CityRule> mOriginalValues;
    private final Object mLock = new Object();

    public VAOCitySearchWordsAdapter(Context c, ArrayList<CityRule> objects) {
        // Both fields get their own ArrayList, so later changes to the caller's list or to the
        // displayed list do not alter the search source.
        mOriginalValues = new ArrayList<CityRule>(objects);
        mObjects = new ArrayList<CityRule>(objects);
        mInflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * Returns the live displayed list; the filter replaces it wholesale, so a caller holding an
     * earlier reference keeps the old results.
     */
    public ArrayList<CityRule> getObjects() {
        return mObjects;
    }

    @Override
    public int getCount() {
        return mObjects.size();
    }

    /**
     * Returns the city's name rather than the CityRule, so code that reads a selected item gets
     * text.
     */
    @Override
    public Object getItem(int position) {
        return mObjects.get(position).getName();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * Shared by list and drop-down rendering: it inflates a row only when none is recycled, caches
     * the name TextView in the tag, and rebinds the name for the position.
     */
    private View createViewFromResource(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;

        if (convertView == null) {
            view = mInflater.inflate(R.layout.city_search_list_item, null);

            holder = new ViewHolder();
            holder.mName = (TextView) view.findViewById(R.id.city_seach_name);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        holder.mName.setText(mObjects.get(position).getName());
        return view;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        return createViewFromResource(position, convertView, parent);
    }
    
    public View getDropDownView(int position, View convertView,
            ViewGroup parent) {
        return createViewFromResource(position, convertView, parent);
    }
    
    /**
     * The filter is created lazily on first request and reused for later calls.
     */
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new CitySearchWordsFilter();
        }
        return mFilter;
    }
    
    private class CitySearchWordsFilter extends Filter {
        
        /**
         * An empty prefix returns every original entry, whatever its type. Otherwise matching is
         * case-insensitive and runs in three tiers, in order: the whole name or whole pinyin
         * starts with the prefix; then any space-separated word of the name; then any
         * space-separated word of the pinyin. Only entries with type 1 are added, and an entry
         * whose name is already in the result is skipped, so entries sharing a name collapse to
         * the first one found.
         */
        protected FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            
            if (prefix == null || prefix.length() == 0) {
                synchronized (mLock) {
                    ArrayList<CityRule> as = new ArrayList<CityRule>(mOriginalValues);
                    results.values = as;
                    results.count = as.size();
                }
            } else {
                String prefixString = prefix.toString().toLowerCase();

                ArrayList<CityRule> values = mOriginalValues;
                int count = values.size();

                ArrayList<CityRule> newValues = new ArrayList<CityRule>(count);

                for (int i = 0; i < count; i++) {
                    CityRule value = values.get(i);

                    // Entries without pinyin are skipped entirely, even when their name would
                    // match.
                    if (value.getPy() == null || value.getPy().trim().equals("")) {
                        continue;
                    }
                    
                    String valueText = value.getName().toLowerCase();
                    String pinYinText = value.getPy().toLowerCase();
                    
                    // First match against the whole, non-splitted value
                    if (valueText.startsWith(prefixString) || pinYinText.startsWith(prefixString)) {
                        if (value.getType() == 1) {
                            boolean isValueAdd = true;
                            for (CityRule c : newValues) {
                                if (c.getName().equals(value.getName())) {
                                    isValueAdd = false;
                                    break;
                                }
                            }
                            if (isValueAdd) {
                                newValues.add(value);
                            }
                        }
                    } else {
                        // Example: name "new york" with prefix "yo" fails the whole-text test but
                        // matches the word "york".
                        final String[] words = valueText.split(" ");
                        final int wordCount = words.length;
                        boolean isWordAdd = false;

                        for (int k = 0; k < wordCount; k++) {
                            if (words[k].startsWith(prefixString)) {
                                if (value.getType() == 1) {
                                    boolean isValueAdd = true;
                                    for (CityRule c : newValues) {
                                        if (c.getName().equals(value.getName())) {
                                            isValueAdd = false;
                                            break;
                                        }
                                    }
                                    if (isValueAdd) {
                                        newValues.add(value);
                                        isWordAdd = true;
                                    }
                                }
                                // The loop stops at the first matching word even when the entry
                                // was not added because it is not type 1 or is a duplicate;
                                // isWordAdd then stays false, so the pinyin words are tried next.
                                break;
                            }
                        }
                        
                        // Pinyin words are checked only when the name words added nothing; e.g.
                        // pinyin "hong kong" with prefix "ko" matches the word "kong".
                        if (!isWordAdd) {
                            final String[] pinYinwords = pinYinText.split(" ");
                            final int pinYinWordCount = pinYinwords.length;
                            
                            for (int k = 0; k < pinYinWordCount; k++) {
                                if (pinYinwords[k].startsWith(prefixString)) {
                                    if (value.getType() == 1) {
                                        boolean isValueAdd1 = true;
                                        for (CityRule c : newValues) {
                                            if (c.getName().equals(value.getName())) {
                                                isValueAdd1 = false;
                                                break;
                                            }
                                        }
                                        if (isValueAdd1) {
                                            newValues.add(value);
                                        }
                                    }
                                    break;
                                }
                            }
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread; the displayed list is replaced by the filter's list, not
            // copied into.
            mObjects = (ArrayList<CityRule>) results.values;
            // A non-empty result redraws the rows, while an empty one tells observers the data is
            // invalid.
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
    
    static class ViewHolder {
        TextView mName;
    }
}
