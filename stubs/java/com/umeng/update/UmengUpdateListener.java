// A plain stand-in for the UMeng update SDK's UmengUpdateListener.
package com.umeng.update;

public interface UmengUpdateListener {
    /**
     * @param updateStatus 0 an update, 1 no update, 2 network error, 3 time out
     */
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
