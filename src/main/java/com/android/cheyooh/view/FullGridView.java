/*
 * A GridView that measures tall enough to show all its rows, so it can sit inside a ScrollView. It
 * also draws lines in the grid_line color around the view and between its cells. The lines are
 * drawn before the children, so cell content paints over them.
 */
package com.android.cheyooh.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.android.cheyooh.beijing.R;

/**
 * 展开全部内容高度的GridView，可嵌套在ScrollView中
 */
public class FullGridView extends GridView {
    private Paint mPaint = new Paint();
    
    public FullGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * A MeasureSpec keeps its mode in the top two bits, so the largest size is shifted right by 2
     * to fit the remaining bits. With AT_MOST and that size, the GridView measures every row
     * instead of a scrolling height.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 使用最大高度测量，使所有行都显示出来
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
    
    @Override
    protected void dispatchDraw(Canvas canvas) {
        int childCount = getChildCount();
        // Fixed at 4: a row line is drawn under the first child of each group of 4, which matches
        // the layout only when the grid shows 4 columns.
        int numColumns = 4;
        
        int grideViewWidth = this.getWidth();
        int grideViewHeight = this.getHeight();
        
        mPaint.setColor(getResources().getColor(R.color.grid_line));
        canvas.drawLine(0, 0, grideViewWidth, 0, mPaint);
        canvas.drawLine(0, grideViewHeight - 1, grideViewWidth, grideViewHeight - 1, mPaint);
        canvas.drawLine(0, 0, 0, grideViewHeight - 1, mPaint);
        canvas.drawLine(grideViewWidth - 1, 0, grideViewWidth - 1, grideViewHeight - 1, mPaint);
        
        for (int i = 0; i < childCount; i += numColumns) {
            View childView = getChildAt(i);
            canvas.drawLine(0, childView.getBottom() - 1, grideViewWidth, childView.getBottom() - 1, mPaint);
        }
        
        // One vertical line at each child's right edge, from the top of the view down to that
        // child's bottom.
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            canvas.drawLine(childView.getRight() - 1, 0, childView.getRight() - 1, childView.getBottom() - 1, mPaint);
        }
        
        super.dispatchDraw(canvas);
    }
}
