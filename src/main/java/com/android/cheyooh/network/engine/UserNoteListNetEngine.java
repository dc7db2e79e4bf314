package com.android.cheyooh.network.engine;

import com.android.cheyooh.network.resultdata.UserNoteListResultData;

/**
 * Asks for all the logged-in user's notes the server keeps.
 */
public class UserNoteListNetEngine extends BaseNetEngine {

    public UserNoteListNetEngine() {
        // No parameters: the user's id goes with every request.
        mResultData = new UserNoteListResultData();
    }

    @Override
    protected String getCommand() {
        return "uc_note_list";
    }
}
