package com.android.cheyooh.network.resultdata;

/**
 * The answer of a password change: errorCode and errorTip only.
 */
public class ChangePwdResultData extends BaseResultData {
}
