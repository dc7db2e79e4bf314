/*
 * Draws a column of items from an ArrayWheelAdapter around the current index, shifted by a pixel
 * offset. Drags and the Scroller both feed scrollBy. It moves the offset and, each time the offset
 * passes half an item height, steps the current item and tells every listener. After release,
 * computeScroll runs a fling or a settle; when a fling ends off centre, it starts a short scroll
 * that brings the offset back to zero. setCurrentItem jumps straight to an index and clears the
 * offset.
 */
package com.android.cheyooh.view.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import com.android.cheyooh.beijing.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of text items that the user turns by dragging or flinging; the item in the
 * middle band is the current one. With cyclic on, the items repeat without end.
 */
public class WheelView extends View {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    /**
     * The constructor turns this into one row's height in pixels, which also sets the measured
     * height and the fling speed threshold.
     */
    private static final float ITEM_HEIGHT_DP = 36f;
    private static final float TEXT_SIZE_SP = 18f;
    /**
     * Only the centred row at rest uses this colour; every other row, and the centre row while
     * moving, uses OTHER_COLOR.
     */
    private static final int CURRENT_COLOR = 0xFF333333;
    private static final int OTHER_COLOR = 0xFF999999;

    private ArrayWheelAdapter<?> mAdapter;
    /**
     * An index into the adapter, between 0 and count-1 when there are items; setAdapter pulls it
     * back to the last item if the new adapter is shorter.
     */
    private int mCurrentItem = 0;
    /**
     * With an odd count the current item sits in the middle row.
     */
    private int mVisibleItems = DEFAULT_VISIBLE_ITEMS;
    private boolean mCyclic = false;
    private final List<OnWheelChangedListener> mChangingListeners =
            new ArrayList<OnWheelChangedListener>();

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mItemHeight;
    private final Drawable mCenterDrawable;

    /** How far the items are moved from their rest position, in pixels; down is positive. */
    private int mOffset = 0;
    /**
     * The y of the last touch event, used to turn each move into a pixel delta.
     */
    private float mLastY;
    private final Scroller mScroller;
    /**
     * The Scroller's previous y, so computeScroll passes scrollBy only the change since the last
     * frame. It is reset to 0 for each new fling or settle, because each starts from y 0.
     */
    private int mLastScrollY;
    /**
     * Obtained on the first touch event and recycled on up or cancel.
     */
    private VelocityTracker mVelocityTracker;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // For example, at density 2 an item is 72 pixels high, truncated to an int.
        mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                ITEM_HEIGHT_DP, getResources().getDisplayMetrics());
        mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                TEXT_SIZE_SP, getResources().getDisplayMetrics()));
        mPaint.setTextAlign(Paint.Align.CENTER);
        // The band behind the current row, drawn across the full width.
        mCenterDrawable = getResources().getDrawable(R.drawable.wheel_val);
        mScroller = new Scroller(context);
        if (getBackground() == null) {
            setBackgroundResource(R.drawable.wheel_bg);
        }
    }

    public void setAdapter(ArrayWheelAdapter<?> adapter) {
        mAdapter = adapter;
        // Listeners are not told when the index is clamped here.
        mOffset = 0;
        if (mCurrentItem >= getItemsCount()) {
            mCurrentItem = Math.max(0, getItemsCount() - 1);
        }
        requestLayout();
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    public void setVisibleItems(int count) {
        mVisibleItems = count;
        requestLayout();
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * Makes index the current item and tells the listeners when it changed. Outside the items a
     * cyclic wheel wraps around; any other wheel ignores the call.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (!mCyclic) {
                return;
            }
            // For example, with count 5 and index -1 on a cyclic wheel, (-1 % 5 + 5) % 5 gives 4,
            // the last item; Java's % keeps the sign of a negative index, hence the added count.
            index = ((index % count) + count) % count;
        }
        // The offset is cleared even when the index does not change, so the current row is redrawn
        // at rest.
        mOffset = 0;
        if (index != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = index;
            for (OnWheelChangedListener l : mChangingListeners) {
                l.onChanged(this, old, index);
            }
        }
        invalidate();
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the widest item text plus one item height of room, plus padding; height is
        // visible rows times item height. resolveSize lets an exact or smaller size from the
        // parent win.
        int maxWidth = 0;
        for (int i = 0; i < getItemsCount(); i++) {
            String text = mAdapter.getItem(i);
            if (text != null) {
                maxWidth = Math.max(maxWidth, (int) mPaint.measureText(text));
            }
        }
        int width = resolveSize(maxWidth + mItemHeight + getPaddingLeft() + getPaddingRight(),
                widthMeasureSpec);
        int height = resolveSize(mItemHeight * mVisibleItems + getPaddingTop()
                + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // Row i is drawn i item heights from the centre, plus the offset.
        int centerY = getHeight() / 2;
        mCenterDrawable.setBounds(0, centerY - mItemHeight / 2, getWidth(),
                centerY + mItemHeight / 2);
        mCenterDrawable.draw(canvas);

        // Half of ascent plus descent; subtracting it from y centres the glyphs on the row's
        // middle line instead of putting the baseline there.
        float textOffset = (mPaint.descent() + mPaint.ascent()) / 2;
        // With 5 visible items half is 3, so rows -3 to 3 are drawn: one more beyond each edge for
        // rows sliding in.
        int half = mVisibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = mCurrentItem + i;
            if (mCyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = mAdapter.getItem(index);
            if (text == null) {
                continue;
            }
            mPaint.setColor(i == 0 && mOffset == 0 ? CURRENT_COLOR : OTHER_COLOR);
            float y = centerY + i * mItemHeight + mOffset - textOffset;
            canvas.drawText(text, getWidth() / 2f, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or empty wheel returns false, so the touch is not taken here.
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops any running fling so the finger takes over at once.
                mScroller.forceFinished(true);
                mLastY = event.getY();
                // Keeps parents such as a scroll view from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger down gives a positive dy, which raises the offset; in scrollBy
                // that steps toward lower indexes.
                scrollBy((int) (event.getY() - mLastY));
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Pixels per second; below one item height per second, the wheel only settles back
                // to centre.
                mVelocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) mVelocityTracker.getYVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mLastScrollY = 0;
                if (Math.abs(velocity) > mItemHeight) {
                    // The fling starts from y 0, with a range of count item heights each way.
                    mScroller.fling(0, 0, 0, velocity, 0, 0,
                            -mItemHeight * getItemsCount(), mItemHeight * getItemsCount());
                } else {
                    // For example, an offset of 10 gives a scroll of -10, which brings the row
                    // back to rest.
                    mScroller.startScroll(0, 0, 0, -mOffset);
                }
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        // Each frame passes the Scroller's new y minus the previous one to scrollBy.
        if (mScroller.computeScrollOffset()) {
            int y = mScroller.getCurrY();
            scrollBy(y - mLastScrollY);
            mLastScrollY = y;
            // A fling stops wherever it lands, so when it finishes off centre a settle is started
            // from y 0. A settle moves by minus the offset, so it brings the offset back to 0.
            if (mScroller.isFinished() && mOffset != 0) {
                mLastScrollY = 0;
                mScroller.startScroll(0, 0, 0, -mOffset);
            }
            invalidate();
        }
    }

    /**
     * Moves the items by dy pixels; each time they pass half an item the next one becomes
     * current. A wheel that is not cyclic stops at its first and last items.
     */
    private void scrollBy(int dy) {
        // For example, with 72-pixel items, offset 0 and dy 40, the offset of 40 passes 36, so it
        // becomes -32 and the item above becomes current.
        mOffset += dy;
        int count = getItemsCount();
        while (mOffset > mItemHeight / 2) {
            // A wheel that is not cyclic, sitting on its first item, keeps at most half an item of
            // pull and does not step.
            if (!mCyclic && mCurrentItem == 0) {
                mOffset = Math.min(mOffset, mItemHeight / 2);
                break;
            }
            mOffset -= mItemHeight;
            changeCurrent(mCurrentItem - 1, count);
        }
        while (mOffset < -mItemHeight / 2) {
            if (!mCyclic && mCurrentItem == count - 1) {
                mOffset = Math.max(mOffset, -mItemHeight / 2);
                break;
            }
            mOffset += mItemHeight;
            changeCurrent(mCurrentItem + 1, count);
        }
        invalidate();
    }

    /**
     * Unlike setCurrentItem, this always notifies, even when the wrapped index equals the old one,
     * as on a cyclic wheel with one item. It leaves the offset as it is.
     */
    private void changeCurrent(int index, int count) {
        index = ((index % count) + count) % count;
        int old = mCurrentItem;
        mCurrentItem = index;
        for (OnWheelChangedListener l : mChangingListeners) {
            l.onChanged(this, old, index);
        }
    }
}
