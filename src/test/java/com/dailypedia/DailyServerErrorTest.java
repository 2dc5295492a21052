/*
 * A path the server answers with 404 also falls back to the asset database, after exactly one
 * request.
 */
package com.dailypedia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DailyServerErrorTest extends DailyScreen {

    @Test
    public void aServerErrorCopiesTheAsset() throws Exception {
        myApplication.setDBFilePath("SpiritualAwakening/missing.db");

        assertArrayEquals(todaysQuote(ASSET_DB), shown(open()));
        assertEquals(1, server.getRequestCount());
    }
}
