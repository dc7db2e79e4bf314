/*
 * Draws a fill-style progress indicator: the bottom bitmap is drawn whole, then the top bitmap
 * over it, clipped to a band that rises from the bottom edge in proportion to progress from 0 to
 * 100. setProgress clamps the value, clears any error state and redraws. showError switches onDraw
 * to drawing only the error bitmap. All three bitmaps are decoded once at construction, and their
 * pixel size sets the drawing rect.
 */
package com.android.cheyooh.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.android.cheyooh.beijing.R;

/**
 * 底图上按进度自下而上叠加顶图的进度视图.
 */
public class ProgressImageView extends View {

    private Bitmap mBottomBitmap = null;

    private Bitmap mTopBitmap = null;

    private Bitmap mErrorBitmap = null;

    /**
     * These start from the bottom bitmap's size, and onDraw overwrites them with the size of
     * whichever bitmap it draws.
     */
    private int mWidth = 0;

    private int mHeight = 0;

    private Paint mPaint = null;

    private Path mPath = null;

    private PaintFlagsDrawFilter mDrawFilter = null;

    private int mProgress = 0;

    /* 是否显示错误图片. */
    private boolean mShowError = false;

    public ProgressImageView(Context context) {
        super(context);
        init();
    }

    public ProgressImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ProgressImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setProgress(int p) {
        // Any progress update leaves the error state.
        mShowError = false;
        // Clamped so the clip band stays inside the bitmap: -5 draws no top image and 150 draws
        // all of it.
        if (p < 0) {
            p = 0;
        } else if (p > 100) {
            p = 100;
        }
        mProgress = p;
        invalidate();
    }

    public void showError(boolean err) {
        mShowError = err;
        invalidate();
    }

    private void init() {
        mBottomBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.progress_view_bottom);
        mTopBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.progress_view_top);
        mErrorBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.progress_view_error);
        mWidth = mBottomBitmap.getWidth();
        mHeight = mBottomBitmap.getHeight();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPath = new Path();
        mDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG);
    };

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mWidth != 0 && mHeight != 0) {
            setMeasuredDimension(mWidth, mWidth);
        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mShowError) {
            mWidth = mErrorBitmap.getWidth();
            mHeight = mErrorBitmap.getHeight();
            Rect mDrawRect = new Rect(0, 0, mWidth, mHeight);
            canvas.setDrawFilter(mDrawFilter);
            canvas.clipRect(0, 0, mWidth, mHeight);
            // A null source rect draws the whole bitmap into mDrawRect, which has the bitmap's own
            // size, so nothing is scaled.
            canvas.drawBitmap(mErrorBitmap, null, mDrawRect, mPaint);
        } else {
            mWidth = mBottomBitmap.getWidth();
            mHeight = mBottomBitmap.getHeight();
            Rect mDrawRect = new Rect(0, 0, mWidth, mHeight);
            canvas.setDrawFilter(mDrawFilter);
            canvas.clipRect(0, 0, mWidth, mHeight);
            canvas.drawBitmap(mBottomBitmap, null, mDrawRect, mPaint);
            // save and restore bracket the progress clip so it does not affect drawing after this
            // view.
            canvas.save();
            setClipPath();

            // If clipPath throws, the same bottom band is clipped as a rectangle instead, so the
            // top bitmap still shows only the current progress.
            try {
                canvas.clipPath(mPath);
            } catch (Exception e) {
                e.printStackTrace();
                canvas.clipRect(0, mHeight - (int) (mProgress / 100f * mHeight), mWidth, mHeight);
            }
            canvas.drawBitmap(mTopBitmap, null, mDrawRect, mPaint);
            canvas.restore();
        }

    };

    private void setClipPath() {
        // The band height is measured from the bottom; for example, progress 40 on a
        // 100-pixel-high bitmap gives 40, so the path spans y from 60 to 100.
        int heightToDraw = (int) (mProgress / 100f * mHeight);
        mPath.reset();
        mPath.moveTo(0, mHeight);
        mPath.lineTo(mWidth, mHeight);
        mPath.lineTo(mWidth, mHeight - heightToDraw);
        mPath.lineTo(0, mHeight - heightToDraw);
        mPath.close();
    }
}
