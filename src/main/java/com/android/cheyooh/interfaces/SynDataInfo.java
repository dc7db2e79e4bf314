package com.android.cheyooh.interfaces;

/**
 * One kind of data synced with the server for the logged-in user (notes, cars). The result is
 * reported to the SynDataInfoRes the implementation was made with.
 */
public interface SynDataInfo {
    /**
     * Starts a sync; its result arrives later through SynDataInfoRes, not as a return value.
     */
    void synData();

    /** Stops a running sync; no result is reported for it. */
    void cancelSynData();
}
