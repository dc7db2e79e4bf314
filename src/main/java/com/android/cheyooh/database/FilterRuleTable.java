/*
 * Persists the used-car filter choices in a table of the shared used-car database. saveFilters
 * wipes the table and writes the given rules inside one transaction. loadFilters reads them back,
 * sorted by id, as new FilterData objects.
 */
package com.android.cheyooh.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.cheyooh.Models.FilterData;

import java.util.ArrayList;
import java.util.List;

/**
 * The used-car filter rules last saved on this device, one per type, in the order saved.
 */
public class FilterRuleTable {
    private static final String TABLE = "filter_rule";

    private final UsedCarDatabase mDb;

    private FilterRuleTable(UsedCarDatabase db) {
        mDb = db;
    }

    public static FilterRuleTable instance(Context context) {
        return new FilterRuleTable(UsedCarDatabase.instance(context));
    }

    /** Replaces the saved rules with these. */
    public void saveFilters(List<FilterData> filters) {
        SQLiteDatabase db = mDb.getWritableDatabase();
        db.beginTransaction();
        // The delete and the inserts share one transaction. A failure midway therefore rolls back
        // to the earlier rules rather than leaving a partial set.
        try {
            db.delete(TABLE, null, null);
            // An empty list just leaves the table empty, and loadFilters then returns an empty
            // list.
            for (FilterData f : filters) {
                ContentValues v = new ContentValues();
                v.put("type", f.getType());
                v.put("title", f.getTitle());
                v.put("value", f.getValue());
                db.insert(TABLE, null, v);
            }
            // Without this mark, endTransaction rolls back both the delete and the inserts.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public List<FilterData> loadFilters() {
        List<FilterData> list = new ArrayList<FilterData>();
        Cursor c = mDb.getReadableDatabase().query(TABLE, new String[] {"type", "title", "value"},
                null, null, null, null, "id");
        try {
            while (c.moveToNext()) {
                FilterData f = new FilterData();
                f.setType(c.getString(0));
                f.setTitle(c.getString(1));
                f.setValue(c.getString(2));
                list.add(f);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
