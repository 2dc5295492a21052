package com.dailypedia;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import com.talnelor.awakening.daily.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Calendar;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/**
 * The daily screen as Splash leaves it, with MockWebServer as the database file server: it serves
 * the stand-in's file for its path and 404 for others. Each test class runs in a JVM of its own,
 * since DataBaseHelper is a singleton.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class DailyScreen {

    /**
     * Relative to the working directory, so the tests must run from the folder holding src and
     * stubs.
     */
    static final String SERVED_DB = "stubs/server/SpiritualAwakening/dailypedia.db";
    static final String ASSET_DB = "src/main/assets/dailypedia.db";

    final MockWebServer server = new MockWebServer();
    MyApplication myApplication;

    @Before
    public void setUp() throws IOException {
        final Buffer served = new Buffer().readFrom(new FileInputStream(SERVED_DB));
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().equals("/SpiritualAwakening/dailypedia.db")) {
                    // A clone per response, since writing a Buffer out empties it.
                    return new MockResponse().setBody(served.clone());
                }
                // Any other path gets 404, which DailyServerErrorTest relies on.
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        // Must be set before ApiClient first builds its client, which keeps the first URL it sees.
        System.setProperty("db.server.url", server.url("/").toString());

        // The settings that Splash's message 0 hands on before it opens the daily screen.
        myApplication = MyApplication.getInstance();
        myApplication.setDataBaseName_db("awakeningdaily");
        myApplication.setDBFilePath("SpiritualAwakening/dailypedia.db");
        myApplication.setHasCategory(true);
    }

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    DailyActivity open() {
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(DailyActivity.class).setup().get();
    }

    /** Waits for the quote that the download's callback shows, and returns the quote and category. */
    public static String[] shown(DailyActivity daily) throws InterruptedException {
        TextView quote = daily.findViewById(R.id.daily_quote);
        // Up to 200 tries of 50 ms, about 10 s; idle() runs what the download posted to the UI
        // thread.
        for (int i = 0; i < 200 && quote.getText().length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        TextView category = daily.findViewById(R.id.daily_category);
        return new String[]{quote.getText().toString(), category.getText().toString()};
    }

    /** Today's row of a database file: the day of the year modulo the number of quotes. */
    static String[] todaysQuote(String dbFile) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile, null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.rawQuery("SELECT Item_txt, Item_Cat FROM Pediadaily", null);
        // Mirrors DailyActivity's index; an empty table makes the modulo throw.
        cursor.moveToPosition(Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % cursor.getCount());
        String[] row = {cursor.getString(0), cursor.getString(1)};
        cursor.close();
        db.close();
        return row;
    }
}
