package com.android.cheyooh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a List of rows; subclasses only build the row views. The list is kept as
 * given, not copied, so a caller that adds to getList() and calls notifyDataSetChanged shows the
 * new rows.
 */
public abstract class SimpleBaseAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mList;
    private LayoutInflater mInflater;

    public SimpleBaseAdapter(Context context) {
        this(context, null);
    }

    public SimpleBaseAdapter(Context context, List<T> list) {
        mContext = context;
        mList = list;
        mInflater = LayoutInflater.from(context);
    }

    protected LayoutInflater getInflater() {
        return mInflater;
    }

    public List<T> getList() {
        return mList;
    }

    /**
     * Replaces the rows and refreshes the list.
     */
    public void setList(List<T> list) {
        mList = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list, as the one-argument constructor leaves it, counts as no rows.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        // With a null list this returns null instead of throwing; an out-of-range position still
        // throws from List.get.
        return mList == null ? null : mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when rows are inserted, removed or replaced by setList.
        return position;
    }
}
