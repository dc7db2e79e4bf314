// A plain stand-in for the payment service behind the app's OrderPayHandler: billing is not reached,
// so every payment answers unpaid; only a test's own call (setAnswer) makes it answer paid or canceled.
package com.payservice;

import android.content.Context;
import android.util.Log;

public final class PayService {
    private static final String TAG = "PayService";

    public static final int PAID = 1;
    public static final int UNPAID = 2;
    public static final int CANCELED = 4;

    private static volatile int sAnswer = UNPAID;

    private PayService() {
    }

    /** For tests: what the following payments answer (PAID, UNPAID or CANCELED). */
    public static void setAnswer(int answer) {
        sAnswer = answer;
    }

    /** Pays for tradeNo the way payType names; answers PAID, UNPAID or CANCELED. */
    public static int pay(Context context, String tradeNo, int payType) {
        int answer = sAnswer;
        Log.i(TAG, "pay " + tradeNo + " type " + payType + ": " + answer);
        return answer;
    }
}
