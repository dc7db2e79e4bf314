package com.android.cheyooh.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The used-car search keywords typed on this device, each kept once; the latest comes first.
 */
public class SearchHistoryTB {
    private static final String TABLE = "search_history";

    private final UsedCarDatabase mDb;

    private SearchHistoryTB(UsedCarDatabase db) {
        mDb = db;
    }

    public static SearchHistoryTB instance(Context context) {
        return new SearchHistoryTB(UsedCarDatabase.instance(context));
    }

    /** Keeps the keyword, moving it to the front if it was typed before. */
    public void insert(String keyword) {
        ContentValues v = new ContentValues();
        v.put("keyword", keyword);
        v.put("time", System.currentTimeMillis());
        // A repeated keyword has its row replaced with a fresh time, so it comes first in
        // getSearchHistory.
        mDb.getWritableDatabase().insertWithOnConflict(TABLE, null, v,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * The whole history; nothing here limits its length.
     */
    public List<String> getSearchHistory() {
        List<String> list = new ArrayList<String>();
        Cursor c = mDb.getReadableDatabase().query(TABLE, new String[] {"keyword"}, null, null, null,
                null, "time DESC, rowid DESC");
        try {
            while (c.moveToNext()) {
                list.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return list;
    }
}
