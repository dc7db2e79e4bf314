package com.android.cheyooh.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pager whose swipes can be left to its pages (a zoomed picture being panned): with handling off
 * it takes no touch; with an orientation set it takes only swipes that way (the finger moving
 * RIGHT turns to the previous page, LEFT to the next).
 */
public class CustomViewPager extends ViewPager {
    public enum TouchOrientation {
        LEFT, RIGHT
    }

    private boolean mIsNeedHandleEvent = true;
    private TouchOrientation mHandledOrientation;
    private float mDownX;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Turns handling on or off for every direction. */
    public void setIsNeedHandleEvent(boolean isNeedHandleEvent) {
        mIsNeedHandleEvent = isNeedHandleEvent;
        // Turning handling on or off also drops any orientation set before.
        mHandledOrientation = null;
    }

    /** Takes only swipes toward orientation; those the reverse way stay with the page. */
    public void setReverseTouchNotHandleEvent(TouchOrientation orientation) {
        mHandledOrientation = orientation;
    }

    /**
     * Decides whether the pager gets the event. Every ACTION_DOWN passes, even with handling off,
     * and records the start X, so the direction test below always measures from the current
     * gesture's start.
     */
    private boolean handles(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            return true;
        }
        if (!mIsNeedHandleEvent) {
            return false;
        }
        // Only MOVE events are filtered by direction; UP and CANCEL still reach the pager. dx is
        // measured from the down point: down at 100 and a move to 140 gives dx = 40, a finger
        // moving right, which is left to the page when the orientation is LEFT.
        if (mHandledOrientation != null && ev.getAction() == MotionEvent.ACTION_MOVE) {
            float dx = ev.getX() - mDownX;
            if ((dx > 0 && mHandledOrientation == TouchOrientation.LEFT)
                    || (dx < 0 && mHandledOrientation == TouchOrientation.RIGHT)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!handles(ev)) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // A pointer index the pager lost track of (multi-touch on a zoomed page).
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!handles(ev)) {
            return false;
        }
        try {
            // Same lost-pointer case as in onInterceptTouchEvent.
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
