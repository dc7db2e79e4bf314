package com.android.cheyooh.activity;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Follows how the phone is held while the camera is open: held sideways (gravity along the x axis)
 * the picture needs no turn, held upright it is turned a quarter.
 */
public class MySensor implements SensorEventListener {
    private final CameraActivity mActivity;

    public MySensor(CameraActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        mActivity.mNoRotate = Math.abs(x) > Math.abs(y);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
