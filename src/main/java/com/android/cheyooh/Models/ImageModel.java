package com.android.cheyooh.Models;

import java.io.Serializable;

/**
 * One picture of a car: its thumbnail and full-size addresses.
 */
public class ImageModel implements Serializable {
    /**
     * Changing it makes instances serialized earlier unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * addToCollect stores the first picture's thumbnail as a collected car's icon.
     */
    private String smallImageUrl;
    private String bigImageUrl;

    public String getSmallImageUrl() {
        return smallImageUrl;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }
}
