package com.android.cheyooh.push;

import java.io.Serializable;

/**
 * A push message: its title, text, content type (1 text, 2 link) and extras, and whether it has
 * been read. In the message centre's list a row is either a message (type 0) or a date header
 * (type 1); belongTo is the index of the row's header.
 */
public class PushModel implements Serializable {
    /**
     * Kept at 1 so copies serialized earlier still read back.
     */
    private static final long serialVersionUID = 1L;

    private String title;
    private String message;
    private int contentType;
    private PushExtrasModel extras;
    private boolean read;
    /**
     * type and belongTo are not stored in PushDatabase: findAll leaves both at 0, so every loaded
     * row is a message under header 0 until the list sets them.
     */
    private int type;
    private int belongTo;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public PushExtrasModel getExtras() {
        return extras;
    }

    public void setExtras(PushExtrasModel extras) {
        this.extras = extras;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getBelongTo() {
        return belongTo;
    }

    public void setBelongTo(int belongTo) {
        this.belongTo = belongTo;
    }
}
