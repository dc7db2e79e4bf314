/*
 * Serves a fixed list of prepared views as pager pages. The key object for each page is the view
 * itself: it is added to the container when the pager asks for the page and removed when the pager
 * drops it.
 */
package com.android.cheyooh.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages that are ready-made views, one per page, in list order.
 */
public class SimplePagerAdapter extends PagerAdapter {

    private List<View> mViews;

    public SimplePagerAdapter(List<View> views) {
        mViews = views;
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so the pager never calls instantiateItem on it.
        return mViews == null ? 0 : mViews.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = mViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A plain identity check is enough because instantiateItem returns the page's view as its
        // key.
        return view == object;
    }
}
