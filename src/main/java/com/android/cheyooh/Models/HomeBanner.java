package com.android.cheyooh.Models;

/**
 * One page of the home screen's banner: type 1 the weather page, 2 the oil price page (picUrl is
 * their background), 3 a picture that downloads the file at clickUrl, 4 a picture that opens the
 * page at clickUrl.
 */
public class HomeBanner {
    /**
     * The page kind, 1 to 4. It decides whether picUrl is a background and whether clickUrl is
     * used at all.
     */
    private int type;
    private String picUrl;
    private String clickUrl;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }
}
