/*
 * Records which news ids have been opened, in a SQLite file of its own, with one row per id and
 * the time it was last marked read. saveReadNewsId and newsIsRead are synchronized on a single
 * cached helper. That helper is rebuilt, and the old one closed, when a different application
 * context arrives.
 */
package com.android.cheyooh.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The ids of the news (and bulletins) the user has opened, so lists can grey their titles.
 */
public class ReadNewsDatabase extends SQLiteOpenHelper {
    private static final String DB_NAME = "read_news.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "read_news";

    private static ReadNewsDatabase sInstance;
    private final Context mContext;

    private ReadNewsDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    /** The database of the application the context belongs to. */
    public static synchronized ReadNewsDatabase newInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            if (sInstance != null) {
                sInstance.close();
            }
            sInstance = new ReadNewsDatabase(app);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With news_id as the primary key, each id has at most one row.
        db.execSQL("CREATE TABLE " + TABLE + " (news_id TEXT PRIMARY KEY, read_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops the table, so the read history starts empty after a version change.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public synchronized void saveReadNewsId(String id) {
        if (id == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("news_id", id);
        values.put("read_time", System.currentTimeMillis());
        // Marking an id again replaces its row and refreshes read_time, rather than failing on the
        // duplicate key.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized boolean newsIsRead(String id) {
        // A null id is never stored, so it is reported as unread without a query.
        if (id == null) {
            return false;
        }
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT 1 FROM " + TABLE + " WHERE news_id = ?", new String[] {id});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }
}
