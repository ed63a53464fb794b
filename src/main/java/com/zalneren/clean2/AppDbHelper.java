/*
 * Keeps one row per app in a SQLite table named app, holding the package name, install time,
 * last-used time and size. Each public method gets the helper's database, runs its statement and
 * then closes it, so the methods can be called in any order and each one opens the connection
 * again. createOrUpdateApp looks the app up by package name and then calls createApp or updateApp,
 * which close the database themselves. Rows are read back into AppInfo objects.
 */
package com.zalneren.clean2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class AppDbHelper extends SQLiteOpenHelper {

    public static final String TABLE_APP = "app";

    private static final String KEY_ID = "id";
    public static final String KEY_APP_PNAME = "pname";
    public static final String KEY_APP_INSTALLED_AT = "installed_at";
    public static final String KEY_APP_USED_AT = "used_at";
    public static final String KEY_APP_SIZE = "size";

    /**
     * The id column is INTEGER PRIMARY KEY, which SQLite treats as the rowid, so an insert that
     * leaves id out gets a fresh id assigned.
     */
    private static final String CREATE_TABLE_APP = "CREATE TABLE " + TABLE_APP
            + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_APP_PNAME + " TEXT,"
            + KEY_APP_INSTALLED_AT + " INTEGER," + KEY_APP_USED_AT + " INTEGER,"
            + KEY_APP_SIZE + " INTEGER" + ")";

    private static final String DATABASE_NAME = "ccd_pro.db";
    /**
     * SQLiteOpenHelper calls onCreate on a new database and onUpgrade when the stored version is
     * lower than this number, so a schema change needs this value raised.
     */
    private static final int DATABASE_VERSION = 1;

    public AppDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // creating table
        db.execSQL(CREATE_TABLE_APP);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // on upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_APP);

    }


    /**
     * The id is not put into values, so SQLite picks the row id. insert returns that id, or -1 if
     * the insert fails.
     */
    public long createApp(AppInfo app) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_APP_PNAME, app.getPname());
        values.put(KEY_APP_INSTALLED_AT, app.getInstalled_at());
        values.put(KEY_APP_USED_AT, app.getUsed_at());
        values.put(KEY_APP_SIZE, app.getSize());

        long app_id = db.insert(TABLE_APP, null, values);
        closeDB();

        return app_id;
    }


    /**
     * Returns null when no row has that id. The object is built with the four-argument
     * constructor, so its id stays 0 instead of app_id.
     */
    public AppInfo getApp(long app_id) {
        AppInfo a = null;
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_APP + " WHERE "
                + KEY_ID + " = " + app_id;

        Cursor c = db.rawQuery(selectQuery, null);

        // Both branches close the cursor and the database, so an id with no row leaves nothing
        // open.
        if (c != null && c.moveToFirst()) {
            String pName = c.getString(c.getColumnIndex(KEY_APP_PNAME));
            long installed_at = c.getLong(c.getColumnIndex(KEY_APP_INSTALLED_AT));
            long used_at = c.getLong(c.getColumnIndex(KEY_APP_USED_AT));
            long size = c.getLong(c.getColumnIndex(KEY_APP_SIZE));

            a = new AppInfo(pName, installed_at, used_at, size);
            c.close();
            closeDB();
        } else {
            c.close();
            closeDB();
        }


        return a;
    }


    /**
     * Finds the row by app.getId() and overwrites all four columns. It returns the number of rows
     * changed, which is 0 when no row has that id.
     */
    public int updateApp(AppInfo app) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_APP_PNAME, app.getPname());
        values.put(KEY_APP_INSTALLED_AT, app.getInstalled_at());
        values.put(KEY_APP_USED_AT, app.getUsed_at());
        values.put(KEY_APP_SIZE, app.getSize());

        // updating row
        int update = db.update(TABLE_APP, values, KEY_ID + " = ?",
                new String[]{String.valueOf(app.getId())});
        closeDB();

        return update;
    }


    /**
     * Rows are matched only by id, and the package name is ignored, so the AppInfo must carry the
     * id read from the table.
     */
    public void deleteApp(AppInfo app) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(TABLE_APP, KEY_ID + " = ?",
                new String[]{String.valueOf(app.getId())});
        closeDB();
    }


    /**
     * Reads every row, id included, in the order the query returns them. An empty table gives an
     * empty list.
     */
    public List<AppInfo> getAllApps() {
        List<AppInfo> apps = new ArrayList<AppInfo>();
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_APP;

        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c != null && c.moveToFirst()) {

            do {
                long app_id = c.getLong((c.getColumnIndex(KEY_ID)));
                String pName = c.getString(c.getColumnIndex(KEY_APP_PNAME));
                long installed_at = c.getLong(c.getColumnIndex(KEY_APP_INSTALLED_AT));
                long used_at = c.getLong(c.getColumnIndex(KEY_APP_USED_AT));
                long size = c.getLong(c.getColumnIndex(KEY_APP_SIZE));

                AppInfo a = new AppInfo(app_id, pName, installed_at, used_at, size);
                apps.add(a);
            } while (c.moveToNext());
        }
        c.close();
        closeDB();

        return apps;

    }


    /**
     * The package name is passed as a bound parameter. When no row matches, the id is reset to 0
     * and a new row is inserted. When a row matches, the stored id, size and install time are
     * copied onto app before updateApp, so the caller's used_at is the value that changes. For
     * example, a stored size of 5000 stays 5000 even if app has size 0.
     */
    public void createOrUpdateApp(AppInfo app) {
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_APP + " WHERE "
                + KEY_APP_PNAME + " = ?";

        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(app.getPname())});

        if (c.getCount() <= 0) {
            c.close();
            app.setId(0);
            createApp(app);
        } else {
            c.moveToFirst();
            app.setId(c.getLong(c.getColumnIndex(KEY_ID)));
            app.setSize(c.getLong(c.getColumnIndex(KEY_APP_SIZE)));
            app.setInstalled_at(c.getLong(c.getColumnIndex(KEY_APP_INSTALLED_AT)));
            c.close();
            updateApp(app);
        }
    }

    /**
     * Once the database is closed, the next getReadableDatabase or getWritableDatabase call opens
     * the file again.
     */
    public void closeDB() {
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen()) {
            db.close();
        }

    }

}
