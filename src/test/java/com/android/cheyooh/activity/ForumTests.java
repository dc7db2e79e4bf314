package com.android.cheyooh.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.cheyooh.Models.UserInfo;
import com.android.cheyooh.network.engine.PublishCommentNewNet;
import com.android.cheyooh.network.resultdata.PublishCommentNewResultData;

/** What the forum screens' tests share: users who post comments and replies on the server. */
final class ForumTests {
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private ForumTests() {
    }

    /** Registers a new user and leaves it logged in. */
    static UserInfo newUser(Context context) {
        return TestAccounts.registerAndLogin(context, TestAccounts.newPhone(), "123456");
    }

    /** Logs the user in again on this device. */
    static void switchTo(Context context, UserInfo user) {
        // The current user is logged out first, so the saved details of the given user become the
        // only logged-in user.
        UserInfo.logout(context);
        UserInfo.saveUserDetailInfo(context, user);
    }

    /** The logged-in user comments on a news item; returns the comment's id. */
    static String comment(Context context, String articleId, String text) {
        return post(context, articleId, text, "information_pub_comment_new");
    }

    /** The logged-in user replies to a comment or a reply; returns the reply's id. */
    static String reply(Context context, String commentId, String text) {
        return post(context, commentId, text, OriginThreadsActivity.REPLY_COMMONTS);
    }

    /**
     * Comment and reply differ only in the command sent. The test fails if the request does not
     * run or the server answers with a non-zero error code. The server's error tip is the failure
     * message.
     */
    private static String post(Context context, String id, String text, String command) {
        PublishCommentNewNet engine = new PublishCommentNewNet(id, text, command);
        assertTrue(engine.execute(context));
        PublishCommentNewResultData result = (PublishCommentNewResultData) engine.getResultData();
        assertEquals(result.getErrorTip(), 0, result.getErrorCode());
        return result.getInfoId();
    }
}
