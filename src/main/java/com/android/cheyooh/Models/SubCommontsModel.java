package com.android.cheyooh.Models;

/**
 * A reply under a top-level comment (a floor): its writer, the name it answers (empty for a reply
 * to the top-level comment), text, like state and count, and the top-level comment's id.
 */
public class SubCommontsModel {
    private String commentId;
    /**
     * Set apart from commentId; the two ids are kept separately.
     */
    private String fatherInfoId;
    private String name;
    /**
     * Empty when the reply answers the top-level comment itself; otherwise the name shown as
     * answered.
     */
    private String beReplyName;
    private String time;
    private String content;
    /**
     * like and likeNum are separate fields. A like toggle must update both, or the state and the
     * count disagree.
     */
    private boolean like;
    /**
     * Display text: parse it before adding or removing one.
     */
    private String likeNum;

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getFatherInfoId() {
        return fatherInfoId;
    }

    public void setFatherInfoId(String fatherInfoId) {
        this.fatherInfoId = fatherInfoId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBeReplyName() {
        return beReplyName;
    }

    public void setBeReplyName(String beReplyName) {
        this.beReplyName = beReplyName;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public String getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(String likeNum) {
        this.likeNum = likeNum;
    }
}
