package com.android.cheyooh.network.resultdata;

/**
 * The answer to an article comment or a like: errorCode and errorTip.
 */
public class PublishCommentResultData extends BaseResultData {
}
