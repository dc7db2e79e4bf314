package com.android.cheyooh.interfaces;

/**
 * Receives the result of a sync, on the main thread.
 */
public interface SynDataInfoRes {
    /**
     * false covers any failure; no reason is passed along.
     */
    void synDataResult(boolean successful);
}
