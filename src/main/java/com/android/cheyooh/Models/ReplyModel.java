package com.android.cheyooh.Models;

/**
 * A reply someone (alias, gender "1" for male) wrote to the user: thread is its text. Without
 * authorAlias it answers the user's comment on the news item (id, title); with it, it answers the
 * user's reply (authorAlias is the user) under the thread commentId, whose text is conent.
 * commensNum is the news item's comment count, likesNum display text.
 */
public class ReplyModel {
    private String id;
    private String commentId;
    private String title;
    private String alias;
    /**
     * A string: "1" means male. Compare it as text.
     */
    private String gender;
    private String conent;
    private String thread;
    private String time;
    private String likesNum;
    /**
     * Both counts are display text, not numbers.
     */
    private String commensNum;
    /**
     * Empty or null: the reply answers the user's comment on the news item. Set: it answers the
     * user's reply, and commentId and conent describe the thread.
     */
    private String authorAlias;

    public String getId() {
        return id;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getTitle() {
        return title;
    }

    public String getAlias() {
        return alias;
    }

    public String getGender() {
        return gender;
    }

    public String getConent() {
        return conent;
    }

    public String getThread() {
        return thread;
    }

    public String getTime() {
        return time;
    }

    public String getLikesNum() {
        return likesNum;
    }

    public String getCommensNum() {
        return commensNum;
    }

    public String getAuthorAlias() {
        return authorAlias;
    }
}
