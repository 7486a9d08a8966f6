/*
 * Persists analytics events in an SQLite table that works as a queue, with a small in-memory
 * buffer in front of it. enqueue collects events in memoryQueue, and flushBufferToDb writes them
 * as pending rows in bulk. popBatch claims pending rows by marking them in-process with a fresh
 * batch uuid, and the caller later passes that uuid to commit (which deletes the rows) or to
 * rollback (which returns them to pending). Each method that touches the database takes the shared
 * lock, opens the writable database, and closes the helper before unlocking, so these calls run
 * one at a time on the single database field. Most queries can be narrowed by section through
 * buildSectionQuery.
 */
package analytics;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

import torlanor.TorlaNor;

class EventQueueStore {

    private static final String LOGTAG = "AnalyticsAgent";

    /**
     * Column order matters: readEvent reads index 0 as the row id and index 1 as the stored blob.
     */
    private static final String[] PROJECTION = {"_id", "event_batch_blob"};

    /**
     * Serializes every open, use and close of the database across threads. memoryQueue uses its
     * own monitor instead, so adding to the buffer does not wait on database work; only the flush
     * that follows does.
     */
    private final ReentrantLock lock = new ReentrantLock();

    private final DbHelper dbHelper;

    /**
     * Overwritten by openDatabase at the start of each locked operation and read only while lock
     * is held.
     */
    private SQLiteDatabase database;

    /**
     * Holds at most 4 events. Because enqueue drains it at 3 under the same monitor, offer fails
     * only if 4 events are already held.
     */
    private final LinkedBlockingQueue memoryQueue = new LinkedBlockingQueue(4);

    /**
     * New rows start in the pending status, with both timestamps bound to the same seconds value.
     * The section column may be bound to null.
     */
    private final String insertQuery = "INSERT INTO events_queue (event_batch_blob, status, insert_tmstmp, update_tmstmp, section) values (?, " + DbHelper.PENDING_STATUS + ", ?, ?, ?)";

    private final String countAllQuery = "SELECT COUNT(_id) FROM events_queue";

    /**
     * buildSectionQuery replaces {SECTION_LIST} as text, so this and the similar templates are
     * compiled only after that substitution.
     */
    private final String countNotInSectionsQuery = countAllQuery + " where section NOT IN ({SECTION_LIST})";

    private final String countInSectionsQuery = countAllQuery + " where section IN ({SECTION_LIST})";

    private final String pendingCountQuery = "SELECT COUNT(_id) FROM events_queue where status = " + DbHelper.PENDING_STATUS;

    private final String pendingCountNotInSectionsQuery = pendingCountQuery + " AND section NOT IN ({SECTION_LIST})";

    private final String pendingCountInSectionsQuery = pendingCountQuery + " AND section IN ({SECTION_LIST})";

    /**
     * Claims work in one statement. The subquery picks up to {MAX_SIZE} pending rows with the
     * oldest update_tmstmp, and the outer update marks them in-process and tags them with the
     * batch uuid, so popBatch can read exactly those rows back. rollback and reset refresh
     * update_tmstmp, so rows returned to pending usually sort behind rows that have waited since
     * insertion.
     */
    private final String selectBatchQuery = "UPDATE events_queue SET " +
            "status = " + DbHelper.IN_PROCESS_STATUS + ", update_tmstmp = ?, batch_uuid = ? " +
            "where _id IN (select _id from events_queue where status = " + DbHelper.PENDING_STATUS + " " +
            "order by update_tmstmp asc limit {MAX_SIZE})";

    private final String selectBatchNotInSectionsQuery = "UPDATE events_queue SET " +
            "status = " + DbHelper.IN_PROCESS_STATUS + ", update_tmstmp = ?, batch_uuid = ? " +
            "where _id IN (select _id from events_queue where status = " + DbHelper.PENDING_STATUS + " " +
            "AND section NOT IN ({SECTION_LIST}) order by update_tmstmp asc limit {MAX_SIZE})";

    private final String selectBatchInSectionsQuery = "UPDATE events_queue SET " +
            "status = " + DbHelper.IN_PROCESS_STATUS + ", update_tmstmp = ?, batch_uuid = ? " +
            "where _id IN (select _id from events_queue where status = " + DbHelper.PENDING_STATUS + " " +
            "AND section IN ({SECTION_LIST}) order by update_tmstmp asc limit {MAX_SIZE})";

    /**
     * Returns one batch's rows to pending and clears their uuid, so a later popBatch can claim
     * them again.
     */
    private final String rollbackQuery = "UPDATE events_queue SET " +
            "status = " + DbHelper.PENDING_STATUS + ", update_tmstmp = ?, batch_uuid = null " +
            "where batch_uuid = ? ";

    /**
     * Unlike rollback, this is not tied to a uuid: every in-process row, optionally filtered by
     * section, goes back to pending.
     */
    private final String resetQuery = "UPDATE events_queue SET " +
            "status = " + DbHelper.PENDING_STATUS + ", update_tmstmp = ?, batch_uuid = null " +
            "where status = " + DbHelper.IN_PROCESS_STATUS;

    private final String resetNotInSectionsQuery = resetQuery + " AND section NOT IN ({SECTION_LIST})";

    private final String resetInSectionsQuery = resetQuery + " AND section IN ({SECTION_LIST})";


    /**
     * Used by commit: deleting the rows is how a batch is acknowledged as done.
     */
    private final String deleteBatchQuery = "DELETE from events_queue where batch_uuid = ?";

    /**
     * Deletes the {MAX_SIZE} oldest rows by insert time whatever their status, so in-process rows
     * can be dropped too.
     */
    private final String purgeQuery = "DELETE from events_queue where _id in " +
            "(select _id from events_queue " +
            "order by insert_tmstmp asc " +
            "limit {MAX_SIZE})";

    private final String purgeNotInSectionsQuery = "DELETE from events_queue where _id in " +
            "(select _id from events_queue where section NOT IN ({SECTION_LIST}) " +
            "order by insert_tmstmp asc " +
            "limit {MAX_SIZE})";

    private final String purgeInSectionsQuery = "DELETE from events_queue where _id in " +
            "(select _id from events_queue where section IN ({SECTION_LIST}) " +
            "order by insert_tmstmp asc " +
            "limit {MAX_SIZE})";

    /**
     * Private, so instances come only from getInstance.
     */
    private EventQueueStore() {
        dbHelper = new DbHelper(Analytics.getAppContext());
    }

    private static volatile EventQueueStore instance = null;

    /**
     * Double-checked locking: the volatile field makes a fully constructed instance visible to
     * threads that skip the synchronized block.
     */
    public static EventQueueStore getInstance() {

        if (instance == null) {
            synchronized (EventQueueStore.class) {
                if (instance == null) {
                    instance = new EventQueueStore();
                }
            }
        }
        return instance;
    }

    /**
     * Must be called with lock held, because it overwrites the shared database field.
     */
    private void openDatabase() {
        if (TorlaNor.isLoggingEnabled()) {
            Log.d(LOGTAG, "open(): " + Thread.currentThread().getName());
        }
        this.database = dbHelper.getWritableDatabase();
    }

    /**
     * Closes through the helper rather than the database field. It is called from the finally
     * blocks, so the helper is closed even when the operation fails.
     */
    private void closeDatabase() {
        if (TorlaNor.isLoggingEnabled()) {
            Log.d(LOGTAG, "close(): " + Thread.currentThread().getName());
        }
        dbHelper.close();
    }

    /**
     * Buffers one event. Once the buffer holds 3, it drains them into a local list under the
     * memoryQueue monitor, then writes that list outside the monitor, so other enqueue calls are
     * not blocked by the insert. Example: the third call sees size 3, drains 3 events and flushes
     * them, while the first two calls write nothing.
     */
    void enqueue(Event message) {
        Collection sink = null;
        synchronized (memoryQueue) {
            boolean offer = memoryQueue.offer(message);

            if (TorlaNor.isLoggingEnabled()) {
                Log.d(LOGTAG, "Queued to memory - " + offer);
            }

            if (memoryQueue.size() >= 3) {
                if (TorlaNor.isLoggingEnabled()) {
                    Log.d(LOGTAG, "memory queue is >= 3");
                }

                sink = new ArrayList();

                int count = memoryQueue.drainTo(sink);
                if (TorlaNor.isLoggingEnabled()) {
                    Log.d(LOGTAG, "Drained events " + count + " from memory queue to sink [ Sink-Size = " + sink.size() + "]");
                }
            }
        }

        // sink stays null when the threshold was not reached, which is how the flush is skipped.
        if (sink != null && !sink.isEmpty()) {
            flushBufferToDb(sink);
        }
    }

    /**
     * Writes a collection of events as pending rows in one transaction. Passing null means flush
     * whatever memoryQueue currently holds. An empty buffer does nothing and never takes the lock.
     */
    void flushBufferToDb(Collection buffer) {

        if (TorlaNor.isLoggingEnabled()) {
            Log.d(LOGTAG, "flushBufferToDbSynchronously()");
        }

        if (buffer == null) {
            buffer = new ArrayList<>();
            synchronized (memoryQueue) {
                memoryQueue.drainTo(buffer);
            }
        }

        if (!buffer.isEmpty()) {
            lock.lock();
            try {
                openDatabase();
                database.beginTransaction();
                SQLiteStatement stmt = database.compileStatement(insertQuery);
                // One timestamp in seconds serves the whole flush, so all its rows share insert
                // and update times. Example: 12345678 ms becomes 12345.
                long currentTimeInSeconds = Utils.nowMillis() / 1000;
                for (Event e : (Collection<Event>) buffer) {
                    // The payload is stored as the bytes of the string from Utils.encode, and
                    // readEvent turns those bytes back into a string as UTF-8.
                    stmt.bindBlob(1, Utils.encode(e.getPayload()).getBytes());
                    stmt.bindLong(2, currentTimeInSeconds);
                    stmt.bindLong(3, currentTimeInSeconds);
                    if (e.getSection() == null) {
                        stmt.bindNull(4);
                    } else {
                        // Sections are stored lowercase with a fixed locale, so the stored text
                        // does not change with the device language.
                        stmt.bindString(4, e.getSection().toLowerCase(Locale.ENGLISH));
                    }
                    stmt.executeInsert();
                    // Clearing bindings lets the same compiled statement be reused for the next
                    // event.
                    stmt.clearBindings();
                }
                stmt.close();
                // Without this mark, the endTransaction in finally rolls back every insert of this
                // flush.
                database.setTransactionSuccessful();
            } catch (Exception e) {
                if (TorlaNor.isLoggingEnabled()) {
                    Log.e(LOGTAG, "sqlite-dao - Exception while flushing buffer to DB synchronously ", e);
                }
            } finally {
                // These checks keep endTransaction from being called when opening failed or no
                // transaction was begun.
                if (database != null && database.isOpen() && database.inTransaction()) {
                    database.endTransaction();
                }
                closeDatabase();
                lock.unlock();
            }
        }
    }

    /**
     * Counts rows of any status, narrowed by section as in buildSectionQuery. An error yields 0,
     * the same result as an empty table.
     */
    int getCount(List sectionsList) {
        if (TorlaNor.isLoggingEnabled()) {
            Log.d(LOGTAG, "getCount()");
        }

        lock.lock();
        int count = 0;
        try {
            openDatabase();
            String query = buildSectionQuery(countAllQuery, countNotInSectionsQuery, countInSectionsQuery, sectionsList);
            SQLiteStatement stmt = database.compileStatement(query);
            count = (int) stmt.simpleQueryForLong();
            stmt.close();
        } catch (Exception e) {
            if (TorlaNor.isLoggingEnabled()) {
                Log.e(LOGTAG, "sqlite-dao - Error while getting the count of events from DB", e);
            }
            return 0;
        } finally {
            closeDatabase();
            lock.unlock();
        }
        return count;
    }

    /**
     * Like getCount, but counts only pending rows, which are the rows popBatch can still claim.
     */
    int getPendingCount(List sectionsList) {
        if (TorlaNor.isLoggingEnabled()) {
            Log.d(LOGTAG, "getPendingCount()");
        }

        lock.lock();
        int count = 0;
        try {
            openDatabase();
            String query = buildSectionQuery(pendingCountQuery, pendingCountNotInSectionsQuery, pendingCountInSectionsQuery, sectionsList);
            SQLiteStatement stmt = database.compileStatement(query);
            count = (int) stmt.simpleQueryForLong();
            stmt.close();
        } catch (Exception e) {
            if (TorlaNor.isLoggingEnabled()) {
                Log.e(LOGTAG, "sqlite-dao - Error while getting the pending count of events from DB", e);
            }
            return 0;
        } finally {
            closeDatabase();
            lock.unlock();
        }
        return count;
    }

    /**
     * Rows stay in-process until commit or rollback, so this releases claimed rows in the chosen
     * sections whose batch ended with neither. Returns the number of rows changed, or 0 on error.
     */
    int resetInProcessEvents(List sectionsList) {
        if (TorlaNor.isLoggingEnabled()) {
            Log.d(LOGTAG, "resetInProcessEvents()");
        }

        lock.lock();
        int count = 0;
        try {
            openDatabase();
            database.beginTransaction();
            String query = buildSectionQuery(resetQuery, resetNotInSectionsQuery, resetInSectionsQuery, sectionsList);
            SQLiteStatement stmt = database.compileStatement(query);
            long currentTimeInSeconds = Utils.nowMillis() / 1000;
            // Only the update time is bound, because this query has a single placeholder.
            stmt.bindLong(1, currentTimeInSeconds);
            count = stmt.executeUpdateDelete();
            stmt.close();
            database.setTransactionSuccessful();
            if (TorlaNor.isLoggingEnabled()) {
                Log.d(LOGTAG, "sqlite-dao - Reset " + count + " in-process events in DB at app-start");
            }
        } catch (Exception e) {
            if (TorlaNor.isLoggingEnabled()) {
                Log.e(LOGTAG, "sqlite-dao - Error while resetting the in-process events", e);
            }
            return 0;
        } finally {
            if (database != null && database.isOpen() && database.inTransaction()) {
                database.endTransaction();
            }
            closeDatabase();
            lock.unlock();
        }
        return count;
    }

    /**
     * Works in two locked phases. The first clamps maxSize, fills in {MAX_SIZE} and the section
     * list, and marks up to maxSize pending rows in-process with this batch's uuid in one UPDATE;
     * if no row changed, it returns null. The second queries the rows carrying that uuid and adds
     * each to the batch, returning null if none are found. The caller must later pass the uuid to
     * commit or rollback, or the rows stay in-process until resetInProcessEvents.
     */
    EventBatch popBatch(int maxSize, List sectionsList) {

        if (TorlaNor.isLoggingEnabled()) {
            Log.d(LOGTAG, "popBatch()");
        }

        lock.lock();
        // The same batch (and its uuid) is used to mark rows and to read them back
        EventBatch recordsBatch = new EventBatch();
        int updatedCount = 0;
        try {
            openDatabase();

            // Example: 0 or -5 becomes 1, so the LIMIT is always positive.
            maxSize = maxSize <= 0 ? 1 : maxSize;

            String query = buildSectionQuery(selectBatchQuery, selectBatchNotInSectionsQuery, selectBatchInSectionsQuery, sectionsList);
            // The limit goes into the SQL text because it is not a bound parameter in the
            // template.
            query = query.replace("{MAX_SIZE}", "" + maxSize);
            database.beginTransaction();
            SQLiteStatement stmt = database.compileStatement(query);
            long currentTimeInSeconds = Utils.nowMillis() / 1000;
            stmt.bindLong(1, currentTimeInSeconds);
            stmt.bindString(2, recordsBatch.getBatchUuid());
            updatedCount = stmt.executeUpdateDelete();
            stmt.close();
            database.setTransactionSuccessful();
        } catch (Exception e) {
            if (TorlaNor.isLoggingEnabled()) {
                Log.e(LOGTAG, "Error in popping batch from database", e);
            }
            // Any failure counts as nothing claimed, so the method returns null below.
            updatedCount = 0;
        } finally {
            if (database != null && database.isOpen() && database.inTransaction()) {
                database.endTransaction();
            }
            closeDatabase();
            lock.unlock();
        }

        if (updatedCount == 0) {
            return null;
        }

        lock.lock();
        Cursor cursor = null;
        try {
            openDatabase();

            database.beginTransaction();

            // Selects by the uuid from the first phase, so only rows this call claimed are
            // returned.
            cursor = database.query(
                    "events_queue", PROJECTION,
                    "batch_uuid = '" + recordsBatch.getBatchUuid() + "'",
                    null,
                    null,
                    null,
                    null);
            while (cursor.moveToNext()) {
                recordsBatch.add(readEvent(cursor));
            }

            // A claimed set that reads back empty is reported as null, the same as no work.
            if (recordsBatch.getRecords().isEmpty()) {
                recordsBatch = null;
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            if (TorlaNor.isLoggingEnabled()) {
                Log.e(LOGTAG, "Error in creating event holder from cursor", e);
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null && database.isOpen() && database.inTransaction()) {
                database.endTransaction();
            }
            closeDatabase();
            lock.unlock();
        }

        return recordsBatch;
    }

    /**
     * Chooses one of three templates. A non-empty sectionsList selects the IN form with those
     * sections. Otherwise, a non-empty SectionDefaults.sections selects the NOT IN form, which
     * excludes those default sections. Otherwise the unfiltered query is used. In SQL a null
     * section matches neither IN nor NOT IN, so rows without a section are reached only by the
     * unfiltered form.
     */
    private String buildSectionQuery(String query, String notInQuery, String inQuery, List sectionsList) {
        String finalQuery = query;
        if (sectionsList != null && !sectionsList.isEmpty()) {
            finalQuery = inQuery.replace("{SECTION_LIST}", Utils.joinSections(sectionsList));
        } else if (SectionDefaults.sections != null && !SectionDefaults.sections.isEmpty()) {
            finalQuery = notInQuery.replace("{SECTION_LIST}", Utils.joinSections(SectionDefaults.sections));
        }
        return finalQuery;
    }


    /**
     * Acknowledges a batch by deleting its rows. Returns how many rows were removed, which is 0
     * for an unknown uuid or on error.
     */
    int commit(String batchId) {
        if (TorlaNor.isLoggingEnabled()) {
            Log.d(LOGTAG, "commit()");
        }

        lock.lock();
        int count = 0;
        try {
            openDatabase();
            database.beginTransaction();
            SQLiteStatement stmt = database.compileStatement(deleteBatchQuery);
            stmt.bindString(1, batchId);
            count = stmt.executeUpdateDelete();
            stmt.close();
            database.setTransactionSuccessful();
        } catch (Exception e) {
            if (TorlaNor.isLoggingEnabled()) {
                Log.e(LOGTAG, "sqlite-dao - Exception while commit of batch " + batchId, e);
            }
        } finally {
            if (database != null && database.isOpen() && database.inTransaction()) {
                database.endTransaction();
            }
            closeDatabase();
            lock.unlock();
        }
        return count;
    }

    /**
     * Undoes a claim: the batch's rows go back to pending with a new update time, so they sort
     * after rows that have been pending longer.
     */
    int rollback(String batchId) {
        if (TorlaNor.isLoggingEnabled()) {
            Log.d(LOGTAG, "rollback()");
        }

        lock.lock();
        int count = 0;
        try {
            openDatabase();
            database.beginTransaction();
            SQLiteStatement stmt = database.compileStatement(rollbackQuery);
            long currentTimeInSeconds = Utils.nowMillis() / 1000;
            stmt.bindLong(1, currentTimeInSeconds);
            stmt.bindString(2, batchId);
            count = stmt.executeUpdateDelete();
            stmt.close();
            database.setTransactionSuccessful();
        } catch (Exception e) {
            if (TorlaNor.isLoggingEnabled()) {
                Log.e(LOGTAG, "sqlite-dao - Exception while rollback of batch " + batchId, e);
            }
        } finally {
            if (database != null && database.isOpen() && database.inTransaction()) {
                database.endTransaction();
            }
            closeDatabase();
            lock.unlock();
        }
        return count;
    }

    /**
     * Deletes up to maxSize of the oldest-inserted rows in the chosen sections, treating a maxSize
     * below 1 as 1. Returns the count removed, or 0 on error.
     */
    int purge(int maxSize, List sectionsList) {
        if (TorlaNor.isLoggingEnabled()) {
            Log.d(LOGTAG, "purge()");
        }

        int count = 0;

        if (TorlaNor.isLoggingEnabled()) {
            Log.d(LOGTAG, "sqlite-dao - Purge started for batch of max-size " + maxSize + " as the DB backed queue is full");
        }

        lock.lock();

        try {
            openDatabase();

            maxSize = maxSize <= 0 ? 1 : maxSize;

            String query = buildSectionQuery(purgeQuery, purgeNotInSectionsQuery, purgeInSectionsQuery, sectionsList);
            query = query.replace("{MAX_SIZE}", "" + maxSize);
            database.beginTransaction();
            SQLiteStatement stmt = database.compileStatement(query);
            count = stmt.executeUpdateDelete();
            stmt.close();
            database.setTransactionSuccessful();
        } catch (Exception e) {
            if (TorlaNor.isLoggingEnabled()) {
                Log.e(LOGTAG, "sqlite-dao - Exception while purging", e);
            }
        } finally {
            if (database != null && database.isOpen() && database.inTransaction()) {
                database.endTransaction();
            }
            closeDatabase();
            lock.unlock();
        }

        if (TorlaNor.isLoggingEnabled()) {
            Log.d(LOGTAG, "sqlite-dao - Purge completed for actual-size " + count + " as the DB backed queue is full");
        }
        return count;
    }

    /**
     * Applies the current Analytics.getClientId() to buffered events right away, then posts
     * database work to Analytics.mainHandler that rewrites stored pending events the same way.
     * offset is used as the query LIMIT, so only that many of the newest pending rows by insert
     * time are decoded, given the new client id, re-encoded and updated. In-process rows are left
     * unchanged.
     */
    void updateClientIdForOldEventsAsynchronously(int offset) {

        synchronized (memoryQueue) {
            for (Event event : (LinkedBlockingQueue<Event>) memoryQueue) {
                event.setClientId(Analytics.getClientId());
            }
        }

        Analytics.mainHandler.post(() -> {
            lock.lock();
            boolean connected = false;
            int retryCount = 0;
            // Allows up to 3 open attempts with a 300 ms pause after each failure: retryCount++ <
            // 3 passes for counts 0, 1 and 2. The lock is held through the pauses, so other
            // database calls wait.
            while (!connected && retryCount++ < 3) {
                try {
                    openDatabase();
                    connected = true;
                } catch (Throwable t) {
                    if (TorlaNor.isLoggingEnabled()) {
                        Log.e(LOGTAG, "Error in opening the database", t);
                    }
                    try {
                        Thread.sleep(300);
                    } catch (Throwable e) {
                        if (TorlaNor.isLoggingEnabled()) {
                            Log.e(LOGTAG, "Error in updateClientIdForOldEventsAsynchronously() during thread sleep.", e);
                        }
                    }
                }
            }

            // Nothing was opened, so only the lock needs releasing.
            if (!connected) {
                lock.unlock();
                return;
            }
            Cursor cursor = null;
            try {
                database.beginTransaction();
                cursor = database.query("events_queue", PROJECTION,
                        "status = " + DbHelper.PENDING_STATUS,
                        null, null, null,
                        "insert_tmstmp DESC", "" + offset);
                while (cursor.moveToNext()) {
                    EventRecord record = readEvent(cursor);
                    // Reverses the storage path: bytes to string, then Utils.decode, then
                    // Event.parse, mirroring the encode in flushBufferToDb.
                    Event event = Event.parse(Utils.decode(record.getData().getBytes()));
                    event.setClientId(Analytics.getClientId());
                    String eventGzipBase64String = Utils.encode(event.getPayload());
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("event_batch_blob", eventGzipBase64String.getBytes());
                    // Only the blob changes; status and timestamps stay the same, so the row keeps
                    // its place in popBatch order.
                    database.update("events_queue", contentValues, "_id = " + record.getId(), null);
                }
                database.setTransactionSuccessful();
            } catch (Exception e) {
                if (TorlaNor.isLoggingEnabled()) {
                    Log.e(LOGTAG, "sqlite-dao - Error while updating client-id retroactively", e);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }

                // Wrapped in its own try because beginTransaction may not have run. An error is
                // only logged, so the close and unlock below still happen.
                try {
                    database.endTransaction();
                } catch (Throwable t) {
                    if (TorlaNor.isLoggingEnabled()) {
                        Log.e(LOGTAG, "Error in updateClientIdForOldEventsAsynchronously() while ending database transaction", t);
                    }
                }

                closeDatabase();
                lock.unlock();
            }
        });
    }

    /**
     * Builds an EventRecord from the row at the cursor's position, reading columns in PROJECTION
     * order and turning the blob back into a UTF-8 string.
     */
    private EventRecord readEvent(Cursor cursor) {
        Integer id = cursor.getInt(0);
        byte[] data = cursor.getBlob(1);
        String dataBatchString = new String(data, StandardCharsets.UTF_8);
        return new EventRecord(id, dataBatchString);
    }
}
