package com.android.cheyooh.util;

import android.view.View;
import android.view.animation.Animation;

/**
 * Ends a top panel's exit animation by giving the panel the visibility it was asked to keep.
 */
public class TopExitAnimationListener implements Animation.AnimationListener {
    private final View mView;
    private final int mVisibility;

    public TopExitAnimationListener(View view, int visibility) {
        mView = view;
        mVisibility = visibility;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The view keeps its visibility until the animation ends, so it stays drawn while leaving.
        mView.setVisibility(mVisibility);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
