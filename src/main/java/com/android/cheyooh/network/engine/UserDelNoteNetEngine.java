package com.android.cheyooh.network.engine;

import com.android.cheyooh.network.resultdata.UserDelNoteResultData;

/**
 * Deletes one of the logged-in user's notes on the server, by the id the server gave it.
 */
public class UserDelNoteNetEngine extends BaseNetEngine {

    public UserDelNoteNetEngine(String serverId) {
        mHttpMethod = 2;
        // The note's server id, not its local id. A note never uploaded has no server id.
        mParams.put("noteId", serverId);
        mResultData = new UserDelNoteResultData();
    }

    @Override
    protected String getCommand() {
        return "uc_del_note";
    }
}
