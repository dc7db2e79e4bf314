// Stand-in for AMap map SDK's MapView: a plain FrameLayout holding one AMap; it reports the map loaded once attached, forwards resume/pause to the location layer, and turns a tap into a marker or map click.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.amap.api.maps.model.BitmapDescriptorFactory;

public class MapView extends FrameLayout {
    private final AMap mMap;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        BitmapDescriptorFactory.setContext(context);
        mMap = new AMap(this);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public AMap getMap() {
        return mMap;
    }

    /**
     * Empty in this stub because the map is built in the constructor; AMap's MapView needs
     * onCreate to be called to create its map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
        mMap.setResumed(true);
    }

    public void onPause() {
        mMap.setResumed(false);
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        mMap.setResumed(false);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        post(new Runnable() {
            @Override
            public void run() {
                mMap.onLoaded();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP
                && Math.abs(event.getX() - mDownX) <= mTouchSlop && Math.abs(event.getY() - mDownY) <= mTouchSlop) {
            mMap.tap(event.getX(), event.getY());
        }
        return true;
    }
}
