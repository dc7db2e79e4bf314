/*
 * Requests the refund of a paid agency order to a bank account, with the order id and the account
 * details all read from an AgecncyRefundModel.
 */
package com.android.cheyooh.network.engine;

import com.android.cheyooh.Models.AgecncyRefundModel;
import com.android.cheyooh.network.resultdata.SimpleResultData;

/**
 * Asks for the refund of a paid agency order to the given bank account.
 */
public class RefundNetEngine extends BaseNetEngine {

    public RefundNetEngine(AgecncyRefundModel model) {
        // A null model throws here, before any parameter is set.
        mParams.put("orderId", model.getOrderId());
        mParams.put("bankName", model.getBankName());
        mParams.put("province", model.getProvince());
        mParams.put("city", model.getCity());
        mParams.put("cardNumber", model.getCardNumber());
        mParams.put("name", model.getName());
        mHttpMethod = 2;
        mResultData = new SimpleResultData();
    }

    @Override
    protected String getCommand() {
        return "wz_agency_refund";
    }
}
