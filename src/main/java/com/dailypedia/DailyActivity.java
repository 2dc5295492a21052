/*
 * Shows one quote a day, with its category when the app has categories, taken from lists shared
 * through MyApplication. The screen hands itself to the DataBaseHelper singleton as the callback,
 * so filling the views can wait for the database file. populateQuotes opens the database first and
 * reads the lists only afterwards.
 */
package com.dailypedia;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.dailypedia.dbFileDownload.PopulateDataInterface;
import com.db.DataBaseHelper;
import com.talnelor.awakening.daily.R;

import java.util.Calendar;

public class DailyActivity extends Activity implements PopulateDataInterface {

    private MyApplication myApplication;
    private DataBaseHelper dataBaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.daily);

        myApplication = MyApplication.getInstance();
        dataBaseHelper = DataBaseHelper.getInstance(this, this);
        // When the file is not there yet, the download's callback calls populateQuotes instead.
        if (dataBaseHelper.isLoadDBFile()) {
            populateQuotes();
        }
    }

    @Override
    public void populateQuotes() {
        dataBaseHelper.openDataBase();
        // The download's callback may come on another thread; views change on the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                // Day of year modulo the quote count: day 45 with 30 quotes gives index 15. The
                // list must not be empty. The same index picks the category, so both lists must
                // run row for row.
                int index = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % MyApplication.item_details.size();
                ((TextView) findViewById(R.id.daily_quote)).setText(MyApplication.item_details.get(index));
                if (myApplication.isHasCategory()) {
                    ((TextView) findViewById(R.id.daily_category)).setText(myApplication.item_cats.get(index));
                }
            }
        });
    }
}
