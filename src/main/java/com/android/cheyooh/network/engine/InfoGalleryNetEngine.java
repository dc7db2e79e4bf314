/*
 * Requests the pictures of an article's gallery by the article's id, parsed into
 * GalleryResultData.
 */
package com.android.cheyooh.network.engine;

import com.android.cheyooh.network.resultdata.GalleryResultData;

/**
 * Asks for the pictures of an article's gallery.
 */
public class InfoGalleryNetEngine extends BaseNetEngine {

    public InfoGalleryNetEngine(String infoId) {
        mParams.put("id", infoId);
        mResultData = new GalleryResultData();
    }

    @Override
    protected String getCommand() {
        return "information_gallery";
    }
}
