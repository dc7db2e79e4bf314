/*
 * Saves unfinished car listings as JSON in a private SQLite file. save copies the car, sets the
 * copy's status to -1 and stores it under its id with the current time. getAll parses every draft
 * back, latest first, and deleteCarById removes one draft. All methods are static and share one
 * lazily made helper, which is rebuilt for a new application context.
 */
package com.android.cheyooh.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.cheyooh.Models.SellCarsModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The cars the user began to publish and kept unfinished on this device, each stored whole (as
 * JSON) under its local id; the latest saved comes first.
 */
public class UncommittedCarTable {
    private static final String TABLE = "uncommitted_car";

    private static Helper sHelper;

    private UncommittedCarTable() {
    }

    /** Stores the car as uncommitted, replacing an earlier draft of the same id. */
    public static void save(Context context, SellCarsModel car) {
        SellCarsModel draft = car.clone();
        // The status -1 is set on the clone, not on the car passed in.
        draft.setStatus(-1);
        ContentValues v = new ContentValues();
        v.put("id", draft.getId());
        v.put("data", new Gson().toJson(draft));
        v.put("time", System.currentTimeMillis());
        // With id as the primary key, saving the same draft again replaces its row and refreshes
        // its time.
        helper(context).getWritableDatabase().insertWithOnConflict(TABLE, null, v,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static List<SellCarsModel> getAll(Context context) {
        List<SellCarsModel> list = new ArrayList<SellCarsModel>();
        Gson gson = new Gson();
        Cursor c = helper(context).getReadableDatabase().query(TABLE, new String[] {"data"}, null,
                null, null, null, "time DESC, rowid DESC");
        try {
            while (c.moveToNext()) {
                // Each row holds the JSON written by save, parsed back into a full SellCarsModel.
                list.add(gson.fromJson(c.getString(0), SellCarsModel.class));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public static void deleteCarById(Context context, String id) {
        // A null id matches no row, so no delete is run.
        if (id == null) {
            return;
        }
        helper(context).getWritableDatabase().delete(TABLE, "id = ?", new String[] {id});
    }

    /**
     * Synchronized so that concurrent first calls end up sharing one helper instead of each making
     * their own.
     */
    private static synchronized Helper helper(Context context) {
        Context app = context.getApplicationContext();
        if (sHelper == null || sHelper.mContext != app) {
            if (sHelper != null) {
                sHelper.close();
            }
            sHelper = new Helper(app);
        }
        return sHelper;
    }

    private static class Helper extends SQLiteOpenHelper {
        private final Context mContext;

        Helper(Context context) {
            super(context, "uncommitted_car.db", null, 1);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (id TEXT PRIMARY KEY, data TEXT, time INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
