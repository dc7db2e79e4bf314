/*
 * Holds one top-level comment for display, with plain getters and setters and no logic. gender has
 * a getter but no setter, so no code in this class changes it once the object is built. like and
 * likeNum are separate fields: setting one leaves the other as it was.
 */
package com.android.cheyooh.Models;

import java.util.List;

/**
 * A top-level comment: its writer, time, text, like state and count (display text, e.g. "12" or
 * "1.2万"), and the replies under it (its floors).
 */
public class FatherCommontsModel {
    private String commentId;
    private String name;
    /** "1" for male, anything else female. */
    private String gender;
    private String time;
    private String content;
    private boolean like;
    /**
     * The count is a string, so a like that changes it needs the new display text passed to
     * setLikeNum.
     */
    private String likeNum;
    private List<SubCommontsModel> subCommonts;

    public String getCommentId() {
        return commentId;
    }

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public String getTime() {
        return time;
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

    /**
     * Returns the held list itself, so changes made through it change this comment's replies; it
     * is null until something fills it.
     */
    public List<SubCommontsModel> getSubCommonts() {
        return subCommonts;
    }

    public void setSubCommonts(List<SubCommontsModel> subCommonts) {
        this.subCommonts = subCommonts;
    }
}
