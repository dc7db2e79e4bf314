package com.android.cheyooh.Models;

/**
 * A row of the user's collections: its title and picture.
 */
public class UserCollectModel {
    private String title;
    private String iconUrl;

    public UserCollectModel(String title, String iconUrl) {
        this.title = title;
        this.iconUrl = iconUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
