/*
 * Reads car brands and filter options from a prebuilt SQLite database that ships in the app's
 * assets and is copied into the app's files directory on first use. getFirstLevel and
 * loadFilterData check the copy first and recopy it when it is missing or its size differs from
 * FILE_LEN. getLevel opens the file directly, so it must run after one of them. Each query opens
 * the database read-only, builds a list of model objects from the cursor and closes everything
 * before returning.
 */
package com.android.cheyooh.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.cheyooh.Models.CarBrandInfoData;
import com.android.cheyooh.Models.FilterData;
import com.android.cheyooh.beijing.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PreDataDAO {
	private static final String TAG = "CarBrandDAO";
	private static final String DB_NAME = "predata.db";
    private static final String TABLE_NAME = "brandtable";
    private static final String FILTER_TABLE = "filtertable";
    /**
     * Base URL for brand logos; getFirstLevel appends the brand id and ".jpg".
     */
    public static final String CAR_BRAND_IMAGE_URL =
            "http://files.carapp.example/Upload/UsedCar/catchImage/";
	/**
	 * Exact byte size the copied database must have. Any other size, such as a partial copy, makes
	 * fileExist report false and triggers a fresh copy.
	 */
	private long FILE_LEN = 962560;
	
	private static PreDataDAO sInstance;
	
	private PreDataDAO() {
		
	}

	/**
	 * Lazily creates the single instance on the first call; the DAO holds no per-call state.
	 */
	public static PreDataDAO getInstance() {
		if (sInstance == null) {
			sInstance = new PreDataDAO();
		}
		return sInstance;
	}

    /**
     * Builds a flat list for a grouped, letter-indexed brand list: one header (type 0) per first
     * letter, followed by its brands (type 2). Each entry's belongTo holds the list index of its
     * group's header.
     */
    public ArrayList<CarBrandInfoData> getFirstLevel(Context context, int type) {
		if (!this.fileExist(context)) {
			this.copyDb(context);
		}
        ArrayList<CarBrandInfoData> ret = new ArrayList<CarBrandInfoData>();
		// Type 1 prepends a header and a custom-car entry with brand id "-2" whose belongTo is 0,
		// so the first letter header then sits at index 2.
		if (type == 1) {
            CarBrandInfoData data = new CarBrandInfoData();
            data.setName(context.getString(R.string.custom_car_type));
            data.setType(0);
            ret.add(data);

            data = new CarBrandInfoData();
            data.setBrandId("-2");
            data.setName(context.getString(R.string.custom_car_type));
            data.setType(2);
            data.setBelongTo(0);
            ret.add(data);
		}

		File destFile = this.getDbFile(context);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(destFile.getAbsolutePath(),
				null, SQLiteDatabase.OPEN_READONLY);
		
		// The first query collects the distinct letters in the same order in which the second
		// query returns brand rows, which lets one cursor be walked group by group.
		String sql = "select distinct letter from " + TABLE_NAME +
                " where level='1' order by letter";
		Cursor cursor = db.rawQuery(sql, null);
		ArrayList<String> al = new ArrayList<String>();
		while (cursor.moveToNext()) {
			String str = cursor.getString(0);
            al.add(str);
		}
        cursor.close();
		
		sql = "select * from " + TABLE_NAME + " where level='1' order by letter";
		cursor = db.rawQuery(sql, null);
		
		// 每个首字母一个分组头，其后是该字母下的品牌
		for (int i = 0; i < al.size(); i++) {
            // The header's own index, taken before it is added. For example, with type 1 the first
            // letter gets 2 and, if it has three brands, the next letter gets 6.
            int belongTo = ret.size();
			String alpha = al.get(i);

            CarBrandInfoData data = new CarBrandInfoData();
            data.setName(alpha);
            data.setType(0);
            data.setBelongTo(belongTo);
            ret.add(data);

			// The cursor is shared by all groups. On the first row with another letter it steps
			// back one row, so the next group's inner loop reads that row again.
			while(cursor.moveToNext()) {
				// Columns are read by position: 1 is the id, 2 the name and 3 the letter.
				String id = cursor.getString(1);
				String name = cursor.getString(2);
				String letter = cursor.getString(3);
				if (!letter.equals(alpha)) {
                    cursor.moveToPrevious();
					break;
				}
                CarBrandInfoData item = new CarBrandInfoData();
                item.setName(name);
                item.setBrandId(id);
                item.setType(2);
                item.setBelongTo(belongTo);
                String temp = CAR_BRAND_IMAGE_URL + id + ".jpg";
                item.setPicUrl(temp);
                ret.add(item);
			}
		}
		cursor.close();
		db.close();
		
		return ret;
	}

    /**
     * Returns each brand row whose pid equals parentId as a type-2 item with belongTo 0. The
     * database file must already have been copied.
     */
    public ArrayList<CarBrandInfoData> getLevel(Context context, int type,
            String parentId) {
        ArrayList<CarBrandInfoData> ret = new ArrayList<CarBrandInfoData>();

        File destFile = this.getDbFile(context);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(destFile.getAbsolutePath(),
                null, SQLiteDatabase.OPEN_READONLY);

        String sql = "select * from " + TABLE_NAME + " where pid = ?";
        Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(parentId) });
        while (cursor.moveToNext()) {
            String id = cursor.getString(1);
            String name = cursor.getString(2);
            CarBrandInfoData item = new CarBrandInfoData();
            item.setName(name);
            item.setBrandId(id);
            item.setType(2);
            item.setBelongTo(0);
            ret.add(item);
        }
        cursor.close();
        db.close();

        return ret;
    }
	
	/**
	 * Returns the title and value of every filter row of the given type, tagging each FilterData
	 * with that type. A type with no rows gives an empty list.
	 */
	public List<FilterData> loadFilterData(Context context, String type) {
		if (!this.fileExist(context)) {
			LogUtil.d(TAG, "copying file");
			this.copyDb(context);
		}

		List<FilterData> ret = new ArrayList<FilterData>();
		
		File destFile = this.getDbFile(context);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(destFile.getAbsolutePath(),
				null, SQLiteDatabase.OPEN_READONLY);
		
		String sql = "select * from " + FILTER_TABLE + " where type = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(type) });
		while (cursor.moveToNext()) {
            String title = cursor.getString(1);
            String value = cursor.getString(2);
            FilterData data = new FilterData();
            data.setTitle(title);
            data.setValue(value);
            data.setType(type);
            ret.add(data);
		}
		cursor.close();
		db.close();
		
		return ret;
	}
	
	private File getDbFile(Context context) {
		File fileDir = context.getFilesDir();
		File file = new File(fileDir, DB_NAME);
		return file;
	}
	
	/**
	 * The copy counts as valid only if it exists and its length equals FILE_LEN exactly.
	 */
	private boolean fileExist(Context context) {
		File file = getDbFile(context);
		if (!file.exists()) {
			return false;
		}
		if (file.length() != FILE_LEN) {
			return false;
		}
		return true;
	}

	/**
	 * Streams the asset database into the files directory in 100 KB chunks, overwriting any
	 * earlier copy. Any failure, including while closing, is rethrown as a RuntimeException.
	 */
	private void copyDb(Context context) {
		AssetManager am = context.getAssets();
		InputStream is = null;

        File fileDir = context.getFilesDir();
        File file = new File(fileDir, DB_NAME);
        FileOutputStream fos = null;
        try {
            is = am.open(DB_NAME);
            fos = new FileOutputStream(file);
            byte buffer[] = new byte[1024 * 100];
            int byteread = 0;
            while ((byteread = is.read(buffer)) != -1) {
                fos.write(buffer, 0, byteread);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            try {
                fos.close();
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
	}

	
}
