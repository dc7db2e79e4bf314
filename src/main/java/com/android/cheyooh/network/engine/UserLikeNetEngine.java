/*
 * Builds a user_like request from the comment id and like flag; the answer fills a
 * PublishCommentResultData, which holds errorCode and errorTip only.
 */
package com.android.cheyooh.network.engine;

import com.android.cheyooh.network.resultdata.PublishCommentResultData;

/**
 * Likes a comment (likeTag 1) or takes the like back (0).
 */
public class UserLikeNetEngine extends BaseNetEngine {

    public UserLikeNetEngine(String commentId, int likeTag) {
        mParams.put("id", commentId);
        // The flag goes out as decimal text, so likeTag 1 becomes "1".
        mParams.put("like", String.valueOf(likeTag));
        mHttpMethod = 2;
        mResultData = new PublishCommentResultData();
    }

    @Override
    protected String getCommand() {
        return "user_like";
    }
}
