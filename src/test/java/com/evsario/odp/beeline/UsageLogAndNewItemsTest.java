/*
 * The tests work on LogDB and NewItemsDB directly, and each clears its table first so earlier rows
 * do not count. The purge check writes a backdated row straight into the log table of userlog.db,
 * then calls initLogDB to run the start-up purge.
 */
package com.evsario.odp.beeline;

import com.evsario.odp.beeline.log.LogDB;
import com.evsario.odp.beeline.log.NewItemsDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import static org.junit.Assert.assertEquals;

/** The rules the sync's log upload and the drawer's badges rest on. */
@RunWith(RobolectricTestRunner.class)
public class UsageLogAndNewItemsTest {

    @Test
    public void logStoresEventsSkipsARepeatedPageAndPurgesMonthOldRows() {
        LogDB.clear();
        LogDB.pageView("home");
        LogDB.pageView("home");
        LogDB.sendUSSD("card:1", "*100#");
        LogDB.sendUSSD("card:1", "*100#");
        assertEquals("a page seen twice in a row is one row; commands always count", 3, LogDB.getEntries().size());

        // Inserts a row with a backdated timestamp through SQLite, bypassing LogDB.
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("userlog.db", 0, null);
        ContentValues old = new ContentValues();
        old.put("path", "old");
        // 31 days in ms is 31 × 24 × 3600 × 1000 = 2,678,400,000. The L keeps the product in long,
        // since it exceeds the int range.
        old.put("timestamp", System.currentTimeMillis() - 31L * 24 * 3600 * 1000);
        db.insert("log", null, old);
        db.close();
        // getEntries also returns the inserted row, so 3 + 1 = 4.
        assertEquals(4, LogDB.getEntries().size());
        LogDB.initLogDB(RuntimeEnvironment.getApplication());
        assertEquals("rows older than 30 days are purged on start", 3, LogDB.getEntries().size());
        LogDB.clear();
        assertEquals(0, LogDB.getEntries().size());
    }

    @Test
    public void newItemCountsAreStoredPerGroupAndUpdated() {
        NewItemsDB.clear();
        // -1 means no stored count, which differs from a stored 0.
        assertEquals("unknown group", -1, NewItemsDB.getItemsCount("10"));
        NewItemsDB.store("10", 2);
        NewItemsDB.store("20", 1);
        assertEquals(2, NewItemsDB.getItemsCount("10"));
        // Storing again for a known group replaces its count instead of adding to it.
        NewItemsDB.store("10", 0);
        assertEquals("opening the group resets its count", 0, NewItemsDB.getItemsCount("10"));
        assertEquals(1, NewItemsDB.getItemsCount("20"));
    }
}
