package com.android.cheyooh.Models;

/**
 * An article's detail: the page that shows it (weburl, to which the page number is appended), what
 * a share sends, its comment count and whether the user has it among the favourites.
 */
public class InfoDetailData {
    private String id;
    private String title;
    /**
     * The page number is appended when the page is opened; this field holds none.
     */
    private String weburl;
    /**
     * shareurl and sharedetail have setters, so a share can send values other than the server's.
     */
    private String shareurl;
    private String shareimage;
    private String sharedetail;
    /**
     * A number here, unlike the text counts of the list models.
     */
    private int comments;
    /**
     * Whether the current user already has this article among the favourites.
     */
    private boolean collected;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getWeburl() {
        return weburl;
    }

    public String getShareurl() {
        return shareurl;
    }

    public void setShareurl(String shareurl) {
        this.shareurl = shareurl;
    }

    public String getShareimage() {
        return shareimage;
    }

    public String getSharedetail() {
        return sharedetail;
    }

    public void setSharedetail(String sharedetail) {
        this.sharedetail = sharedetail;
    }

    public int getComments() {
        return comments;
    }

    public boolean isCollected() {
        return collected;
    }
}
