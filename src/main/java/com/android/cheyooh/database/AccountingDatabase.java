package com.android.cheyooh.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.cheyooh.Models.AccountingModel;
import com.android.cheyooh.Models.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The accounting records (notes) on this device. Dates are kept as yyyy-MM-dd text, so they sort
 * and compare as text. Every query covers the notes of the current owner: the logged-in user's
 * notes and the notes written while nobody was logged in (uid empty).
 */
public class AccountingDatabase extends SQLiteOpenHelper {
    private static final String DB_NAME = "accounting.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "note";
    /**
     * Rows with a null or empty uid belong to whoever is the owner, so notes written while logged
     * out also show for a user who then logs in.
     */
    private static final String OWNER = "(uid IS NULL OR uid = '' OR uid = ?)";

    private static AccountingDatabase sInstance;

    private final Context mContext;

    private AccountingDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    /** The database of the given context's application (made anew if the application changed). */
    public static synchronized AccountingDatabase instance(Context context) {
        // A helper for another application context replaces this one, and the old one is closed
        // first.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            if (sInstance != null) {
                sInstance.close();
            }
            sInstance = new AccountingDatabase(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // server_id stays null until the note is uploaded; findNotUploaded and replaceUploaded
        // rely on that.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "server_id TEXT, uid TEXT, amount REAL, type INTEGER, date TEXT, remark TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private String owner() {
        String uid = UserInfo.getUid(mContext);
        // With nobody logged in the owner is the empty string, which matches only notes without a
        // uid.
        return uid == null ? "" : uid;
    }

    /** Stores a new note; its id is set on success. */
    public boolean save(AccountingModel model) {
        // toValues writes the model's own uid and server_id; the id column is filled by
        // AUTOINCREMENT.
        long id = getWritableDatabase().insert(TABLE, null, toValues(model));
        if (id == -1) {
            return false;
        }
        model.setId(String.valueOf(id));
        return true;
    }

    public void delete(String id) {
        getWritableDatabase().delete(TABLE, "id = ?", new String[] {id});
    }

    /** The total of all the owner's notes. */
    public double getAmount() {
        return sum(null);
    }

    /** The totals of the notes dated within the last month, three, six and twelve months. */
    public double getAmountOfMonth() {
        // Calendar clamps the day when going back: one month before the 31st of a month that
        // follows a 30-day month is that month's 30th.
        return sum(monthsAgo(1));
    }

    public double getAmountOfThreeMonth() {
        return sum(monthsAgo(3));
    }

    public double getAmountOfSixMonth() {
        return sum(monthsAgo(6));
    }

    public double getAmountOfYear() {
        return sum(monthsAgo(12));
    }

    /** The notes of the month of the given yyyy-MM-dd date, ordered by date. */
    public List<AccountingModel> findOfMonth(String date) {
        // date must be yyyy-MM-dd or at least seven characters long; its first seven, yyyy-MM,
        // pick the month. A shorter string throws.
        return find(OWNER + " AND substr(date, 1, 7) = ?",
                new String[] {owner(), date.substring(0, 7)});
    }

    public List<AccountingModel> findOfMonthForType(String date, AccountingModel.ConsumptionType type) {
        return find(OWNER + " AND substr(date, 1, 7) = ? AND type = ?",
                new String[] {owner(), date.substring(0, 7), String.valueOf(type.getValue())});
    }

    /** The owner's notes the server has not got yet. */
    public List<AccountingModel> findNotUploaded() {
        // Only notes without a server id are pending; setUploaded gives them one.
        return find(OWNER + " AND server_id IS NULL", new String[] {owner()});
    }

    /** Marks a note as uploaded: it now has the server's id and belongs to the user. */
    public void setUploaded(String id, String serverId, String uid) {
        ContentValues values = new ContentValues();
        values.put("server_id", serverId);
        values.put("uid", uid);
        // Setting uid moves a note written while logged out to this user.
        getWritableDatabase().update(TABLE, values, "id = ?", new String[] {id});
    }

    /**
     * Makes the user's uploaded notes those of the server's list: notes new to this device are
     * added, known ones updated, and the user's uploaded notes the server no longer has removed.
     */
    public void replaceUploaded(String uid, List<AccountingModel> serverNotes) {
        SQLiteDatabase db = getWritableDatabase();
        // One transaction: either all server notes are merged and stale ones removed, or nothing
        // changes if anything throws.
        db.beginTransaction();
        try {
            Set<String> serverIds = new HashSet<String>();
            for (AccountingModel note : serverNotes) {
                serverIds.add(note.getServerId());
                // The uid is forced to the given user before writing, whatever the server note
                // carried.
                note.setUid(uid);
                ContentValues values = toValues(note);
                // The update touches every row with this server id; the note is inserted only when
                // none matched.
                if (db.update(TABLE, values, "server_id = ?", new String[] {note.getServerId()}) == 0) {
                    db.insert(TABLE, null, values);
                }
            }
            // Only this user's uploaded rows can be removed; notes not yet uploaded and other
            // users' notes stay.
            Cursor c = db.query(TABLE, new String[] {"server_id"},
                    "uid = ? AND server_id IS NOT NULL", new String[] {uid}, null, null, null);
            try {
                while (c.moveToNext()) {
                    if (!serverIds.contains(c.getString(0))) {
                        db.delete(TABLE, "server_id = ?", new String[] {c.getString(0)});
                    }
                }
            } finally {
                c.close();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private ContentValues toValues(AccountingModel model) {
        ContentValues values = new ContentValues();
        values.put("server_id", model.getServerId());
        values.put("uid", model.getUid());
        values.put("amount", model.getAmount());
        // A note without a type is stored as OTHER.
        values.put("type", model.getType() == null
                ? AccountingModel.ConsumptionType.OTHER.getValue() : model.getType().getValue());
        values.put("date", model.getDate());
        values.put("remark", model.getRemark());
        return values;
    }

    private String monthsAgo(int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -months);
        // Same yyyy-MM-dd form as the stored dates, so the text comparison date >= ? works; the
        // fixed locale keeps the output independent of the device locale.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
    }

    private double sum(String fromDate) {
        String where = OWNER;
        String[] args = new String[] {owner()};
        if (fromDate != null) {
            where += " AND date >= ?";
            args = new String[] {owner(), fromDate};
        }
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT SUM(amount) FROM " + TABLE + " WHERE " + where, args);
        try {
            // An aggregate without GROUP BY always yields one row, so moveToFirst is true even
            // when there are no notes.
            return c.moveToFirst() ? c.getDouble(0) : 0d;
        } finally {
            c.close();
        }
    }

    private List<AccountingModel> find(String where, String[] args) {
        List<AccountingModel> list = new ArrayList<AccountingModel>();
        Cursor c = getReadableDatabase().query(TABLE,
                new String[] {"id", "server_id", "uid", "amount", "type", "date", "remark"},
                where, args, null, null, "date, id");
        try {
            while (c.moveToNext()) {
                AccountingModel model = new AccountingModel();
                model.setId(c.getString(0));
                model.setServerId(c.getString(1));
                model.setUid(c.getString(2));
                model.setAmount(c.getDouble(3));
                model.setType(AccountingModel.ConsumptionType.getType(c.getInt(4)));
                model.setDate(c.getString(5));
                model.setRemark(c.getString(6));
                list.add(model);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
