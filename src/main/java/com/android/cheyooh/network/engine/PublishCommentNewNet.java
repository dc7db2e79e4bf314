package com.android.cheyooh.network.engine;

import com.android.cheyooh.network.resultdata.PublishCommentNewResultData;

/**
 * Posts the logged-in user's comment under the command the caller names: a comment on an article
 * (id is the article's) or a reply (id is the comment answered).
 */
public class PublishCommentNewNet extends BaseNetEngine {
    private final String mCommand;

    public PublishCommentNewNet(String id, String content, String command) {
        mCommand = command;
        mParams.put("id", id);
        mParams.put("content", content);
        mHttpMethod = 2;
        mResultData = new PublishCommentNewResultData();
    }

    @Override
    protected String getCommand() {
        // The command is whatever the caller passed; it decides whether id names an article or a
        // comment.
        return mCommand;
    }
}
