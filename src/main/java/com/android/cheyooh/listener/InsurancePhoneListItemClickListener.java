package com.android.cheyooh.listener;

import android.view.View;
import android.widget.AdapterView;

import com.android.cheyooh.adapter.InsurancePhoneAdapter;

/**
 * Tapping an insurer in the list opens its row: the row then shows the insurer's number on a
 * button that dials it, and the row open before closes.
 */
public class InsurancePhoneListItemClickListener implements AdapterView.OnItemClickListener {

    private final InsurancePhoneAdapter mAdapter;

    public InsurancePhoneListItemClickListener(InsurancePhoneAdapter adapter) {
        mAdapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter holds one special position only, so opening this row closes the one open
        // before; notifyDataSetChanged redraws both.
        mAdapter.setSpecialViewPosition(position);
        mAdapter.notifyDataSetChanged();
    }
}
