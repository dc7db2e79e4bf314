package com.android.cheyooh.network.resultdata;

/**
 * A violation query the server has accepted but not answered yet: errorTip says when the result
 * comes.
 */
public class TrafficViolationAcceptResultData extends BaseResultData {
}
