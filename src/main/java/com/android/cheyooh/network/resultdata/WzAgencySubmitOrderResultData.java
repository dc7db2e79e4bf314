package com.android.cheyooh.network.resultdata;

/**
 * A submitted agency order: the serial number its payment names.
 */
public class WzAgencySubmitOrderResultData extends BaseResultData {
    /**
     * Public. Null when the answer carries no serialNo key.
     */
    public String serialNo;
}
