package com.android.cheyooh.interfaces;

/**
 * A comment view that waits for its like request: told whether it succeeded so it can flip its
 * like state and count.
 */
public interface IUpdateLikeState {
    /**
     * On false the view keeps its current like state and count.
     */
    void updateLikeState(boolean success);
}
