package com.android.cheyooh.network.resultdata;

/**
 * The answer to deleting a note: errorCode 0 when the server removed it.
 */
public class UserDelNoteResultData extends BaseResultData {
}
