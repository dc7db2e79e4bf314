package com.android.cheyooh.Models;

/**
 * One picture of an article's gallery.
 */
public class PicModel {
    /**
     * The picture's address. With no setter, it is read only as it was filled.
     */
    private String url;

    public String getUrl() {
        return url;
    }
}
