package com.android.cheyooh.network.engine;

import com.android.cheyooh.network.resultdata.SaleListResultData;

/**
 * Asks for a page (zero-based) of the cars the logged-in user sells.
 */
public class SaleListNetEngine extends BaseNetEngine {

    public SaleListNetEngine(int page) {
        // Zero-based: 0 asks for the first page of the user's cars for sale.
        setPageIndex(page);
        mResultData = new SaleListResultData();
    }

    @Override
    protected String getCommand() {
        return "uc_sale_list";
    }
}
