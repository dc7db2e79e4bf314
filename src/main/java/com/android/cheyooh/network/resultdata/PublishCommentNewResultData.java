package com.android.cheyooh.network.resultdata;

/**
 * The answer to a new comment or reply: the new comment's id and, for a reply, the id of the
 * top-level comment it went under.
 */
public class PublishCommentNewResultData extends BaseResultData {
    private String infoId;
    /**
     * Null for a top-level comment, which sits under no other.
     */
    private String fatherInfoId;

    public String getInfoId() {
        return infoId;
    }

    public String getFatherInfoId() {
        return fatherInfoId;
    }
}
