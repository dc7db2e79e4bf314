package com.android.cheyooh.view.scaleimageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A picture that fits the view and can be zoomed with two fingers (or a double tap) and dragged
 * while zoomed. It tells its DragToBoundaryListener when a drag reaches an edge of the picture,
 * leaves it, or cannot drag at all, so a pager around it knows when to take the swipe over. A
 * single tap is a click.
 */
public class GestureImageView extends ImageView {
    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix mBaseMatrix = new Matrix();
    private final Matrix mMatrix = new Matrix();
    private float mScale = 1f;
    private DragToBoundaryListener mDragListener;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public GestureImageView(Context context) {
        this(context, null);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                        if (mDragListener != null) {
                            mDragListener.onScale();
                        }
                        return true;
                    }
                });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoom((mScale > 1f ? 1f : DOUBLE_TAP_SCALE) / mScale, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                drag(-dx, -dy);
                return true;
            }
        });
    }

    public void setDragToBoundaryListener(DragToBoundaryListener listener) {
        mDragListener = listener;
    }

    /** Whether the zoomed picture is wider than the view, so it can be dragged sideways. */
    public boolean isCanDragX() {
        RectF r = getImageRect();
        return r != null && r.width() > getWidth() + 0.5f;
    }

    public boolean isCanDragY() {
        RectF r = getImageRect();
        return r != null && r.height() > getHeight() + 0.5f;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) {
            mGestureDetector.onTouchEvent(event);
        }
        return true;
    }

    /** Fits the whole picture in the view, centred, at scale 1. */
    private void fit() {
        if (mBaseMatrix == null) {
            // Called from ImageView's constructor, before this view's fields are set.
            return;
        }
        Drawable d = getDrawable();
        mBaseMatrix.reset();
        mMatrix.reset();
        mScale = 1f;
        if (d != null && getWidth() > 0 && getHeight() > 0 && d.getIntrinsicWidth() > 0
                && d.getIntrinsicHeight() > 0) {
            mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    private void zoom(float factor, float x, float y) {
        float target = Math.max(1f, Math.min(MAX_SCALE, mScale * factor));
        mMatrix.postScale(target / mScale, target / mScale, x, y);
        mScale = target;
        drag(0, 0);
    }

    /** Moves the picture, keeping it over the view, and reports where the drag has taken it. */
    private void drag(float dx, float dy) {
        RectF r = getImageRect();
        if (r == null) {
            return;
        }
        boolean canX = isCanDragX();
        boolean canY = isCanDragY();
        dx = canX ? clamp(dx, getWidth() - r.right, -r.left) : getWidth() / 2f - r.centerX();
        dy = canY ? clamp(dy, getHeight() - r.bottom, -r.top) : getHeight() / 2f - r.centerY();
        mMatrix.postTranslate(dx, dy);
        apply();
        if (mDragListener == null) {
            return;
        }
        r = getImageRect();
        if (!canX && !canY) {
            mDragListener.onCanNotDrag();
        } else if (canX && r.left >= -0.5f) {
            mDragListener.onGetToLeftBoundary();
        } else if (canX && r.right <= getWidth() + 0.5f) {
            mDragListener.onGetToRightBoundary();
        } else if (canY && r.top >= -0.5f) {
            mDragListener.onGetToTopBoundary();
        } else if (canY && r.bottom <= getHeight() + 0.5f) {
            mDragListener.onGetToBottomBoundary();
        } else {
            mDragListener.onLeaveBoundary();
        }
    }

    private static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }

    private RectF getImageRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        getImageMatrix().mapRect(r);
        return r;
    }

    private void apply() {
        Matrix m = new Matrix(mBaseMatrix);
        m.postConcat(mMatrix);
        setImageMatrix(m);
    }
}
