/*
 * Stores accident records in a SQLite file of their own, one row per record keyed by its folder
 * path. A single helper is cached per application context. save turns a record into a row,
 * replacing any row with the same path. getAllRecordData reads the rows back as new
 * AccidentRecordData objects, latest accident time first. Every data method is synchronized on the
 * helper.
 */
package com.android.cheyooh.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.cheyooh.Models.AccidentRecordData;

import java.util.ArrayList;
import java.util.List;

/**
 * The accident records on this device. A record is known by its folder (recordDataPath): saving a
 * record whose folder is already stored replaces the stored one.
 */
public class AccidentRecordDatabase extends SQLiteOpenHelper {
    private static final String DB_NAME = "accident_record.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "accident_record";
    /**
     * The order of this column list fixes the cursor indexes that getAllRecordData reads, from
     * path at 0 to memo at 8.
     */
    private static final String COLUMNS = "path, time, scene, description, insurance_company, "
            + "report_number, disposal_state, liability, memo";

    private static AccidentRecordDatabase sInstance;
    private final Context mContext;

    private AccidentRecordDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    /** The database of the application the context belongs to. */
    public static synchronized AccidentRecordDatabase instance(Context context) {
        Context app = context.getApplicationContext();
        // Only the application context is kept, so an activity passed in is not referenced after
        // this call. The helper is rebuilt only when that context differs from the cached one.
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new AccidentRecordDatabase(app);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because path is the primary key, the CONFLICT_REPLACE in save swaps out the earlier row
        // for the same folder instead of adding a second one.
        db.execSQL("CREATE TABLE " + TABLE + " (path TEXT PRIMARY KEY, time INTEGER, scene TEXT, "
                + "description TEXT, insurance_company TEXT, report_number TEXT, "
                + "disposal_state INTEGER, liability INTEGER, memo TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Stores a new record or replaces the stored one of the same folder. */
    public synchronized boolean save(AccidentRecordData data) {
        // A record without a folder path has no key, so it is refused with false and nothing is
        // written.
        if (data == null || data.getRecordDataPath() == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("path", data.getRecordDataPath());
        values.put("time", data.getTime());
        values.put("scene", data.getScene());
        values.put("description", data.getAccidentDescription());
        values.put("insurance_company", data.getInsuranceCompany());
        values.put("report_number", data.getReportNumber());
        values.put("disposal_state", data.getDisposalState());
        values.put("liability", data.getLiability());
        values.put("memo", data.getMemo());
        // insertWithOnConflict returns -1 on failure. Under REPLACE, a row with the same path is
        // deleted and the new row is inserted, so a resave still returns true.
        return getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    public synchronized void delete(AccidentRecordData data) {
        getWritableDatabase().delete(TABLE, "path = ?", new String[] {data.getRecordDataPath()});
    }

    /** All records, the latest accident first. */
    public synchronized List<AccidentRecordData> getAllRecordData() {
        List<AccidentRecordData> list = new ArrayList<AccidentRecordData>();
        Cursor c = getReadableDatabase().rawQuery("SELECT " + COLUMNS + " FROM " + TABLE
                + " ORDER BY time DESC", null);
        try {
            while (c.moveToNext()) {
                AccidentRecordData data = new AccidentRecordData();
                // The indexes follow COLUMNS, so adding or reordering a column there means
                // shifting each index here.
                data.setRecordDataPath(c.getString(0));
                data.setTime(c.getLong(1));
                data.setScene(c.getString(2));
                data.setAccidentDescription(c.getString(3));
                data.setInsuranceCompany(c.getString(4));
                data.setReportNumber(c.getString(5));
                data.setDisposalState(c.getInt(6));
                data.setLiability(c.getInt(7));
                data.setMemo(c.getString(8));
                list.add(data);
            }
        } finally {
            // Closing in finally releases the cursor even if a getter throws partway through the
            // rows.
            c.close();
        }
        return list;
    }
}
