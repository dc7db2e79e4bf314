package com.android.cheyooh.interfaces;

/**
 * What an agency order row's buttons ask of the screen that lists it, each with the row's order id.
 */
public interface IAgencyOrderDelegate {
    /**
     * All three take the tapped row's order id, not a list position.
     */
    void cancelOrder(String orderId);

    void payOrder(String orderId);

    void applyRefund(String orderId);
}
