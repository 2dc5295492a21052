/*
 * Checks DataBaseHelper.update on the database the daily screen has set up: renaming a category
 * changes both the returned row count and the file at the recorded path.
 */
package com.dailypedia;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.db.DataBaseHelper;

import org.junit.Test;

public class DataBaseHelperUpdateTest extends DailyScreen {

    @Test
    public void updateChangesTheMatchingRows() throws Exception {
        DailyActivity daily = open();
        // Waits until the quote shows, so the database is in place before the update runs.
        shown(daily);
        ContentValues values = new ContentValues();
        values.put("Item_Cat", "Peace");

        int changed = DataBaseHelper.getInstance(daily, daily).update("Pediadaily", values, "Item_Cat = ?", new String[]{"Freedom"});

        // Exactly one row is in Freedom, so one row changes and none are left with the old name.
        assertEquals(1, changed);
        SQLiteDatabase saved = SQLiteDatabase.openDatabase(myApplication.getDbPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(1, DatabaseUtils.queryNumEntries(saved, "Pediadaily", "Item_Cat = 'Peace'"));
        assertEquals(0, DatabaseUtils.queryNumEntries(saved, "Pediadaily", "Item_Cat = 'Freedom'"));
        saved.close();
    }
}
