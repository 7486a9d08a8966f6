/*
 * Opens the SQLite file that holds pending track requests through one process-wide helper.
 * onCreate builds a single track_request table with an autoincrement id, a url, a failure count
 * and a request type, and TrackRequestDao shares the column-name constants.
 */
package com.talvarex.evrorex.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class TrackDbHelper extends SQLiteOpenHelper {
    static final String DATABASE_NAME = "dailyhunt.track";
    static final int DATABASE_VERSION = 1;
    static final String TABLE_NAME = "track_request";
    static final String COLUMN_NAME_ID = "track_request_id";
    static final String COLUMN_NAME_URL = "track_url";
    static final String COLUMN_NAME_FAILURE_COUNT = "failure_count";
    static final String COLUMN_NAME_TYPE = "request_type";

    private static volatile TrackDbHelper instance;

    private TrackDbHelper(Context context, String trackDb, SQLiteDatabase.CursorFactory factory,
                          final int version) {
        super(context, trackDb, factory, version);
    }

    private String createTableSql() {
        // IF NOT EXISTS makes running this against an existing table harmless; AUTOINCREMENT keeps
        // ids rising, which trimRequests relies on to find the oldest rows.
        String sql = "create table IF NOT EXISTS " + TABLE_NAME +
                "(" +
                COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                COLUMN_NAME_URL + " " + "text," +
                COLUMN_NAME_FAILURE_COUNT + " " + "INTEGER," +
                COLUMN_NAME_TYPE + " " + "text" +
                ")";
        return sql;
    }

    /**
     * Double-checked locking on the volatile field: the first caller's context builds the helper,
     * and later calls ignore their argument.
     */
    public static TrackDbHelper getInstance(final Context context) {
        if (instance == null) {
            synchronized (TrackDbHelper.class) {
                if (instance == null) {
                    instance = new TrackDbHelper(context, DATABASE_NAME, null, DATABASE_VERSION);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL(createTableSql());
    }

    /**
     * Runs nothing, so raising DATABASE_VERSION alone leaves existing tables unchanged.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
