/*
 * Keeps event statistics in a single-table SQLite database, one row per event key, split into
 * basic and detailed rows by whether any latency bucket is above zero. The shared instance holds
 * the open database in db, so open(...) must succeed before any query or write. Every query passes
 * through first(), which returns a cursor already on its first row or null when nothing matched,
 * so callers test for null instead of calling moveToFirst. readRecord turns the current cursor row
 * into a ReportRecord, and insert and update build their column values through values().
 */
package cn.jpush.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The stats database: per event key, the sum of statuses, the count and the latency buckets.
 * Rows with latencies (events that succeeded) are the detailed records, the others the basic ones.
 */
public final class ReportDatabase extends SQLiteOpenHelper {
    private static final String TABLE = "report";
    private static final String[] COLUMNS = {"key", "app_key", "channel", "sdk_version", "type", "status_sum",
            "count", "fast", "medium", "slow", "reserved"};
    /**
     * Where clause that splits the rows: fast 0, medium 0, slow 1 gives 1 > 0, a detailed row; all
     * three at 0 gives a basic row.
     */
    private static final String DETAILED = "fast + medium + slow > 0";
    /**
     * One per process; getInstance builds it from the application context.
     */
    private static ReportDatabase instance;
    /**
     * Null until open(...) succeeds; every query, insert, update and delete dereferences it.
     */
    private SQLiteDatabase db;

    private ReportDatabase(Context context) {
        super(context, "jpush_report.db", null, 1);
    }

    /**
     * Synchronized so that two threads calling for the first time share one helper.
     */
    public static synchronized ReportDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new ReportDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE " + TABLE + " (key TEXT PRIMARY KEY, app_key TEXT, channel TEXT, sdk_version TEXT,"
                + " type TEXT, status_sum INTEGER, count INTEGER, fast INTEGER, medium INTEGER, slow INTEGER,"
                + " reserved INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }

    /**
     * Returns false instead of throwing when the database can't be opened; after a failure db
     * keeps its earlier value.
     */
    public synchronized boolean open(boolean writable) {
        try {
            db = writable ? getWritableDatabase() : getReadableDatabase();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Relies on query returning null for a key with no row; the cursor is only closed, never read.
     */
    public boolean exists(String key) {
        Cursor cursor = query(key);
        boolean found = cursor != null;
        if (found) {
            cursor.close();
        }
        return found;
    }

    /** The row of the key, positioned on it; null when there is none. */
    public Cursor query(String key) {
        return first(db.query(TABLE, COLUMNS, "key = ?", new String[]{key}, null, null, null));
    }

    public Cursor queryBasicRecords() {
        return first(db.query(TABLE, COLUMNS, "NOT (" + DETAILED + ")", null, null, null, null));
    }

    public Cursor queryDetailedRecords() {
        return first(db.query(TABLE, COLUMNS, DETAILED, null, null, null, null));
    }

    /**
     * A null cursor means no matching rows, so the count is 0 without a cursor to close.
     */
    public int countRecords(boolean basic) {
        Cursor cursor = basic ? queryBasicRecords() : queryDetailedRecords();
        if (cursor == null) {
            return 0;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Reads by column index in COLUMNS order, 0 key through 10 reserved; past the last row it
     * gives null, so a caller can stop a moveToNext loop on null.
     */
    public ReportRecord readRecord(Cursor cursor) {
        if (cursor == null || cursor.isAfterLast()) {
            return null;
        }
        return new ReportRecord(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                cursor.getString(4), cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getInt(8),
                cursor.getInt(9), cursor.getInt(10));
    }

    public void insert(String key, String appKey, String channel, String sdkVersion, String type, int statusSum,
                       int count, int fast, int medium, int slow, int reserved) {
        // The key is the primary key, so inserting a key that already exists makes
        // SQLiteDatabase.insert return -1, not replace the row; use update for an existing key.
        db.insert(TABLE, null, values(key, appKey, channel, sdkVersion, type, statusSum, count, fast, medium, slow, reserved));
    }

    public void update(String key, String appKey, String channel, String sdkVersion, String type, int statusSum,
                       int count, int fast, int medium, int slow, int reserved) {
        // Rewrites every column of the row, the key included, with the given values.
        db.update(TABLE, values(key, appKey, channel, sdkVersion, type, statusSum, count, fast, medium, slow, reserved),
                "key = ?", new String[]{key});
    }

    public void clearRecords() {
        db.delete(TABLE, null, null);
    }

    private static Cursor first(Cursor cursor) {
        // moveToFirst returns false on an empty result; closing that cursor here keeps empty
        // results from leaking open cursors.
        if (cursor != null && !cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        return cursor;
    }

    private static ContentValues values(String key, String appKey, String channel, String sdkVersion, String type,
                                        int statusSum, int count, int fast, int medium, int slow, int reserved) {
        ContentValues values = new ContentValues();
        Object[] data = {key, appKey, channel, sdkVersion, type, statusSum, count, fast, medium, slow, reserved};
        for (int i = 0; i < COLUMNS.length; i++) {
            // Each value is stored as text, count 3 as "3", and SQLite's INTEGER column affinity
            // turns numeric text back into an integer; a null string puts SQL NULL.
            values.put(COLUMNS[i], data[i] == null ? null : String.valueOf(data[i]));
        }
        return values;
    }
}
