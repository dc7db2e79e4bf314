/*
 * Keeps the used cars the user has collected, in a table of the shared used-car database. Each row
 * holds the fields a list row needs plus the time of collection. Every call to instance wraps the
 * shared helper in a new object that holds no other state, so instances can be made freely.
 * findAll rebuilds list models from the rows, latest collection first.
 */
package com.android.cheyooh.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.cheyooh.Models.UsedCarListItemModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The used cars the user has collected on this device, each kept as its list row; the latest
 * collected comes first.
 */
public class CollectUsedCarTable {
    private static final String TABLE = "collect_usedcar";

    private final UsedCarDatabase mDb;

    private CollectUsedCarTable(UsedCarDatabase db) {
        mDb = db;
    }

    public static CollectUsedCarTable instance(Context context) {
        return new CollectUsedCarTable(UsedCarDatabase.instance(context));
    }

    public boolean exist(String carId) {
        if (carId == null) {
            return false;
        }
        // Only existence matters, so one column is fetched and moveToFirst reports whether any row
        // matched.
        Cursor c = mDb.getReadableDatabase().query(TABLE, new String[] {"car_id"}, "car_id = ?",
                new String[] {carId}, null, null, null);
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /** Stores the car, or refreshes its row and time if it is already collected. */
    public void insert(UsedCarListItemModel car) {
        ContentValues v = new ContentValues();
        v.put("car_id", car.getId());
        v.put("name", car.getName());
        v.put("mile", car.getMile());
        v.put("reg_date", car.getRegistrationDate());
        v.put("price", car.getPrice());
        v.put("completion", car.getCompletion());
        v.put("icon_url", car.getIconUrl());
        // The time is reset on every insert, so collecting a car again moves it to the top of
        // findAll.
        v.put("time", System.currentTimeMillis());
        mDb.getWritableDatabase().insertWithOnConflict(TABLE, null, v,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete(String carId) {
        mDb.getWritableDatabase().delete(TABLE, "car_id = ?", new String[] {carId});
    }

    public void clear() {
        mDb.getWritableDatabase().delete(TABLE, null, null);
    }

    public List<UsedCarListItemModel> findAll() {
        List<UsedCarListItemModel> list = new ArrayList<UsedCarListItemModel>();
        Cursor c = mDb.getReadableDatabase().query(TABLE, new String[] {"car_id", "name", "mile",
                "reg_date", "price", "completion", "icon_url"}, null, null, null, null,
                "time DESC, rowid DESC");
        try {
            while (c.moveToNext()) {
                // The constructor arguments follow the query's column order: id, name, mile,
                // registration date, price, completion and icon URL.
                list.add(new UsedCarListItemModel(c.getString(0), c.getString(1), c.getString(2),
                        c.getString(3), c.getString(4), c.getString(5), c.getString(6)));
            }
        } finally {
            c.close();
        }
        return list;
    }
}
