package com.android.cheyooh.network.resultdata;

import com.android.cheyooh.Models.PicModel;

import java.util.ArrayList;

/**
 * The pictures of an article's gallery, in order.
 */
public class GalleryResultData extends BaseResultData {
    /**
     * Null, not empty, when the answer has no pics key.
     */
    private ArrayList<PicModel> pics;

    public ArrayList<PicModel> getPics() {
        return pics;
    }
}
