/*
 * Keeps favourite pages per user in a SQLite file of their own. Each row holds a page address,
 * title, date, picture and owning user id, and every check and delete matches on both address and
 * user. A single helper is cached per application context; it is closed and replaced when a
 * different application context arrives. Every data method is synchronized on the helper.
 */
package com.android.cheyooh.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.cheyooh.Models.NewsFavoriteModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The pages each user keeps among the favourites on this device, by address.
 */
public class NewsFavoriteDatabase extends SQLiteOpenHelper {
    private static final String DB_NAME = "news_favorite.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "news_favorite";

    private static NewsFavoriteDatabase sInstance;
    private final Context mContext;

    private NewsFavoriteDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    /** The database of the application the context belongs to. */
    public static synchronized NewsFavoriteDatabase instance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            if (sInstance != null) {
                // The replaced helper is closed so that its open database connection is released.
                sInstance.close();
            }
            sInstance = new NewsFavoriteDatabase(app);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // url is not declared unique, so adding the same page twice stores two rows. delete then
        // removes both, and isFavorite needs only one.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT NOT NULL,"
                + " title TEXT, date TEXT, pic TEXT, uid TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops the table, so every stored favourite is lost whenever DB_VERSION rises.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** The user's favourites, the latest first; none without a user. */
    public synchronized ArrayList<NewsFavoriteModel> find(String uid) {
        ArrayList<NewsFavoriteModel> list = new ArrayList<NewsFavoriteModel>();
        // With no user there is nothing to match, so an empty list is returned without querying.
        if (uid == null) {
            return list;
        }
        Cursor c = getReadableDatabase().rawQuery("SELECT _id, url, title, date, pic, uid FROM " + TABLE
                + " WHERE uid = ? ORDER BY _id DESC", new String[] {uid});
        try {
            while (c.moveToNext()) {
                // The constructor arguments follow the select order: _id, url, title, date, pic
                // and uid.
                list.add(new NewsFavoriteModel(c.getString(0), c.getString(1), c.getString(2),
                        c.getString(3), c.getString(4), c.getString(5)));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public synchronized boolean isFavorite(String url, String uid) {
        if (url == null || uid == null) {
            return false;
        }
        Cursor c = getReadableDatabase().rawQuery("SELECT 1 FROM " + TABLE + " WHERE url = ? AND uid = ?",
                new String[] {url, uid});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /** Stores the page for its user, dated now where it has no date. */
    public synchronized boolean add(NewsFavoriteModel model) {
        // Both columns are NOT NULL, so a missing address or user is refused up front with false
        // instead of failing the insert.
        if (model.getUrl() == null || model.getUid() == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("url", model.getUrl());
        values.put("title", model.getTitle());
        // A missing date becomes the current local time, written as yyyy-MM-dd HH:mm on a 24-hour
        // clock.
        values.put("date", model.getDate() != null ? model.getDate()
                : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
        values.put("pic", model.getPic());
        values.put("uid", model.getUid());
        return getWritableDatabase().insert(TABLE, null, values) != -1;
    }

    public synchronized boolean delete(String url, String uid) {
        if (url == null || uid == null) {
            return false;
        }
        // Returns true only if at least one row matched, so deleting a page that is not a
        // favourite gives false.
        return getWritableDatabase().delete(TABLE, "url = ? AND uid = ?", new String[] {url, uid}) > 0;
    }
}
