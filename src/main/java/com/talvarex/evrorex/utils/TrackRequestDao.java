/*
 * Stores track requests in the track_request table and reads them back, keeping at most
 * MAX_STORED_REQUESTS rows. One shared instance uses one writable database, which openDatabase
 * opens on demand before each operation. The add, delete and list methods are synchronized, so an
 * insert and its trim run as one step. Rows read back become TrackRequest objects marked as
 * persisted, with their stored ids.
 */
package com.talvarex.evrorex.utils;

import static com.talvarex.evrorex.utils.TrackDbHelper.COLUMN_NAME_FAILURE_COUNT;
import static com.talvarex.evrorex.utils.TrackDbHelper.COLUMN_NAME_ID;
import static com.talvarex.evrorex.utils.TrackDbHelper.COLUMN_NAME_TYPE;
import static com.talvarex.evrorex.utils.TrackDbHelper.COLUMN_NAME_URL;
import static com.talvarex.evrorex.utils.TrackDbHelper.TABLE_NAME;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class TrackRequestDao {
    private static final String TAG = "TrackRequestDao";
    // Oldest rows beyond this count are deleted after each insert.
    private static final int MAX_STORED_REQUESTS = 300;

    private static volatile TrackRequestDao instance;
    /**
     * Built at construction from AppUtils2.application, which must be set before getInstance is
     * first called.
     */
    private final TrackDbHelper dbHelper = TrackDbHelper.getInstance(AppUtils2.application);

    private SQLiteDatabase database;

    private TrackRequestDao() {
    }

    /**
     * Reuses the connection while it is open; if there is none or it was closed, a new one is
     * taken from the helper.
     */
    private void openDatabase() {
        if (database != null && database.isOpen()) {
            return;
        }
        database = dbHelper.getWritableDatabase();
    }

    private void trimRequests() {
        // Example: 305 rows gives 5, so the five rows with the smallest ids are deleted, and these
        // are the oldest given AUTOINCREMENT; at 300 rows or fewer nothing is deleted.
        int rows = countRequests() - MAX_STORED_REQUESTS;
        if (rows > 0) {
            String rawQuery =
                    "DELETE FROM track_request where track_request_id in (select track_request_id from track_request " +
                            "order by track_request_id LIMIT " + rows +
                            ");";
            database.execSQL(rawQuery);
        }
    }

    /**
     * Any exception while querying or reading is logged and an empty list is returned; the list is
     * replaced only after every row is read, so a partial result is never returned.
     */
    private List queryRequests(String rawQuery) {
        List requests = new ArrayList<>();
        try {
            Cursor cursor = database.rawQuery(rawQuery, null);
            if (cursor == null) {
                if (null != cursor) {
                    cursor.close();
                }
                return requests;
            }
            try {
                // readRequests expects the cursor to be on its first row already, so an empty
                // result skips it and the empty list is kept.
                if (cursor.moveToFirst()) {
                    requests = readRequests(cursor);
                }
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        return requests;
    }

    private int queryCount(String rawQuery) {
        // rawQuery is outside the try, so its exceptions reach the caller; a missing row or a
        // failure while reading gives 0.
        Cursor cursor = database.rawQuery(rawQuery, null);
        int rows = 0;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                rows = cursor.getInt(0);
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        return rows;
    }

    private ContentValues toContentValues(TrackRequest request) {
        ContentValues values = new ContentValues();
        // The id is left out so that SQLite assigns a new one on insert.
        values.put("request_type", request.getRequestType());
        values.put("track_url", request.url);
        values.put("failure_count", request.failureCount);
        return values;
    }

    private int countRequests() {
        openDatabase();
        String query = "SELECT COUNT(*) FROM " + TABLE_NAME;
        return queryCount(query);
    }

    public static TrackRequestDao getInstance() {
        if (instance == null) {
            synchronized (TrackRequestDao.class) {
                if (instance == null) {
                    instance = new TrackRequestDao();
                }
            }
        }
        return instance;
    }

    /**
     * Looks up column indexes by name for each row, so the select may return its columns in any
     * order.
     */
    private ArrayList readRequests(Cursor cursor) {
        ArrayList requests = new ArrayList<>();
        do {
            long id =
                    cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_ID));

            String url = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_URL));
            String requestType =
                    cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TYPE));

            int failureCount =
                    cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_FAILURE_COUNT));
            TrackRequest request = new TrackRequest(id, url, requestType, failureCount, true);
            requests.add(request);

        } while (cursor.moveToNext());
        return requests;
    }

    synchronized void addRequest(TrackRequest request) {
        Logger.logDebug(TAG, "addRequest: " + request);
        openDatabase();
        ContentValues values = toContentValues(request);
        // insertWithOnConflict returns the new row id, or -1 on failure, and request.id takes that
        // value either way; trimming runs before the id is set.
        long reqID = database.insertWithOnConflict(TABLE_NAME, null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        trimRequests();
        request.id = reqID;
    }

    synchronized boolean deleteRequest(TrackRequest request) {
        openDatabase();
        // Matches on request.id, so a request whose id is still -1 matches no row and false is
        // returned.
        String deleteSelection = COLUMN_NAME_ID + "=?";
        String[] selectionArgs = {String.valueOf(request.id)};
        int result = database.delete(TABLE_NAME, deleteSelection, selectionArgs);
        Logger.logDebug(TAG, String.format("deleteRequest: %s, result: %d reqID: %d",
                request, result,
                request.id));
        return result != 0;
    }

    synchronized List getAllRequests() {
        openDatabase();
        // Has no ORDER BY, so rows come back in whatever order SQLite returns them.
        String query = "select * from " + TABLE_NAME;
        List eventList = queryRequests(query);
        return eventList;
    }


}
