/*
 * Defines the SQLite schema behind the provider: an activities table and a mutes table whose
 * column names come from StarlikeContract. The provider creates one helper and asks it for
 * connections. The first open runs onCreate, and a stored version below DATABASE_VERSION runs
 * onUpgrade, which rebuilds both tables. Each writable open turns on foreign key enforcement. The
 * static deleteDatabase removes the file itself, so an open helper has to be closed before it is
 * called.
 */
package com.garrobex.mobile.starlike.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

public class StarlikeDatabase extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "starlike.db";

    // Must be incremented whenever SQL changes
    private static final int DATABASE_VERSION = 5;

    /**
     * Table names used both by the CREATE and DROP statements here and by the provider when it
     * builds selections.
     */
    interface Tables {
        String ACTIVITIES = "activities";
        String MUTES = "mutes";
    }

    public StarlikeDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE ... ON CONFLICT REPLACE clause means inserting an activity whose activity_id
        // already exists deletes the old row and inserts the new one instead of failing. Unless
        // the values supply an _id, the replacement gets a new, higher one.
        String sql = "CREATE TABLE " + Tables.ACTIVITIES + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + StarlikeContract.ActivityColumns.ACTIVITY_ID + " TEXT,"
                + StarlikeContract.ActivityColumns.CAN_LIKE + " INTEGER,"
                + StarlikeContract.ActivityColumns.CREATED + " INTEGER,"
                + StarlikeContract.ActivityColumns.DESCRIPTION + " TEXT,"
                + StarlikeContract.ActivityColumns.DESCRIPTION_HTML
                + " TEXT,"
                + StarlikeContract.ActivityColumns.ID_FROM_SERVICE + " TEXT,"
                + StarlikeContract.ActivityColumns.LIKED + " INTEGER,"
                + StarlikeContract.ActivityColumns.SERVICE_NAME + " TEXT,"
                + StarlikeContract.ActivityColumns.SHARE_URL + " TEXT,"
                + StarlikeContract.ActivityColumns.TIMESTAMP + " INTEGER,"
                + StarlikeContract.ActivityColumns.TITLE + " TEXT,"
                + StarlikeContract.ActivityColumns.URL + " TEXT,"
                + StarlikeContract.ActivityColumns.FIRST_LIKER_ICON_URL + " TEXT,"
                + StarlikeContract.ActivityColumns.FIRST_LIKER_DISPLAY_NAME + " TEXT,"
                + StarlikeContract.ActivityColumns.FIRST_LIKER_SCREEN_NAME + " TEXT,"
                + StarlikeContract.ActivityColumns.FIRST_LIKER_ID + " TEXT,"
                + StarlikeContract.ActivityColumns.FIRST_LIKER_SERVICE_NAME + " TEXT,"
                + StarlikeContract.ActivityColumns.LIKER_COUNT + " INTEGER,"
                + StarlikeContract.ActivityColumns.POSTER_ICON_URL
                + " TEXT,"
                + StarlikeContract.ActivityColumns.POSTER_NAME + " TEXT,"
                + StarlikeContract.ActivityColumns.MEDIA_URL + " TEXT,"
                + StarlikeContract.ActivityColumns.MEDIA_TYPE + " TEXT,"
                + StarlikeContract.ActivityColumns.MEDIA_THUMBNAIL_URL + " TEXT,"
                + StarlikeContract.ActivityColumns.IS_TRENDING + " INTEGER,"
                + StarlikeContract.ActivityColumns.BOOKMARKED_TIME + " INTEGER,"
                + "UNIQUE (" + StarlikeContract.ActivityColumns.ACTIVITY_ID
                + ") ON CONFLICT REPLACE)";
        db.execSQL(sql);

        // Mutes are unique per pair of id and service_type, so the same id on two services gives
        // two rows, while re-adding an existing pair replaces the earlier row.
        String mutesTable = "CREATE TABLE " + Tables.MUTES + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + StarlikeContract.MuteColumns.SERVICE_TYPE + " TEXT,"
                + StarlikeContract.MuteColumns.SCREEN_NAME + " TEXT,"
                + StarlikeContract.MuteColumns.ID + " TEXT,"
                + StarlikeContract.MuteColumns.DISPLAY_NAME + " TEXT,"
                + "UNIQUE (" + StarlikeContract.MuteColumns.ID + ","
                + StarlikeContract.MuteColumns.SERVICE_TYPE + ") ON CONFLICT REPLACE)";
        db.execSQL(mutesTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop and recreate all tables when coming from another version.
        if (oldVersion != DATABASE_VERSION) {
            // Both tables are dropped before onCreate runs because its CREATE TABLE statements
            // have no IF NOT EXISTS and would fail on existing tables; all stored activities and
            // mutes are lost.
            db.execSQL("DROP TABLE IF EXISTS " + Tables.ACTIVITIES);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.MUTES);
            onCreate(db);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            String query = "PRAGMA foreign_keys=ON;";
            // Enable foreign key constraints
            db.execSQL(query);
        }
    }

    /**
     * Removes the file by name only; the provider closes its helper before calling this and builds
     * a new one afterwards, so the next access recreates the schema through onCreate.
     */
    public static void deleteDatabase(Context context) {
        context.deleteDatabase(DATABASE_NAME);
    }
}
