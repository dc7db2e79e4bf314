package com.android.cheyooh.network.resultdata;

import com.android.cheyooh.Models.AccountingModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's notes as the server keeps them: server id, amount, type value, date and remark.
 */
public class UserNoteListResultData extends BaseResultData {

    /**
     * Mirrors the server's note keys. Gson fills it by field name, so the names must match the
     * keys.
     */
    private static class Note {
        String serverId;
        double amount;
        int type;
        String date;
        String remark;
    }

    private List<Note> notes;

    /** The notes as records (without local id and uid). */
    public List<AccountingModel> getNotes() {
        // A new list on each call, empty rather than null when the answer has no notes.
        List<AccountingModel> list = new ArrayList<AccountingModel>();
        if (notes != null) {
            for (Note note : notes) {
                AccountingModel model = new AccountingModel();
                model.setServerId(note.serverId);
                model.setAmount(note.amount);
                // The same int value the upload sends, mapped back to its type.
                model.setType(AccountingModel.ConsumptionType.getType(note.type));
                model.setDate(note.date);
                model.setRemark(note.remark);
                list.add(model);
            }
        }
        return list;
    }
}
