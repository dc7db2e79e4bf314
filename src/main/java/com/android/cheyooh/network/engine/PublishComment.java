/*
 * Posts the logged-in user's comment on an article, parsed into PublishCommentResultData.
 */
package com.android.cheyooh.network.engine;

import com.android.cheyooh.network.resultdata.PublishCommentResultData;

/**
 * Posts the logged-in user's comment on an article.
 */
public class PublishComment extends BaseNetEngine {

    public PublishComment(String infoId, String content) {
        // This id is always an article's, whereas PublishCommentNewNet also takes a replied
        // comment's id.
        mParams.put("id", infoId);
        mParams.put("content", content);
        mHttpMethod = 2;
        mResultData = new PublishCommentResultData();
    }

    @Override
    protected String getCommand() {
        return "information_pub_comment";
    }
}
