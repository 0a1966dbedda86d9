/*
 * Keeps a queue of JSON events in one SQLite table capped at 10000 rows. Before inserting,
 * saveEvent counts the rows; at the cap it reads a batch with getOldestEvents and deletes through
 * that batch's last _id with deleteEventsUpTo. Each row stores the event's JSON text with a hash
 * suffix, which getOldestEvents checks when turning rows back into a JSON array. On an
 * SQLiteException the write paths close the helper and delete the file, so the next open rebuilds
 * an empty schema through onCreate.
 */
package ai.solsavia.analyse.code;

import ai.solsavia.common.util.log.DevLog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventDatabase {
    public static final String TAG = EventDatabase.class.getSimpleName() + ": ";

    private static final String eventTableName = "events";

    private static final String clickDataColumn = "clickdata";
    private static final String createTimeColumn = "creattime";
    private static final String tokenColumn = "token";

    /**
     * The _id is AUTOINCREMENT, so ids grow with insertion order and deleteEventsUpTo can drop
     * rows by _id. The token column is written only as an empty string here.
     */
    public static final String CREATE_TABLE_SQL =
            "CREATE TABLE "
                    + eventTableName
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + clickDataColumn
                    + " TEXT NOT NULL, "
                    + createTimeColumn
                    + " INTEGER NOT NULL, "
                    + tokenColumn
                    + " TEXT NOT NULL DEFAULT '')";

    public static final String CREATE_INDEX_SQL =
            "CREATE INDEX IF NOT EXISTS time_idx ON " + eventTableName + " (" + createTimeColumn + ");";

    public final EventDbHelper dbHelper;

    public EventDatabase(Context context) {
        this(context, "emaevent.db");
    }
    public EventDatabase(Context context, String dbName) {
        dbHelper = new EventDbHelper(context, dbName);
    }

    public static class EventDbHelper extends SQLiteOpenHelper {
        public final int maxEvents;
        public final File databaseFile;
        public EventDbHelper(Context context, String dbName) {
            // Schema version 1; a higher number here would send existing files through onUpgrade,
            // which drops all stored events.
            super(context, dbName, null, 1);
            databaseFile = context.getDatabasePath(dbName);
            maxEvents = 10000;
        }

        @Override public void onCreate(SQLiteDatabase db) {
            DevLog.logD(TAG + "Creating a new SDK events database");

            db.execSQL(CREATE_TABLE_SQL);
            db.execSQL(CREATE_INDEX_SQL);
        }

        @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            DevLog.logD(TAG + "Upgrading events database");

            db.execSQL("DROP TABLE IF EXISTS " + eventTableName);
            db.execSQL(CREATE_TABLE_SQL);
            db.execSQL(CREATE_INDEX_SQL);
        }

        /**
         * Closes the helper before deleting the file; any exception is swallowed and shows only as
         * a false result.
         */
        public boolean deleteDatabaseFile() {
            boolean deleted = false;
            try {
                close();
                deleted = databaseFile.delete();
            } catch(final Exception e) { }
            return deleted;
        }
    }

    /**
     * Deletes each row whose _id is at most cutoffId and returns how many rows remain, or -1 when
     * the database failed and its file was deleted.
     */
    public int deleteEventsUpTo(String cutoffId, int token) {
        ArgChecker.check(token);

        Cursor cursor = null;
        int queueDepth = -1;

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            db.delete(eventTableName, "_id <= ?", new String[] { cutoffId });
            cursor = db.rawQuery("SELECT COUNT(*) FROM " + eventTableName, null);
            cursor.moveToFirst();
            queueDepth = cursor.getInt(0);
        } catch (SQLiteException e) {
            DevLog.logE(TAG + "could not clean data from " + eventTableName, e);
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            dbHelper.deleteDatabaseFile();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        }

        return queueDepth;
    }

    /**
     * Returns the row count after the insert, -1 when the insert path failed and the file was
     * deleted, or -2 when the table was full and trimming read no batch or left no rows.
     */
    public int saveEvent(JSONObject value, int token) {
        boolean tableFull = false;
        File dbFile = dbHelper.databaseFile;

        // With no database file yet the count is skipped, so the first save never trims. If
        // counting throws, count stays 0 and the event is inserted without trimming.
        if (dbFile.exists()) {
            int maxEvents = dbHelper.maxEvents;
            Cursor cursor = null;
            long count = 0;
            try {
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                cursor = db.rawQuery("SELECT count(*) FROM " + eventTableName, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        count = cursor.getInt(cursor.getColumnIndexOrThrow("count(*)"));
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            tableFull = count >= maxEvents;
        }

        // When the table is full, drop the oldest batch before inserting
        if (tableFull) {
            DevLog.logD(TAG + "The data has reached the limit, oldest data will be deleted");
            // Up to 100 rows are read, and every row through the _id of the last one read is then
            // deleted.
            String[] oldestEvents = getOldestEvents(token, 100);
            if (oldestEvents == null) {
                return -2;
            }
            // deleteEventsUpTo returns the rows left, so 0 or its -1 failure value ends the save
            // with -2 and the event is not stored.
            int removeCount = deleteEventsUpTo(oldestEvents[0], 1);
            if (removeCount <= 0) {
                return -2;
            }
        }

        ArgChecker.check(token);

        Cursor cursor = null;
        int queueDepth = -1;

        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            ContentValues cv = new ContentValues();
            // The suffix is the String hashCode of the JSON text; for the event {} the stored text
            // is {}#hash#3938, since 123 * 31 + 125 = 3938.
            cv.put(clickDataColumn, value.toString() + "#hash#" + value.toString().hashCode());
            cv.put(createTimeColumn, System.currentTimeMillis());
            cv.put(tokenColumn, "");
            db.insert(eventTableName, null, cv);

            cursor = db.rawQuery("SELECT COUNT(*) FROM " + eventTableName, null);
            cursor.moveToFirst();
            queueDepth = cursor.getInt(0);

        } catch (SQLiteException e) {
            DevLog.logE(TAG + "could not add data to table " + eventTableName +
                    ". Re-initializing database.", e);
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            dbHelper.deleteDatabaseFile();

        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception ignored) {
                }
            }
        }

        return queueDepth;
    }

    /**
     * Empties the table; on failure the database file is deleted instead, which also leaves no
     * events.
     */
    public void clearEvents(int token) {
        ArgChecker.check(token);
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete(eventTableName, null, null);
        } catch (SQLiteException e) {
            DevLog.logE(TAG + "Could not clean records. Re-initializing database.", e);
            dbHelper.deleteDatabaseFile();
        }
    }

    /**
     * Returns {_id of the last row read, JSON array text of the rows that passed checks}, or null
     * when no row parsed or on error; limit caps the row count.
     */
    public String[] getOldestEvents(int token, int limit) {
        ArgChecker.check(token);

        String lastId = null;
        String data = null;
        Cursor cursor = null;

        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            cursor = db.rawQuery("SELECT * FROM " + eventTableName +
                            " ORDER BY ?" + " ASC LIMIT ?",
                    new String[]{createTimeColumn, "" + limit});

            if (cursor != null) {
                JSONArray infos = new JSONArray();
                while (cursor.moveToNext()) {
                    // lastId is taken on the final row before that row's content is checked, so it
                    // is set even if that row is then skipped.
                    if (cursor.isLast()) {
                        lastId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                    }
                    try {
                        String content = cursor.getString(
                                cursor.getColumnIndexOrThrow(clickDataColumn));

                        if (TextUtils.isEmpty(content)) {
                            continue;
                        }
                        // Stored as "<json>#hash#<hashCode>"; entries whose hash does not match are skipped
                        int hashIndex = content.lastIndexOf("#hash#");
                        // Rows without the marker are parsed as plain JSON. For {}#hash#3938 the
                        // split gives hash text 3938 and content {}, whose hashCode is 3938, so
                        // the row is kept; any mismatch skips it.
                        if (hashIndex > -1) {
                            String hashStr = content.substring(hashIndex);
                            hashStr = hashStr.replaceFirst("#hash#", "");
                            content = content.substring(0, hashIndex);
                            if (TextUtils.isEmpty(content) || TextUtils.isEmpty(hashStr) ||
                                    !hashStr.equals(String.valueOf(content.hashCode()))) {
                                continue;
                            }
                        }
                        infos.put(new JSONObject(content));
                    } catch (JSONException e) {
                    }
                }
                // An empty array leaves data null, so the method returns null even when lastId was
                // read.
                if (infos.length() > 0) {
                    data = infos.toString();
                }
            }
        } catch (SQLiteException e) {
            DevLog.logE(TAG + "Could not pull records out of database " + eventTableName, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (lastId != null && data != null) {
            return new String[] {lastId, data};
        } else {
            return null;
        }
    }
}
