package com.android.cheyooh.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that keeps the header of the section at its top pinned there, pushed up by the next
 * section's header as it comes. The owner calls configureHeaderView(firstVisibleItem) from its
 * scroll listener; the adapter tells the header's state and fills it in.
 */
public class PinnedHeaderListView extends ListView {

    /**
     * An adapter that knows its sections.
     */
    public interface PinnedHeaderAdapter {
        /**
         * @return 0 no pinned header, 1 pinned at the top, 2 pushed up by the next section's header
         */
        int getPinnedHeaderState(int position);

        /**
         * Fills the pinned header for the section of the row at position.
         */
        void configurePinnedHeader(View header, int position, int alpha);
    }

    /**
     * These match the states getPinnedHeaderState returns.
     */
    private static final int PINNED_HEADER_GONE = 0;
    private static final int PINNED_HEADER_VISIBLE = 1;
    private static final int PINNED_HEADER_PUSHED_UP = 2;
    private static final int MAX_ALPHA = 255;

    private PinnedHeaderAdapter mAdapter;
    private View mHeaderView;
    private boolean mHeaderViewVisible;
    private int mHeaderViewWidth;
    private int mHeaderViewHeight;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** The view drawn as the pinned header; null for none. */
    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        if (mHeaderView != null) {
            // Stays off while a header is set; clearing the header does not turn the fading edge
            // back on.
            setFadingEdgeLength(0);
        } else {
            mHeaderViewVisible = false;
        }
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // An adapter that is not a PinnedHeaderAdapter keeps the header hidden, because
        // configureHeaderView returns early.
        mAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // The header is not a child of the list, so it is measured here with the list's own
            // specs and laid out by hand.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mHeaderView != null) {
            mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            // Rows move on every layout, so the header state is worked out again for the new first
            // row.
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    /** Shows, moves or hides the pinned header for the first visible row. */
    public void configureHeaderView(int position) {
        if (mHeaderView == null || mAdapter == null || getAdapter() == null
                || position >= getAdapter().getCount()) {
            mHeaderViewVisible = false;
            return;
        }
        int state = mAdapter.getPinnedHeaderState(position);
        switch (state) {
            case PINNED_HEADER_GONE:
                mHeaderViewVisible = false;
                break;
            case PINNED_HEADER_VISIBLE:
                mAdapter.configurePinnedHeader(mHeaderView, position, MAX_ALPHA);
                // Laid out again only when it has moved, so repeated scroll calls cause no extra
                // layouts.
                if (mHeaderView.getTop() != 0) {
                    mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
                }
                mHeaderViewVisible = true;
                break;
            case PINNED_HEADER_PUSHED_UP:
                View firstView = getChildAt(0);
                // firstView is the last row of the section being left; with no child, the header
                // stays in place.
                int bottom = firstView == null ? mHeaderViewHeight : firstView.getBottom();
                int y;
                int alpha;
                // Example: a header 40 high over a first row with its bottom at 30 gives y = -10
                // and alpha = 255 * 30 / 40 = 191 in integer division. The header slides up and
                // fades as the next one comes.
                if (bottom < mHeaderViewHeight) {
                    y = bottom - mHeaderViewHeight;
                    alpha = MAX_ALPHA * (mHeaderViewHeight + y) / mHeaderViewHeight;
                } else {
                    y = 0;
                    alpha = MAX_ALPHA;
                }
                mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
                if (mHeaderView.getTop() != y) {
                    mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
                }
                mHeaderViewVisible = true;
                break;
            // An unknown state leaves the header as it was.
            default:
                break;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderViewVisible) {
            // Drawn after the rows so that it covers them.
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }
}
