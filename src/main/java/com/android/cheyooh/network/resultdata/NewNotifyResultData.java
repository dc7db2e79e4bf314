package com.android.cheyooh.network.resultdata;

/**
 * The counts of what is new for the user: replies, articles, and agency orders waiting for payment,
 * paid and completed.
 */
public class NewNotifyResultData extends BaseResultData {
    /**
     * Each count stays 0 when the answer leaves it out.
     */
    private int newReply;
    private int newArticle;
    private int hasWaitPayOrder;
    private int hasAleadyPay;
    private int hasPayComplete;

    public int getNewReply() {
        return newReply;
    }

    public int getNewArticle() {
        return newArticle;
    }

    public int getHasWaitPayOrder() {
        return hasWaitPayOrder;
    }

    public int getHasAleadyPay() {
        return hasAleadyPay;
    }

    public int getHasPayComplete() {
        return hasPayComplete;
    }
}
