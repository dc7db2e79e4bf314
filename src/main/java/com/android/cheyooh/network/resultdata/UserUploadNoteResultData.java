package com.android.cheyooh.network.resultdata;

import java.util.List;

/**
 * The answer to a note upload: for each uploaded note, its local id and the server's id.
 */
public class UserUploadNoteResultData extends BaseResultData {

    public static class UploadedNote {
        /**
         * The local id the upload sent, read back as a string, tells which note gets serverId.
         */
        private String id;
        private String serverId;

        public String getId() {
            return id;
        }

        public String getServerId() {
            return serverId;
        }
    }

    private List<UploadedNote> notes;

    public List<UploadedNote> getNotes() {
        return notes;
    }
}
