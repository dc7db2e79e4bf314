/*
 * Keeps one SQLiteOpenHelper for the used-car tables per application context. On first open,
 * onCreate builds three tables: saved cars keyed by car_id, filter rules with an autoincrement id,
 * and search keywords keyed by the keyword itself, so each keyword is stored once.
 */
package com.android.cheyooh.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The used-car part's database on this device, read and written through CollectUsedCarTable,
 * FilterRuleTable and SearchHistoryTB.
 */
class UsedCarDatabase extends SQLiteOpenHelper {
    private static final String DB_NAME = "usedcar.db";
    private static final int DB_VERSION = 1;

    private static UsedCarDatabase sInstance;

    private final Context mContext;

    private UsedCarDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    /** The database of the given context's application (made anew if the application changed). */
    static synchronized UsedCarDatabase instance(Context context) {
        // The field only ever holds an application context, so comparing by identity finds a
        // change of application. The old helper is closed before it is replaced, which releases
        // its open database.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            if (sInstance != null) {
                sInstance.close();
            }
            sInstance = new UsedCarDatabase(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE collect_usedcar (car_id TEXT PRIMARY KEY, name TEXT, mile TEXT, "
                + "reg_date TEXT, price TEXT, completion TEXT, icon_url TEXT, time INTEGER)");
        db.execSQL("CREATE TABLE filter_rule (id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, "
                + "title TEXT, value TEXT)");
        db.execSQL("CREATE TABLE search_history (keyword TEXT PRIMARY KEY, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
