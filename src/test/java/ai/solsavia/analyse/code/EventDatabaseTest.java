/*
 * Checks EventDatabase's event queue end to end. saveEvent returns the running row count.
 * getOldestEvents returns a pair: an id string and the JSON array text of the events read.
 * deleteEventsUpTo with that id removes what was read. Rows whose hash or JSON fails are skipped.
 * A full table sheds its oldest hundred rows before a save, and an SQLite error deletes the file
 * so the next save starts over.
 */
package ai.solsavia.analyse.code;

import static org.junit.Assert.*;

import ai.solsavia.SdkTestCase;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class EventDatabaseTest extends SdkTestCase {

    /**
     * Each test runs with its own Robolectric application, so "test.db" starts empty and the first
     * save returns 1.
     */
    private final EventDatabase database = new EventDatabase(RuntimeEnvironment.getApplication(), "test.db");

    /**
     * Writes straight into the events table and bypasses saveEvent, so tests can plant click data
     * in any shape, such as a wrong hash or none.
     */
    private void insertRaw(SQLiteDatabase db, String clickData) {
        ContentValues values = new ContentValues();
        values.put("clickdata", clickData);
        values.put("creattime", System.currentTimeMillis());
        db.insert("events", null, values);
    }

    @Test
    public void savesReadsDeletesAndClears() throws Exception {
        for (int i = 1; i <= 3; i++) {
            assertEquals(i, database.saveEvent(new JSONObject().put("n", i), 1));
        }
        String[] oldest = database.getOldestEvents(1, 2);
        JSONArray events = new JSONArray(oldest[1]);
        assertEquals(2, events.length());
        assertEquals(1, events.getJSONObject(0).getInt("n"));

        // Passing back oldest[0] removes both rows just read, so the next read begins at n=3.
        assertEquals(1, database.deleteEventsUpTo(oldest[0], 1));
        assertEquals(3, new JSONArray(database.getOldestEvents(1, 10)[1]).getJSONObject(0).getInt("n"));
        database.clearEvents(1);
        assertNull(database.getOldestEvents(1, 10));
    }

    @Test
    public void rowsWithABadHashOrBadJsonAreSkipped() throws Exception {
        SQLiteDatabase db = database.dbHelper.getWritableDatabase();
        // Row 1's hash does not match and row 2 is not JSON, so both are dropped. Row 3 carries
        // its own String.hashCode and row 4 has no hash suffix, so both are kept; oldest[0] is
        // then "4", the id of the last row scanned.
        insertRaw(db, "{\"n\":1}#hash#1");
        insertRaw(db, "not json");
        String good = "{\"n\":2}";
        insertRaw(db, good + "#hash#" + good.hashCode());
        insertRaw(db, "{\"n\":3}");

        String[] oldest = database.getOldestEvents(1, 10);
        assertEquals("4", oldest[0]);
        assertEquals("[{\"n\":2},{\"n\":3}]", oldest[1]);
    }

    @Test
    public void fullQueueDropsTheOldestHundredBeforeSaving() throws Exception {
        database.saveEvent(new JSONObject(), 1);
        SQLiteDatabase db = database.dbHelper.getWritableDatabase();
        // One transaction commits all the filler rows together instead of once per insert.
        db.beginTransaction();
        for (int i = 1; i < database.dbHelper.maxEvents; i++) {
            // 3938 is "{}".hashCode() (123*31+125), so each filler row passes the hash check.
            insertRaw(db, "{}#hash#3938");
        }
        db.setTransactionSuccessful();
        db.endTransaction();

        // The table holds 1 + (maxEvents-1) = maxEvents rows; the save first drops 100, then adds
        // one, giving maxEvents-99.
        assertEquals(database.dbHelper.maxEvents - 100 + 1, database.saveEvent(new JSONObject(), 1));
    }

    @Test
    public void sqliteErrorDeletesTheDatabaseFile() throws Exception {
        database.saveEvent(new JSONObject(), 1);
        // Dropping the table makes the next query fail inside SQLite.
        database.dbHelper.getWritableDatabase().execSQL("DROP TABLE events");

        assertEquals(-1, database.deleteEventsUpTo("1", 1));
        assertFalse(database.dbHelper.databaseFile.exists());
        // A fresh database is built after the file was deleted, so the count restarts at 1.
        assertEquals(1, database.saveEvent(new JSONObject(), 1));
    }
}
