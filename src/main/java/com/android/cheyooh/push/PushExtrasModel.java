package com.android.cheyooh.push;

import java.io.Serializable;

/**
 * The extras a push message carries in JPush's EXTRA_EXTRA, as JSON: the message's id, the day it
 * was sent (yyyy-MM-dd) and, for a link message, the page's address.
 */
public class PushExtrasModel implements Serializable {
    /**
     * Kept at 1 so copies serialized earlier still read back; changing it makes them unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String msg_id;
    /**
     * PushDatabase sorts by this text, so it must stay yyyy-MM-dd.
     */
    private String msg_time;
    private String url;

    public String getMsg_id() {
        return msg_id;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public String getMsg_time() {
        return msg_time;
    }

    public void setMsg_time(String msg_time) {
        this.msg_time = msg_time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
