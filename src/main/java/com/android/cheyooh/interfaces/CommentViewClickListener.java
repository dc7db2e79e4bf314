package com.android.cheyooh.interfaces;

/**
 * What the comment views report to their screen: a tap on a top-level comment or on a reply (to
 * answer it), and a tap on a like button (likeTag 1 likes, 0 takes the like back).
 */
public interface CommentViewClickListener {
    /**
     * commentId is the tapped top-level comment, the one an answer goes to.
     */
    void onCommentViewClick(String commentId);

    /**
     * Carries the tapped reply's id with the name and parent id needed to address an answer.
     */
    void onSubCommentClick(String commentId, String replyName, String fatherId);

    /** From views that update themselves when the request answers. */
    void likeClick(String commentId, int likeTag, IUpdateLikeState updateLikeState);

    /** From list rows, which the screen updates itself. */
    void likeClickNew(String commentId, int likeTag);
}
