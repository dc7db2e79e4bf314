package com.android.cheyooh.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

/**
 * Shows one of a list of fragments in a container, as tabs do: a fragment is added the first time
 * it is shown and afterwards only hidden and shown again, so it keeps its view and state.
 */
public class FragmentAdapter {
    private final FragmentActivity mActivity;
    private final List<Fragment> mFragments;
    private final int mContainerId;
    private int mCurrentIndex;

    public FragmentAdapter(FragmentActivity activity, List<Fragment> fragments, int containerId,
            int selectIndex) {
        mActivity = activity;
        mFragments = fragments;
        mContainerId = containerId;
        mCurrentIndex = selectIndex;
        // The first fragment is added at once, so selectIndex must be a valid index.
        mActivity.getSupportFragmentManager().beginTransaction()
                .add(mContainerId, mFragments.get(selectIndex)).commit();
    }

    /** Shows the fragment at index in place of the current one. */
    public void notifyChange(int index) {
        // Out-of-range indices and the current index are ignored.
        if (index == mCurrentIndex || index < 0 || index >= mFragments.size()) {
            return;
        }
        Fragment next = mFragments.get(index);
        FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
        ft.hide(getCurrentFragment());
        // Adding a fragment that is already added throws, so one shown before is only shown again.
        if (next.isAdded()) {
            ft.show(next);
        } else {
            ft.add(mContainerId, next);
        }
        // commit() applies the change later and throws if the activity has already saved its
        // state.
        ft.commit();
        mCurrentIndex = index;
    }

    public Fragment getCurrentFragment() {
        return mFragments.get(mCurrentIndex);
    }
}
