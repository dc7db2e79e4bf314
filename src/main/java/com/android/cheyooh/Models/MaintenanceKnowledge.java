package com.android.cheyooh.Models;

/**
 * One maintenance knowledge entry as the server sends it: the brand (category) id it is listed
 * under, its title and, when asked for by brand id, its HTML content.
 */
public class MaintenanceKnowledge {
    private String brandId;
    private String title;
    /**
     * Null unless the entry was asked for by brand id. It is HTML, so render it rather than show
     * it as plain text.
     */
    private String content;

    public String getBrandId() {
        return brandId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
