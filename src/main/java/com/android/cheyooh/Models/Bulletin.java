package com.android.cheyooh.Models;

/**
 * A bulletin: its id (read state is kept with the news read), icon, title and description (HTML).
 */
public class Bulletin {
    /**
     * Read state is kept under this id.
     */
    private String id;
    private String iconUrl;
    private String title;
    /**
     * HTML text, which needs rendering rather than plain display.
     */
    private String desc;

    public String getId() {
        return id;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }
}
