/*
 * A single SQLiteOpenHelper for the application context is handed out by instance(). Each read and
 * write goes through its synchronized methods, so calls from several threads take turns. save
 * fills in the missing extras before inserting, and the UNIQUE msg_id column makes a repeated id a
 * no-op. findAll rebuilds PushModel and PushExtrasModel objects from the rows, and updateState
 * changes only the read flag, matched by msg_id.
 */
package com.android.cheyooh.push;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * The push messages received on this device, one row per message id, with their read state.
 */
public class PushDatabase extends SQLiteOpenHelper {
    private static final String DB_NAME = "push.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "push_msg";

    /**
     * Shared helper, replaced by instance() when it is asked with a different application context.
     */
    private static PushDatabase sInstance;
    private final Context mContext;

    private PushDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    /** The database of the application the context belongs to. */
    public static synchronized PushDatabase instance(Context context) {
        Context app = context.getApplicationContext();
        // Comparing against the application context, not the caller's, lets every activity and
        // service share one helper. The old helper is closed before a new one takes its place.
        if (sInstance == null || sInstance.mContext != app) {
            if (sInstance != null) {
                sInstance.close();
            }
            sInstance = new PushDatabase(app);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id TEXT UNIQUE,"
                + " title TEXT, message TEXT, content_type INTEGER, msg_time TEXT, url TEXT,"
                + " read INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops the table with every stored message and rebuilds it empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Stores a message. One without extras, id or day gets them here (a new id, the day it arrives),
     * written back into the model. A message whose id is stored already is kept as it was.
     */
    public synchronized void save(PushModel model) {
        PushExtrasModel extras = model.getExtras();
        if (extras == null) {
            extras = new PushExtrasModel();
            model.setExtras(extras);
        }
        if (TextUtils.isEmpty(extras.getMsg_id())) {
            extras.setMsg_id(UUID.randomUUID().toString());
        }
        if (TextUtils.isEmpty(extras.getMsg_time())) {
            // The yyyy-MM-dd form sorts as text in date order, which the ORDER BY in findAll
            // relies on.
            extras.setMsg_time(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()));
        }
        ContentValues values = new ContentValues();
        values.put("msg_id", extras.getMsg_id());
        values.put("title", model.getTitle());
        values.put("message", model.getMessage());
        values.put("content_type", model.getContentType());
        values.put("msg_time", extras.getMsg_time());
        values.put("url", extras.getUrl());
        // Stored as 1 or 0; findAll reads any nonzero value as read.
        values.put("read", model.isRead() ? 1 : 0);
        // On a clash with an existing msg_id the insert is skipped, so the stored row keeps its
        // own read flag and fields.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** All messages, the latest day first, so that messages of one day come together. */
    public synchronized ArrayList<PushModel> findAll() {
        ArrayList<PushModel> list = new ArrayList<PushModel>();
        // The indexes 0 to 6 read below follow this SELECT's column order. Within one day, _id
        // DESC puts the row inserted last first.
        Cursor c = getReadableDatabase().rawQuery("SELECT msg_id, title, message, content_type, msg_time,"
                + " url, read FROM " + TABLE + " ORDER BY msg_time DESC, _id DESC", null);
        try {
            while (c.moveToNext()) {
                PushExtrasModel extras = new PushExtrasModel();
                extras.setMsg_id(c.getString(0));
                extras.setMsg_time(c.getString(4));
                extras.setUrl(c.getString(5));
                PushModel model = new PushModel();
                model.setTitle(c.getString(1));
                model.setMessage(c.getString(2));
                model.setContentType(c.getInt(3));
                model.setExtras(extras);
                model.setRead(c.getInt(6) != 0);
                list.add(model);
            }
        } finally {
            // Closed in finally, so the cursor is released even if a read throws.
            c.close();
        }
        return list;
    }

    public synchronized void updateState(String msgId, boolean read) {
        // A null id returns without running a query.
        if (msgId == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("read", read ? 1 : 0);
        // Matches at most one row, because msg_id is UNIQUE; an unknown id changes nothing.
        getWritableDatabase().update(TABLE, values, "msg_id = ?", new String[] {msgId});
    }
}
