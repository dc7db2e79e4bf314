package com.android.cheyooh.view.picker;

/**
 * Told when a wheel's current item changes.
 */
public interface OnWheelChangedListener {
    /**
     * @param wheel the wheel that turned
     * @param oldValue the item that was current
     * @param newValue the item that is current now
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
