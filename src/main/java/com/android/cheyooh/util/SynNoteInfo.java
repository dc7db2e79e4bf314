package com.android.cheyooh.util;

import android.content.Context;

import com.android.cheyooh.Models.AccountingModel;
import com.android.cheyooh.Models.UserInfo;
import com.android.cheyooh.database.AccountingDatabase;
import com.android.cheyooh.interfaces.SynDataInfoRes;
import com.android.cheyooh.network.engine.BaseNetEngine;
import com.android.cheyooh.network.engine.UserNoteListNetEngine;
import com.android.cheyooh.network.engine.UserUploadNoteNetEngine;
import com.android.cheyooh.network.resultdata.UserNoteListResultData;
import com.android.cheyooh.network.resultdata.UserUploadNoteResultData;

import java.util.List;

/**
 * Syncs the logged-in user's notes: first uploads the notes the server has not got (they take the
 * server's ids), then makes the user's uploaded notes on this device those the server keeps, so a
 * fresh install gets them back. Without a login the sync fails at once.
 */
public class SynNoteInfo extends BaseSynDataInfo {
    /**
     * Tells onTaskRunSuccessful which of the two requests has finished.
     */
    private static final int TAG_UPLOAD = 0;
    private static final int TAG_DOWNLOAD = 1;

    public SynNoteInfo(Context context, SynDataInfoRes res) {
        super(context, res);
    }

    @Override
    public void synData() {
        if (!UserInfo.isLogin(mContext)) {
            mRes.synDataResult(false);
            return;
        }
        List<AccountingModel> notes = AccountingDatabase.instance(mContext).findNotUploaded();
        // With nothing to upload the sync goes straight to the download.
        if (notes.isEmpty()) {
            start(new UserNoteListNetEngine(), TAG_DOWNLOAD);
        } else {
            start(new UserUploadNoteNetEngine(notes), TAG_UPLOAD);
        }
    }

    @Override
    public void onTaskRunSuccessful(int tag, BaseNetEngine engine) {
        // Any error ends the sync; after a failed upload the download is not run.
        if (engine.getResultData().getErrorCode() != 0) {
            mRes.synDataResult(false);
            return;
        }
        AccountingDatabase db = AccountingDatabase.instance(mContext);
        String uid = UserInfo.getUid(mContext);
        if (tag == TAG_UPLOAD) {
            List<UserUploadNoteResultData.UploadedNote> uploaded =
                    ((UserUploadNoteResultData) engine.getResultData()).getNotes();
            // A null list counts as nothing uploaded; the download still runs.
            if (uploaded != null) {
                for (UserUploadNoteResultData.UploadedNote note : uploaded) {
                    // Marks the local note uploaded, with the server's id and the current user.
                    db.setUploaded(note.getId(), note.getServerId(), uid);
                }
            }
            // The download runs after the upload so its list includes the notes just sent.
            start(new UserNoteListNetEngine(), TAG_DOWNLOAD);
        } else {
            // Only after this does the sync report success.
            db.replaceUploaded(uid, ((UserNoteListResultData) engine.getResultData()).getNotes());
            mRes.synDataResult(true);
        }
    }
}
