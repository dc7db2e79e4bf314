package com.android.cheyooh.network.resultdata;

/**
 * The answer of a command that returns nothing but errorCode and errorTip.
 */
public class SimpleResultData extends BaseResultData {
}
