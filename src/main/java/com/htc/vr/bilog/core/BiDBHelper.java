/*
 * Stores log records in a local SQLite database through one shared helper: bi_logs rows carry a
 * timestamp, an environment and a content string, and twitter_event rows carry a timestamp and
 * content. Callers build rows with the toXxxValues helpers, insert them with the write methods,
 * read batches back as LogEntry items, and delete them by those items' row ids. On every writable
 * open, tables that fail a column probe are dropped and recreated, and insert triggers are rebuilt
 * so each table stays near its row cap by discarding the oldest timestamps. Errors are logged and
 * turned into empty results rather than thrown.
 */
package com.htc.vr.bilog.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.htc.vr.bilog.BiLogger;
import com.htc.vr.bilog.DebugLog;
import com.htc.vr.bilog.utils.DebugFlags;
import com.htc.vr.bilog.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * @hide
 */
class BiDBHelper extends SQLiteOpenHelper {
    static final String DATABASE_NAME = "VrBiLog";
    private static final String TAG = BiLogger.TAG_PREFIX + "[DB]";

    /**
     * Changing this runs onUpgrade or onDowngrade, which only create missing tables; fixBadTables
     * handles tables whose columns no longer match.
     */
    private static final int DATABASE_VERSION = 3;
    private static final String TABLE_TRANS = "bi_logs";
    private static final String COLUMN_ROWID = "_ID";
    private static final String COLUMN_TIMESTAMP = "timestamp";
    private static final String COLUMN_ENVIRONMENT = "environment";
    private static final String COLUMN_CONTENT = "content";

    /**
     * Row caps used by the overflow triggers; the debug flag shrinks them, e.g. 50 instead of 5000
     * normal rows, so trimming can be seen quickly.
     */
    private static final int MAX_RECORDS_NORMAL_LOG = DebugFlags.LOCAL_DEBUG_SHORT_SCHEDULE ? 50 : 5000;
    private static final int MAX_RECORDS_HUGE_LOG = DebugFlags.LOCAL_DEBUG_SHORT_SCHEDULE ? 20 : 1000;
    private static final int MAX_RECORDS_TWITTER = DebugFlags.LOCAL_DEBUG_SHORT_SCHEDULE ? 50 : 1000;

    private static final String TABLE_TWITTER = "twitter_event";

    private static BiDBHelper sInstance = null;
    private SQLiteDatabase mDb = null;

    /**
     * Picks the bi_logs cap in ensureTriggers; it must be set before the first open because onOpen
     * reads it.
     */
    private final boolean mIsHugeLogApp;

    /**
     * Lazily created singleton; only the first caller's context builds the helper, and later
     * contexts are ignored.
     */
    static synchronized BiDBHelper getInstance(@NonNull Context context) {
        if (sInstance == null)
            sInstance = new BiDBHelper(context);

        return sInstance;
    }

    /**
     * _ID is left out so SQLite assigns it, because an INTEGER PRIMARY KEY column aliases the
     * rowid.
     */
    static ContentValues toBiLogValues(long timestamp, @NonNull String environment, @NonNull String content) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_TIMESTAMP, timestamp);
        values.put(COLUMN_ENVIRONMENT, environment);
        values.put(COLUMN_CONTENT, content);
        return values;
    }

    static ContentValues toTwitterEventValues(long timestamp, @NonNull String content) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_TIMESTAMP, timestamp);
        values.put(COLUMN_CONTENT, content);
        return values;
    }

    /**
     * mIsHugeLogApp is assigned before getWritableDatabase because that call runs
     * onCreate/onUpgrade and then onOpen, which builds the trigger from this flag.
     */
    private BiDBHelper(@NonNull Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mIsHugeLogApp = Utils.isHugeLogApp(context);

        mDb = getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DebugLog.i(TAG, "onCreate v" + DATABASE_VERSION);
        ensureAllTables(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        DebugLog.i(TAG, "onOpen v" + DATABASE_VERSION);
        // SQLiteOpenHelper calls this after onCreate or onUpgrade, so tables exist here; repairs
        // run first because the triggers refer to those tables.
        if (!db.isReadOnly()) {
            fixBadTables(db);
            ensureTriggers(db);
        }
    }

    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_TRANS
            + "(" + COLUMN_ROWID + " INTEGER PRIMARY KEY,"
            + COLUMN_TIMESTAMP + " INT,"
            + COLUMN_ENVIRONMENT + " TEXT,"
            + COLUMN_CONTENT + " TEXT" + ")";

    private static final String CREATE_TABLE_TWITTER = "CREATE TABLE IF NOT EXISTS " + TABLE_TWITTER
            + "(" + COLUMN_ROWID + " INTEGER PRIMARY KEY,"
            + COLUMN_TIMESTAMP + " INT,"
            + COLUMN_CONTENT + " TEXT" + ")";

    private static final String DROP_DELETE_TRIGGER = "DROP TRIGGER IF EXISTS DeleteOneRecordOnOverflow";

    /**
     * After each insert, if the table holds more than %d rows, every row sharing the smallest
     * timestamp is deleted. With a cap of 5000, the 5001st insert removes the oldest row (or
     * several, if they share that timestamp).
     */
    private static final String CREATE_DELETE_TRIGGER_PATTERN = "CREATE TRIGGER IF NOT EXISTS DeleteOneRecordOnOverflow"
            + " AFTER INSERT ON " + TABLE_TRANS
            + " FOR EACH ROW WHEN (SELECT COUNT(*) FROM " + TABLE_TRANS + " ) > %d "
            + " BEGIN"
            + " DELETE FROM " + TABLE_TRANS
            + " WHERE " + COLUMN_TIMESTAMP + " = (SELECT MIN(" + COLUMN_TIMESTAMP + ") FROM " + TABLE_TRANS + ");"
            + " END;";

    private static final String DROP_DELETE_TRIGGER_TWITTER = "DROP TRIGGER IF EXISTS DeleteOneRecordOnOverflow_twitter";

    /**
     * The twitter cap is fixed when the class loads, unlike the bi_logs cap, which is chosen per
     * instance.
     */
    private static final String CREATE_DELETE_TRIGGER_TWITTER = "CREATE TRIGGER IF NOT EXISTS DeleteOneRecordOnOverflow_twitter"
            + " AFTER INSERT ON " + TABLE_TWITTER
            + " FOR EACH ROW WHEN (SELECT COUNT(*) FROM " + TABLE_TWITTER + " ) > " + MAX_RECORDS_TWITTER
            + " BEGIN"
            + " DELETE FROM " + TABLE_TWITTER
            + " WHERE " + COLUMN_TIMESTAMP + " = (SELECT MIN(" + COLUMN_TIMESTAMP + ") FROM " + TABLE_TWITTER + ");"
            + " END;";

    private void ensureAllTables(@NonNull SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
        db.execSQL(CREATE_TABLE_TWITTER);
    }

    /**
     * Dropping before creating makes the trigger pick up the current cap; CREATE TRIGGER IF NOT
     * EXISTS alone would keep a trigger built with an older limit.
     */
    private void ensureTriggers(@NonNull SQLiteDatabase db) {
        db.execSQL(DROP_DELETE_TRIGGER);
        db.execSQL(String.format(CREATE_DELETE_TRIGGER_PATTERN, mIsHugeLogApp ? MAX_RECORDS_HUGE_LOG : MAX_RECORDS_NORMAL_LOG));

        db.execSQL(DROP_DELETE_TRIGGER_TWITTER);
        db.execSQL(CREATE_DELETE_TRIGGER_TWITTER);
    }

    /**
     * Probes each table with a one-row query naming every expected column; a missing table or
     * column raises SQLiteException, and the table is then dropped with its trigger and recreated
     * empty, losing its rows.
     */
    private void fixBadTables(@NonNull SQLiteDatabase db) {
        boolean recreateBiLogTable = false, recreateTwitterEventTable = false;

        Cursor cursor = null;
        try {
            cursor = db.query(TABLE_TRANS, new String[]{COLUMN_ROWID, COLUMN_TIMESTAMP, COLUMN_ENVIRONMENT, COLUMN_CONTENT}, null, null, null, null, null, String.valueOf(1));
        } catch (SQLiteException e) {
            recreateBiLogTable = true;
            DebugLog.e(TAG, "Detected corrupted table " + TABLE_TRANS);
        } finally {
            closeQuietly(cursor);
        }

        if (recreateBiLogTable) {
            // The trigger is dropped first so the table can be recreated cleanly; ensureTriggers
            // adds it back later in onOpen.
            db.execSQL(DROP_DELETE_TRIGGER);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_TRANS);
            db.execSQL(CREATE_TABLE);
        }

        cursor = null;
        try {
            cursor = db.query(TABLE_TWITTER, new String[]{COLUMN_ROWID, COLUMN_TIMESTAMP, COLUMN_CONTENT}, null, null, null, null, null, String.valueOf(1));
        } catch (SQLiteException e) {
            recreateTwitterEventTable = true;
            DebugLog.e(TAG, "Detected corrupted table " + TABLE_TWITTER);
        } finally {
            closeQuietly(cursor);
        }

        if (recreateTwitterEventTable) {
            db.execSQL(DROP_DELETE_TRIGGER_TWITTER);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_TWITTER);
            db.execSQL(CREATE_TABLE_TWITTER);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DebugLog.i(TAG, "onUpgrade v" + oldVersion + "->v" + newVersion);

        ensureAllTables(db);
    }

    /**
     * Overridden because SQLiteOpenHelper's default onDowngrade throws; here an older schema
     * number just keeps the existing tables and lets fixBadTables repair them on open.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        DebugLog.i(TAG, "onDowngrade v" + oldVersion + "->v" + newVersion);

        ensureAllTables(db);
    }

    /**
     * Synchronized so concurrent callers do not open the database twice; it retries opening while
     * mDb is null and returns false on failure so callers skip their work.
     */
    @AnyThread
    @WorkerThread
    private synchronized boolean ensureDatabase() {
        if (mDb == null) {
            try {
                mDb = getWritableDatabase();
            } catch (Exception e) {
                DebugLog.w(TAG, "Unable to open writable database", e);
                return false;
            }
        }

        return true;
    }

    @AnyThread
    @WorkerThread
    void writeBiLog(@NonNull ContentValues content) {
        if (!ensureDatabase())
            return;

        try {
            // insert returns the new row id, or -1 when the insert fails, so the debug line shows
            // -1 in that case.
            DebugLog.localDebug(TAG, "Added BiLog " + mDb.insert(TABLE_TRANS, null, content));
        } catch (SQLiteException e) {
            DebugLog.e(TAG, "Unable to create new record", e);
        }
    }

    @AnyThread
    @WorkerThread
    void writeTwitterLog(@NonNull ContentValues content) {
        if (!ensureDatabase())
            return;

        try {
            DebugLog.localDebug(TAG, "Added TwitterEvent " + mDb.insert(TABLE_TWITTER, null, content));
        } catch (SQLiteException e) {
            DebugLog.e(TAG, "Unable to create new record", e);
        }
    }

    @AnyThread
    @WorkerThread
    boolean hasAnyBiLog() {
        if (!ensureDatabase())
            return false;

        Cursor cursor = null;
        try {
            // LIMIT 1 makes this a cheap existence check, so it is true as soon as one row is
            // found.
            cursor = mDb.query(TABLE_TRANS, new String[]{COLUMN_ROWID}, null, null, null, null, null, String.valueOf(1));
            if (cursor == null)
                return false;

            return cursor.moveToNext();
        } catch (SQLiteException e) {
            DebugLog.e(TAG, "Unable to query records", e);
        } finally {
            closeQuietly(cursor);
        }

        return false;
    }

    @AnyThread
    @WorkerThread
    boolean hasBiLog(@NonNull String environment) {
        if (!ensureDatabase())
            return false;

        Cursor cursor = null;
        try {
            // The environment is passed as a bound argument, so any string can be matched without
            // escaping.
            cursor = mDb.query(TABLE_TRANS, new String[]{COLUMN_ROWID}, COLUMN_ENVIRONMENT + "=?", new String[]{environment}, null, null, null, String.valueOf(1));
            if (cursor == null)
                return false;

            return cursor.moveToNext();
        } catch (SQLiteException e) {
            DebugLog.e(TAG, "Unable to query records", e);
        } finally {
            closeQuietly(cursor);
        }

        return false;
    }

    @AnyThread
    @WorkerThread
    @NonNull
    List<String> queryBiLogEnvironmentList() {
        List<String> list = new ArrayList<>();

        if (!ensureDatabase())
            return list;

        Cursor cursor = null;
        try {
            // Distinct query over environment values only; rows whose environment is NULL or empty
            // are skipped, so the list names only environments that can be passed back to hasBiLog
            // or queryBiLogContent.
            cursor = mDb.query(true, TABLE_TRANS, new String[]{COLUMN_ENVIRONMENT}, null, null, null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String item = cursor.getString(0);
                    if (!TextUtils.isEmpty(item)) {
                        list.add(item);
                    }
                }
            }
        } catch (SQLiteException e) {
            DebugLog.e(TAG, "Unable to query env list", e);
        } finally {
            closeQuietly(cursor);
        }

        return list;
    }

    @AnyThread
    @WorkerThread
    @NonNull
    List<LogEntry> queryBiLogContent(@NonNull String environment, int count, boolean newerFirst) {
        // Orders by timestamp, not row id; with count 3 and newerFirst false the three oldest rows
        // of that environment are returned.
        String orderBy = COLUMN_TIMESTAMP + (newerFirst ? " DESC" : " ASC");
        List<LogEntry> list = new ArrayList<>();

        Cursor cursor = null;
        try {
            // count becomes the LIMIT clause; rows come back in the chosen timestamp order.
            cursor = mDb.query(TABLE_TRANS, new String[]{COLUMN_ROWID, COLUMN_CONTENT}, COLUMN_ENVIRONMENT + "=?", new String[]{environment}, null, null, orderBy, Integer.toString(count));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    LogEntry entry = new LogEntry();
                    entry.rowId = cursor.getLong(0);
                    entry.content = cursor.getString(1);

                    list.add(entry);
                }

                if (DebugFlags.LOCAL_DEBUG) {
                    StringBuilder sb = new StringBuilder(200).append("BiLog queried: ");
                    for (LogEntry entry : list) {
                        // Only the last three digits of each row id are logged to keep the line
                        // short, e.g. 12345 shows as 345.
                        sb.append(entry.rowId % 1000L).append(",");
                    }
                    DebugLog.localDebug(TAG, sb.toString());
                }
            }
        } catch (SQLiteException e) {
            DebugLog.e(TAG, "Unable to query records", e);
        } finally {
            closeQuietly(cursor);
        }

        return list;
    }

    @AnyThread
    @WorkerThread
    int getBiLogCount(@NonNull String environment) {
        if (!ensureDatabase())
            return 0;

        Cursor cursor = null;
        try {
            // COUNT(*) always yields exactly one row, so moveToFirst succeeds and a missing
            // environment gives 0.
            cursor = mDb.rawQuery("SELECT COUNT(*) FROM " + TABLE_TRANS + " WHERE " + COLUMN_ENVIRONMENT + "=?", new String[]{environment});
            if (cursor == null)
                return 0;

            cursor.moveToFirst();
            int count = cursor.getInt(0);
            DebugLog.localDebug(TAG, "BiLog Count = " + count);

            return count;
        } catch (SQLiteException e) {
            DebugLog.e(TAG, "Unable to query record count", e);
        } finally {
            closeQuietly(cursor);
        }

        return 0;
    }

    @AnyThread
    @WorkerThread
    void deleteBiLog(@NonNull LogEntry entry) {
        try {
            if (DebugFlags.LOCAL_DEBUG) {
                DebugLog.localDebug(TAG, "BiLog deleted: " + entry.rowId % 1000L);
            }
            // Deletes by the row id captured when the entry was read, so only that row goes, even
            // if newer rows share its timestamp.
            mDb.delete(TABLE_TRANS, COLUMN_ROWID + "=" + entry.rowId, null);
        } catch (SQLiteException e) {
            DebugLog.e(TAG, "Unable to delete record", e);
        }
    }

    @AnyThread
    @WorkerThread
    void deleteBiLogs(@Nullable List<LogEntry> entries) {
        // A null or empty list returns without touching the database.
        if (entries == null || entries.size() == 0)
            return;

        if (DebugFlags.LOCAL_DEBUG) {
            StringBuilder sb = new StringBuilder(200).append("BiLog deleted: ");
            for (LogEntry entry : entries) {
                sb.append(entry.rowId % 1000L).append(",");
            }
            DebugLog.localDebug(TAG, sb.toString());
        }

        // Joins the ids into a comma list, e.g. ids 1, 5 and 9 give "_ID IN (1,5,9)"; the ids are
        // longs, so they can be placed in the SQL text directly.
        StringBuilder sb = new StringBuilder();
        for (LogEntry entry : entries) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(entry.rowId);
        }

        try {
            mDb.delete(TABLE_TRANS, COLUMN_ROWID + " IN (" + sb + ")", null);
        } catch (SQLiteException e) {
            DebugLog.e(TAG, "Unable to delete records", e);
        }
    }

    @AnyThread
    @WorkerThread
    void purgeAllBiLog() {
        if (!ensureDatabase())
            return;

        try {
            // A null where clause deletes every row of bi_logs across all environments.
            mDb.delete(TABLE_TRANS, null, null);
        } catch (SQLiteException e) {
            DebugLog.e(TAG, "Unable to delete records", e);
        }
    }

    @AnyThread
    @WorkerThread
    boolean hasTwitterEvents() {
        if (!ensureDatabase())
            return false;

        Cursor cursor = null;
        try {
            cursor = mDb.query(TABLE_TWITTER, new String[]{COLUMN_ROWID}, null, null, null, null, null, String.valueOf(1));
            if (cursor == null)
                return false;

            return cursor.moveToNext();
        } catch (SQLiteException e) {
            DebugLog.e(TAG, "Unable to query records", e);
        } finally {
            closeQuietly(cursor);
        }

        return false;
    }

    @AnyThread
    @WorkerThread
    @NonNull
    List<LogEntry> queryTwitterEventContent(int count) {
        // Twitter events are always read oldest first, with count as the LIMIT.
        String orderBy = COLUMN_TIMESTAMP + " ASC";
        List<LogEntry> list = new ArrayList<>();

        if (!ensureDatabase())
            return list;

        Cursor cursor = null;
        try {
            cursor = mDb.query(TABLE_TWITTER, new String[]{COLUMN_ROWID, COLUMN_CONTENT}, null, null, null, null, orderBy, Integer.toString(count));
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    LogEntry entry = new LogEntry();
                    entry.rowId = cursor.getLong(0);
                    entry.content = cursor.getString(1);

                    list.add(entry);
                }

                if (DebugFlags.LOCAL_DEBUG) {
                    StringBuilder sb = new StringBuilder(200).append("Twitter queried: ");
                    for (LogEntry entry : list) {
                        sb.append(entry.rowId % 1000L).append(",");
                    }
                    DebugLog.localDebug(TAG, sb.toString());
                }
            }
        } catch (SQLiteException e) {
            DebugLog.e(TAG, "Unable to query records", e);
        } finally {
            closeQuietly(cursor);
        }

        return list;
    }

    @AnyThread
    @WorkerThread
    void deleteTwitterEvents(@Nullable List<LogEntry> entries) {
        if (entries == null || entries.size() == 0)
            return;

        if (DebugFlags.LOCAL_DEBUG) {
            StringBuilder sb = new StringBuilder(200).append("Twitter deleted: ");
            for (LogEntry entry : entries) {
                sb.append(entry.rowId % 1000L).append(",");
            }
            DebugLog.localDebug(TAG, sb.toString());
        }

        // Same id list as in deleteBiLogs, applied to twitter_event.
        StringBuilder sb = new StringBuilder();
        for (LogEntry entry : entries) {
            if (sb.length() > 0) {
                sb.append(",");
            }
            sb.append(entry.rowId);
        }

        try {
            mDb.delete(TABLE_TWITTER, COLUMN_ROWID + " IN (" + sb + ")", null);
        } catch (SQLiteException e) {
            DebugLog.e(TAG, "Unable to delete records", e);
        }
    }

    @AnyThread
    @WorkerThread
    void purgeAllTwitterEvents() {
        if (!ensureDatabase())
            return;

        try {
            mDb.delete(TABLE_TWITTER, null, null);
        } catch (SQLiteException e) {
            DebugLog.e(TAG, "Unable to delete records", e);
        }
    }

    /**
     * Skips null or already closed cursors and only logs close failures, so it can run in finally
     * blocks without masking the original result.
     */
    private static void closeQuietly(@Nullable Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            try {
                cursor.close();
            } catch (Exception e) {
                DebugLog.w(TAG, "Unable to close cursor", e);
            }
        }
    }

    /**
     * One row read back from either table: rowId is the _ID value the delete methods use, and
     * content is the stored text.
     */
    public static class LogEntry {
        long rowId;
        String content;
    }
}
