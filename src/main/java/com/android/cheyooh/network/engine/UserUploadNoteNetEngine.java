package com.android.cheyooh.network.engine;

import com.android.cheyooh.Models.AccountingModel;
import com.android.cheyooh.network.resultdata.UserUploadNoteResultData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Uploads the logged-in user's notes the server has not got yet, as a JSON array in the "notes"
 * parameter (local id, amount, type value, date, remark); the answer gives each its server id.
 */
public class UserUploadNoteNetEngine extends BaseNetEngine {

    public UserUploadNoteNetEngine(List<AccountingModel> notes) {
        mHttpMethod = 2;
        JSONArray array = new JSONArray();
        try {
            for (AccountingModel note : notes) {
                JSONObject o = new JSONObject();
                // The local id goes up so the answer can pair each server id with its note.
                o.put("id", note.getId());
                o.put("amount", note.getAmount());
                // The type's int value, which ConsumptionType.getType turns back into the type on
                // download.
                o.put("type", note.getType().getValue());
                o.put("date", note.getDate());
                o.put("remark", note.getRemark());
                array.put(o);
            }
        } catch (JSONException e) {
            // org.json throws this, for example for a NaN or infinite number. It becomes
            // unchecked, so the constructor declares nothing.
            throw new IllegalArgumentException(e);
        }
        mParams.put("notes", array.toString());
        mResultData = new UserUploadNoteResultData();
    }

    @Override
    protected String getCommand() {
        return "uc_upload_note";
    }
}
