/*
 * With the server shut down before the screen opens, the quote comes from the bundled asset
 * database.
 */
package com.dailypedia;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class DailyNoServerTest extends DailyScreen {

    @Test
    public void withNoServerTheAssetIsCopied() throws Exception {
        server.shutdown();

        assertArrayEquals(todaysQuote(ASSET_DB), shown(open()));
    }
}
