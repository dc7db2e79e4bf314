/*
 * Stores the user's cars in one SQLite table, with car_id as the key used by callers and an
 * autoincrement id that fixes the listing order. Reads go through query, which maps the COLUMNS
 * order onto UserCarInfo, and writes go through toValues. find, update and delete all match a car
 * by carId when it has one and by plate (lpn) otherwise. save gives a car a carId before it is
 * written. instance keeps one helper per application context.
 */
package com.android.cheyooh.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.android.cheyooh.Models.UserCarInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The user's cars on this device, one row per car, keyed by carId (a car saved without one gets a
 * new id here).
 */
public class UserCarDatabase extends SQLiteOpenHelper {
    private static final String DB_NAME = "user_car.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "car";
    /**
     * The positions here are the cursor indexes that query reads, from 0 for car_id to 11 for
     * type, so adding or reordering a column means changing both.
     */
    private static final String[] COLUMNS = {"car_id", "lpn", "vao", "vin", "vfn", "rn", "owner",
            "illegal_count", "points", "fine", "local", "type"};

    private static UserCarDatabase sInstance;

    private final Context mContext;

    private UserCarDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    /** The database of the given context's application (made anew if the application changed). */
    public static synchronized UserCarDatabase instance(Context context) {
        // Identity comparison works because the field only holds an application context. The
        // previous helper is closed so its connection is released.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            if (sInstance != null) {
                sInstance.close();
            }
            sInstance = new UserCarDatabase(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // car_id is UNIQUE, so one carId has one row. lpn has no constraint, so several rows may
        // share a plate.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "car_id TEXT UNIQUE, lpn TEXT, vao TEXT, vin TEXT, vfn TEXT, rn TEXT, owner TEXT, "
                + "illegal_count TEXT, points TEXT, fine TEXT, local TEXT, type INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** All stored cars in the order they were added. */
    public ArrayList<UserCarInfo> findAllCar() {
        return query(null, null);
    }

    /** The stored copy of a car, by carId, or by plate for a car without one; null if none. */
    public UserCarInfo find(UserCarInfo car) {
        List<UserCarInfo> list = TextUtils.isEmpty(car.getCarId())
                ? query("lpn = ?", new String[] {car.getLpn()})
                : query("car_id = ?", new String[] {car.getCarId()});
        // By carId there is at most one row. By plate the earliest added row wins, since query
        // orders by id.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The lookup comes first so that a car without a carId but with a stored plate takes over that
     * row's carId instead of getting a fresh UUID. Example: plate A is stored as carId X and is
     * saved again without a carId; it gets X, and update then matches on car_id = X.
     */
    public void save(UserCarInfo car) {
        UserCarInfo stored = find(car);
        if (TextUtils.isEmpty(car.getCarId())) {
            car.setCarId(stored != null ? stored.getCarId() : UUID.randomUUID().toString());
        }
        if (stored == null) {
            getWritableDatabase().insert(TABLE, null, toValues(car));
        } else {
            update(car);
        }
    }

    public void update(UserCarInfo car) {
        if (TextUtils.isEmpty(car.getCarId())) {
            // The plate is matched only when the car has no carId, and then every row with that
            // plate is updated.
            getWritableDatabase().update(TABLE, toValues(car), "lpn = ?", new String[] {car.getLpn()});
        } else {
            getWritableDatabase().update(TABLE, toValues(car), "car_id = ?",
                    new String[] {car.getCarId()});
        }
    }

    public void delete(UserCarInfo car) {
        if (TextUtils.isEmpty(car.getCarId())) {
            getWritableDatabase().delete(TABLE, "lpn = ?", new String[] {car.getLpn()});
        } else {
            getWritableDatabase().delete(TABLE, "car_id = ?", new String[] {car.getCarId()});
        }
    }

    public void deleteByType(int type) {
        // The type is passed as its decimal string, and the column's INTEGER affinity lets it
        // match the stored numbers.
        getWritableDatabase().delete(TABLE, "type = ?", new String[] {String.valueOf(type)});
    }

    /** Stores the server's cars as uploaded server records, over any stored copy of the same car. */
    public void insertServerCars(List<UserCarInfo> cars) {
        SQLiteDatabase db = getWritableDatabase();
        // save calls getWritableDatabase, which returns this same open database, so every insert
        // and update joins this transaction. An exception part way skips setTransactionSuccessful,
        // and none of the batch is kept.
        db.beginTransaction();
        try {
            for (UserCarInfo car : cars) {
                // These are set before save, so the stored row carries local "1" and TYPE_SERVER.
                // The caller's objects are changed as well.
                car.setLocal("1");
                car.setType(UserCarInfo.TYPE_SERVER);
                save(car);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private ContentValues toValues(UserCarInfo car) {
        ContentValues values = new ContentValues();
        values.put("car_id", car.getCarId());
        values.put("lpn", car.getLpn());
        values.put("vao", car.getVao());
        values.put("vin", car.getVin());
        values.put("vfn", car.getVfn());
        values.put("rn", car.getRn());
        values.put("owner", car.getOwner());
        values.put("illegal_count", car.getIllegalCount());
        values.put("points", car.getPoints());
        values.put("fine", car.getFine());
        values.put("local", car.getLocal());
        values.put("type", car.getType());
        return values;
    }

    private ArrayList<UserCarInfo> query(String where, String[] args) {
        ArrayList<UserCarInfo> list = new ArrayList<UserCarInfo>();
        // Rows are ordered by the autoincrement id, so they come back in the order they were
        // inserted.
        Cursor c = getReadableDatabase().query(TABLE, COLUMNS, where, args, null, null, "id");
        try {
            while (c.moveToNext()) {
                UserCarInfo car = new UserCarInfo();
                car.setCarId(c.getString(0));
                car.setLpn(c.getString(1));
                car.setVao(c.getString(2));
                car.setVin(c.getString(3));
                car.setVfn(c.getString(4));
                car.setRn(c.getString(5));
                car.setOwner(c.getString(6));
                car.setIllegalCount(c.getString(7));
                car.setPoints(c.getString(8));
                car.setFine(c.getString(9));
                car.setLocal(c.getString(10));
                car.setType(c.getInt(11));
                list.add(car);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
