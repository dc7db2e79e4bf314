package com.android.cheyooh.network.resultdata;

import com.android.cheyooh.Models.ReplyModel;

import java.util.ArrayList;

/**
 * One page of the replies to the user's threads; currentPage is zero-based.
 */
public class ReplyResultData extends BaseResultData {
    /**
     * Zero-based: with totalPage 2 the pages are 0 and 1.
     */
    private int currentPage;
    private int totalPage;
    private ArrayList<ReplyModel> replyList;

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public ArrayList<ReplyModel> getReplyList() {
        return replyList;
    }
}
