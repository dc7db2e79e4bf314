package com.android.cheyooh.Models;

/**
 * A page a user keeps among the favourites: its row id (null before it is stored), address,
 * title, when it was kept, a picture, and the user's id.
 */
public class NewsFavoriteModel {
    /**
     * Null until the row is stored; after that it holds the stored row's id.
     */
    private String id;
    private String url;
    private String title;
    private String date;
    private String pic;
    /**
     * The owner of the favourite, so favourites of different users on one device can be told
     * apart.
     */
    private String uid;

    /**
     * There are no setters, so build a new instance to change any field.
     */
    public NewsFavoriteModel(String id, String url, String title, String date, String pic, String uid) {
        this.id = id;
        this.url = url;
        this.title = title;
        this.date = date;
        this.pic = pic;
        this.uid = uid;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getPic() {
        return pic;
    }

    public String getUid() {
        return uid;
    }
}
