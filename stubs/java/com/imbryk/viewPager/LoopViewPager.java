// A plain stand-in for the LoopViewPager library (com.imbryk.viewPager, a ViewPager whose pages
// go round: after the last page comes the first), which no registry here serves.
package com.imbryk.viewPager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that takes page numbers round its pages: moving past the last page shows the first
 * and before the first the last. Pages and the page change listener use the real page numbers.
 */
public class LoopViewPager extends ViewPager {

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(round(item), smoothScroll);
    }

    private int round(int item) {
        PagerAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        return count > 0 ? ((item % count) + count) % count : item;
    }
}
