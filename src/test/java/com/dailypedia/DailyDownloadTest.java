/*
 * Checks the first open when the server holds the file. A wait dialog shows, one request goes to
 * the configured path, and the quote matches today's row of the served file. The database path is
 * recorded, and the dialog is gone afterwards.
 */
package com.dailypedia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DailyDownloadTest extends DailyScreen {

    @Test
    public void firstOpenDownloadsTheFileAndShowsTodaysQuote() throws Exception {
        DailyActivity daily = open();
        ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please wait...", shadowOf(wait).getMessage().toString());

        assertArrayEquals(todaysQuote(SERVED_DB), shown(daily));
        assertEquals("/SpiritualAwakening/dailypedia.db", server.takeRequest().getPath());
        assertEquals(daily.getDatabasePath("awakeningdaily").getPath(), myApplication.getDbPath());
        assertFalse(wait.isShowing());
    }
}
