/*
 * Builds a vertical strip of two text options in code, shown and hidden with scale animations that
 * toggle its visibility. show animates in only when the view is currently GONE. dismiss animates
 * out and sets GONE when the exit animation ends. contains tests a window-coordinate point against
 * the view's current on-screen bounds, so a caller can decide whether a touch fell inside it.
 */
package com.android.cheyooh.view;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.cheyooh.beijing.R;
import com.android.cheyooh.util.LogUtil;

public class PopupOptionView extends LinearLayout implements OnClickListener {

    private static final String TAG = PopupOptionView.class.getSimpleName();

    private TextView mSwitchArea;

    private TextView mGotoTmbSite;

    /**
     * Set by the three-argument constructor after the content is built; the XML constructor leaves
     * both mListener and mtmbSite null.
     */
    public PopupSelectListener mListener;

    public String mtmbSite;

    public PopupOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.createContentView();
    }

    public PopupOptionView(Context context, String tmbSite,
            PopupSelectListener listener) {
        // Delegates to the XML-style constructor so the options are created before the two fields
        // are assigned.
        this(context, (AttributeSet) null);
        this.mtmbSite = tmbSite;
        this.mListener = listener;
    }

    private void createContentView() {
        setOrientation(LinearLayout.VERTICAL);
        // Clears any existing children first, so a repeated call does not stack duplicate options.
        this.removeAllViews();

        this.mSwitchArea = new TextView(this.getContext());
        this.mSwitchArea.setText("切换地区");
        Drawable d1 = this.getResources().getDrawable(R.drawable.icon_arrow_down); 
        this.mSwitchArea.setCompoundDrawables(d1, null, null, null);
        this.mSwitchArea.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
        this.mSwitchArea
                .setBackgroundResource(R.drawable.options_list_selector);

        this.mGotoTmbSite = new TextView(this.getContext());
        Drawable d2 = this.getResources().getDrawable(R.drawable.icon_arrow_down); 
        this.mGotoTmbSite.setCompoundDrawables(d2, null, null, null);
        this.mGotoTmbSite.setText("查询交管局");
        this.mGotoTmbSite.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
        this.mGotoTmbSite
                .setBackgroundResource(R.drawable.options_list_selector);
        this.addView(mSwitchArea);
        this.addView(mGotoTmbSite);
    }

    @Override
    public void onClick(View v) {

    }

    public void show() {
        // The guard keeps the entry animation from restarting while the view is already visible;
        // dismiss has no such check and animates out each time it is called.
        if (this.getVisibility() == GONE) {
            show(true);
        }
    }

    public void dismiss() {
        show(false);
    }

    public boolean contains(float x, float y) {
        int[] coordinate = new int[2];
        // getLocationInWindow gives the top-left in window coordinates, so x and y must be window
        // coordinates; for example, a 300x100 view at (10, 200) contains (50, 250) but not (50,
        // 320).
        getLocationInWindow(coordinate);
        final float left = coordinate[0];
        final float right = left + getWidth();
        final float top = coordinate[1];
        final float bottom = top + getHeight();
        RectF rect = new RectF(left, top, right, bottom);
        boolean ret = rect.contains(x, y);
        LogUtil.d(TAG, "contains ret:" + ret);
        return ret;
    }

    private void show(final boolean isShow) {
        Animation anim;
        if (isShow) {
            // The view is made visible before the scale-in so the animation is drawn, while hiding
            // waits for onAnimationEnd so the scale-out can play.
            this.setVisibility(View.VISIBLE);
            anim = AnimationUtils.loadAnimation(this.getContext(),
                    R.anim.pop_layout_scale_in);
            Interpolator interpolator = AnimationUtils.loadInterpolator(
                    this.getContext(), android.R.anim.overshoot_interpolator);
            anim.setInterpolator(interpolator);
        } else {
            anim = AnimationUtils.loadAnimation(this.getContext(),
                    R.anim.pop_layout_scale_out);
            Interpolator interpolator = AnimationUtils.loadInterpolator(
                    this.getContext(),
                    android.R.anim.anticipate_overshoot_interpolator);
            anim.setInterpolator(interpolator);
        }

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!isShow) {
                    PopupOptionView.this.setVisibility(View.GONE);
                }
            }
        });
        startAnimation(anim);
    }

    public interface PopupSelectListener {
        public void onSwitchArea();

        public void onGototmbSite();
    }
}
