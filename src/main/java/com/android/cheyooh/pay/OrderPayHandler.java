package com.android.cheyooh.pay;

import android.app.Activity;
import android.content.Intent;

import com.android.cheyooh.network.engine.AgencyPayNotifyNetEngine;
import com.android.cheyooh.network.engine.BaseNetEngine;
import com.android.cheyooh.network.task.NetTask;
import com.payservice.PayService;

/**
 * Pays for agency orders through the payment service and tells the server what it answered, then
 * reports to its callback: 1 paid, 2 not paid, 3 paid but the server has not confirmed it yet,
 * 4 canceled by the user.
 */
public class OrderPayHandler implements NetTask.NetTaskListener {

    public interface IPayCallBack {
        void onPaycallback(int state);
    }

    private final Activity mActivity;
    private IPayCallBack mPayCallBack;

    /**
     * Kept so that rePayOrder can repeat the last request.
     */
    private int mPayFor;
    private String mId;
    private int mPayType;
    private boolean mPaid;

    public OrderPayHandler(Activity activity) {
        mActivity = activity;
    }

    public void setPayCallback(IPayCallBack callBack) {
        mPayCallBack = callBack;
    }

    /**
     * @param payFor  0: id is the serial number of a submitted order; 1: order ids joined by commas
     * @param payType the way to pay: 1 the first, 3 the bank card
     */
    public void payOrder(int payFor, String id, int payType) {
        mPayFor = payFor;
        mId = id;
        mPayType = payType;
        // A cancel is reported at once and the server is not told of it.
        int answer = PayService.pay(mActivity, id, payType);
        if (answer == PayService.CANCELED) {
            report(4);
            return;
        }
        // The callbacks read this, so it always holds the answer of the latest payOrder.
        mPaid = answer == PayService.PAID;
        // The server is told both when the payment went through and when it did not.
        NetTask task = new NetTask(mActivity,
                new AgencyPayNotifyNetEngine(payFor, id, payType, mPaid), 0);
        task.setListener(this);
        new Thread(task).start();
    }

    /** Pays again for what the last payOrder named. */
    public void rePayOrder() {
        payOrder(mPayFor, mId, mPayType);
    }

    /**
     * The payment service answers in place, without a screen of its own, so no result comes back
     * here; hosts forward their results all the same.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onTaskRunSuccessful(int tag, BaseNetEngine engine) {
        if (!mPaid) {
            report(2);
        } else {
            // Paid counts as 1 only when the server answers with error code 0; any other code
            // leaves it unconfirmed.
            report(engine.getResultData().getErrorCode() == 0 ? 1 : 3);
        }
    }

    @Override
    public void onTaskRunError(int tag) {
        // A failed notice does not undo a payment, so a paid order still reports 3.
        report(mPaid ? 3 : 2);
    }

    /**
     * A canceled notice reports nothing to the callback.
     */
    @Override
    public void onTaskRunCanceled(int tag) {
    }

    private void report(int state) {
        // With no callback set, the state is dropped.
        if (mPayCallBack != null) {
            mPayCallBack.onPaycallback(state);
        }
    }
}
