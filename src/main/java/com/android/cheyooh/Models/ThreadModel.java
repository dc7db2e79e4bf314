package com.android.cheyooh.Models;

/**
 * One of the user's threads: a comment they wrote on a news item (id, title), or, with authorAlias
 * set, a reply they wrote to authorAlias under a thread whose text is sourceContent and whose id is
 * commentId. threadsNum and likesNum are display text.
 */
public class ThreadModel {
    private String id;
    private String commentId;
    private String title;
    /**
     * Read together with sourceContent when authorAlias is set.
     */
    private String conent;
    private String time;
    /**
     * Both counts are display text, not numbers.
     */
    private String likesNum;
    private String threadsNum;
    /**
     * Empty or null: a comment on the news item (id, title). Set: a reply to that person, with
     * commentId and sourceContent describing the thread.
     */
    private String authorAlias;
    private String sourceContent;

    public String getId() {
        return id;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getTitle() {
        return title;
    }

    public String getConent() {
        return conent;
    }

    public String getTime() {
        return time;
    }

    public String getLikesNum() {
        return likesNum;
    }

    public String getThreadsNum() {
        return threadsNum;
    }

    public String getAuthorAlias() {
        return authorAlias;
    }

    public String getSourceContent() {
        return sourceContent;
    }
}
