package com.android.cheyooh.Models;

/**
 * A recommended app: its id, name, description, icon and download address.
 */
public class RecommendSoftData {
    private String id;
    private String title;
    private String desc;
    private String picUrl;
    /**
     * The address the app downloads from; picUrl is only its icon.
     */
    private String dlUrl;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getDlUrl() {
        return dlUrl;
    }
}
