/*
 * Keeps one shared SQLite database of text items for the app. It finds the database file, fills it
 * either by downloading it or by copying a bundled asset, and reads every row into lists held by
 * MyApplication. getInstance builds the single helper, and its file name comes from MyApplication.
 * isLoadDBFile then decides whether the file is ready or must be downloaded, and openDataBase
 * reads the table. After a download, the PopulateDataInterface callback tells the caller to read.
 * If the table is empty or won't open, the code copies the asset and reads again, and getData
 * closes the open handle each time it finishes.
 */
package com.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.dailypedia.MyApplication;
import com.dailypedia.dbFileDownload.ApiClient;
import com.dailypedia.dbFileDownload.ApiInterface;
import com.dailypedia.dbFileDownload.PopulateDataInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DataBaseHelper extends SQLiteOpenHelper {

    private static final String CREATE_TABLE_NFO = "CREATE TABLE android_metadata (_id integer primary key autoincrement,locale text);";
    /**
     * createTables swaps the DATABASE_TABLE_NAME token for a real table name.
     */
    private static final String DATABASE_CREATE_with_Cat = "create table DATABASE_TABLE_NAME(" + "_id integer primary key autoincrement, Item_txt text not null,Item_Cat text not null);";
    private static final String DATABASE_CREATE = "create table DATABASE_TABLE_NAME(" + "Item_txt text not null, Item_ID integer primary key autoincrement);";
    /**
     * Every query here reads this table.
     */
    private static final String DATABASE_TABLE_PEDIA = "Pediadaily";
    /**
     * The bundled asset that copyDataBase reads, whatever DB_NAME is set to.
     */
    private static final String DB_NAME_Default = "dailypedia.db";

    /**
     * getInstance overwrites this with the configured name before building the helper, so both the
     * helper's file and db_path use that name.
     */
    private static String DB_NAME = "dailypedia.db";
    /**
     * Set only in getInstance, and almost every method uses it, so getInstance must run before
     * anything else.
     */
    private static MyApplication myApplication;
    /**
     * The single helper: after the first call, later getInstance calls ignore their context and
     * callback arguments.
     */
    private static DataBaseHelper _dbHelper = null;
    private final String TAG = getClass().getName();
    /**
     * The handle opened by openDataBase; it is set back to null after each close, so null means
     * not open here.
     */
    private SQLiteDatabase myDataBase = null;
    private Context myContext;
    /**
     * Absolute file path. It starts as the path built in the constructor and is then replaced by
     * the path SQLite reports or the one saved in MyApplication.
     */
    private String db_path;
    /**
     * Set only after a download finishes writing and never reset, so it stays true for later
     * callbacks on this instance.
     */
    private boolean isDBFileDownLoaded;
    private PopulateDataInterface populateData;

    /**
     * Schema version is fixed at 1, and the default path is built from the package name and the
     * current DB_NAME.
     */
    private DataBaseHelper(Context context, PopulateDataInterface populateData) throws IOException {
        super(context, DB_NAME, null, 1);
        this.myContext = context;
        this.populateData = populateData;
        db_path = "/data/data/" + context.getPackageName() + "/databases/" + DB_NAME;
    }

    /**
     * If the constructor throws, null is returned and _dbHelper stays null, so the next call tries
     * again.
     */
    public static DataBaseHelper getInstance(Context ctx, PopulateDataInterface populateData) {
        if (_dbHelper == null) {
            try {
                myApplication = MyApplication.getInstance();
                DB_NAME = myApplication.getDataBaseName();
                _dbHelper = new DataBaseHelper(ctx, populateData);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return _dbHelper;
    }

    /**
     * Queries Pediadaily through the helper's own connection, not myDataBase, then stores the row
     * count and passes the cursor to getData; any exception is logged and dropped.
     */
    private void readAssets() {
        try {
            Log.d(TAG, "Database readAssets");
            SQLiteDatabase db = this.getWritableDatabase();
            final String[] columns_cat = new String[]{"Item_Cat", "Item_ID", "Item_txt"};
            final String[] columns = new String[]{"Item_ID", "Item_txt"};
            // Item_Cat is requested only when categories are on, which matches getData reading
            // that column only then.
            final String[] user_columns = myApplication.isHasCategory() ? columns_cat : columns;
            Cursor c = db.query(DATABASE_TABLE_PEDIA, user_columns, null, null, null, null, null);
            Log.d(TAG, "read Assets: " + c.getCount());
            myApplication.total_record = c.getCount();
            getData(c);
        } catch (Exception e) {
            Log.d(TAG, "read Assets Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the file can be read now, and false when a download has started and the
     * caller must wait for populateQuotes. If the file exists, the path saved in MyApplication is
     * used unless it is empty. Otherwise the helper creates the file to learn its real path, saves
     * that path, closes the file and downloads into it; if no open database results, the asset is
     * copied instead. A SQLiteException also returns true.
     */
    public boolean isLoadDBFile() {
        try {
            boolean isDbCreated;
            boolean dbExit = checkDataBase();
            if (dbExit) {
                db_path = myApplication.getDbPath().length() == 0 ? db_path : myApplication.getDbPath();
                isDbCreated = true;
            } else {
                myApplication.progressBar(myContext, "Please wait...");
                // onCreate does nothing, so this leaves an empty file at the path, and the
                // download then overwrites it.
                myDataBase = this.getWritableDatabase();
                if(myDataBase != null && myDataBase.isOpen()){
                    db_path = myDataBase.getPath();
                    Log.d(TAG, "Database path: "+db_path);
                    myApplication.setDbPath(db_path);
                    if (myDataBase != null) {
                        myDataBase.close();
                        myDataBase = null;
                    }

                    isDbCreated = false;
                    downLoadDBFile(myContext, db_path);
                }else{
                    copyDataBase();
                    isDbCreated = true;
                    Log.d(TAG, "Database copyDataBase");
                }
            }
            return isDbCreated;
        } catch (SQLiteException e) {
            Log.d(TAG, "Database load DB File: " + e);
            return true;
        }
    }

    /**
     * Checks only that the file exists, so an empty file created earlier counts as present.
     */
    private boolean checkDataBase() {
        boolean isDBExit = false;
        try {
            File file = new File(db_path);
            isDBExit = file.exists();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDBExit;
    }

    /**
     * No schema is made here; the table is expected to come from the downloaded or copied file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Opens db_path for read and write if it isn't open yet and loads every row. If the table
     * turned out empty, it reads again through readAssets. On a SQLiteException it closes the
     * handle, copies the asset and loads again through the helper's readable connection; any other
     * exception falls back to readAssets.
     */
    public void openDataBase() throws SQLException {
        try {
            if (myDataBase == null) {
                myDataBase = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);
            }
            // The result is only logged and does not change what follows.
            boolean isExist =  tableExists(myDataBase, DATABASE_TABLE_PEDIA);
            Log.d(TAG, "tableExists: " +isExist);

            getData(selectItemDetails());
            Log.d(TAG, "tableExistsend: ");
            // An empty table makes getData set total_record to 0 and copy the asset, so readAssets
            // reads the refreshed file.
            if (myApplication.total_record == 0) {
                readAssets();
            }
        } catch (SQLiteException e) {
            if (myDataBase != null) {
                myDataBase.close();
                myDataBase = null;
            }
            Log.e(TAG, " Database SQLiteException openDataBase:" + e);
            e.printStackTrace();
            copyDataBase();
            myDataBase = this.getReadableDatabase();
            getData(selectItemDetails());
        } catch (Exception e) {
            Log.e(TAG, " Database Exception openDataBase:" + e);
            readAssets();
            e.printStackTrace();
        }
    }

    /**
     * First makes sure the file and its folder exist, both directly and through the helper, then
     * overwrites the file byte for byte from the asset. The target is getDatabasePath(DB_NAME),
     * not db_path. Failures are only logged.
     */
    private void copyDataBase() {
        try {
            File file = new File(db_path);
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
            db.close();
            db = this.getReadableDatabase();
            db.close();

            Log.d(TAG, "Database copying db file");
            try (InputStream myInput = myContext.getAssets().open(DB_NAME_Default);
                 OutputStream myOutput = new FileOutputStream(myContext.getDatabasePath(DB_NAME))) {
                byte[] buffer = new byte[1024];
                int length;

                // Copies 1024 bytes at a time until read reports no more bytes.
                while ((length = myInput.read(buffer)) > 0)
                    myOutput.write(buffer, 0, length);
                myOutput.flush();
            }
        } catch (Exception e) {
            Log.e(TAG, "Exception CopyDatabase" + e);
        }
    }

    /**
     * Returns every column of every row, or null if the query throws, for example when myDataBase
     * is null or the table is missing.
     */
    private Cursor selectItemDetails() {
        try {
            return myDataBase.rawQuery("SELECT * FROM " + DATABASE_TABLE_PEDIA, null);
        } catch (Exception e) {
            Log.d(TAG, "Database exception selectItemDetails:" + e);
        }
        return null;
    }

    /**
     * Rebuilds MyApplication.item_details, and item_cats when categories are on, from the cursor,
     * trimming each text so the two lists line up by index. For example, three rows with
     * categories give total_record 3 and two lists of size 3. An empty cursor copies the asset
     * instead. The cursor and myDataBase are always closed at the end.
     */
    private void getData(Cursor cursor) {
        try {
            myApplication.total_record = cursor.getCount();
            if (cursor.moveToFirst()) {
                // New lists are made only when there is at least one row, so an empty result
                // leaves the earlier lists in place.
                MyApplication.item_details = new ArrayList<>();
                myApplication.item_cats = new ArrayList<>();
                myApplication.total_record = cursor.getCount();
                do {
                    MyApplication.item_details.add(cursor.getString(cursor.getColumnIndex("Item_txt")).trim());
                    if (myApplication.isHasCategory()) {
                        myApplication.item_cats.add(cursor.getString(cursor.getColumnIndex("Item_Cat")).trim());
                    }
                } while (cursor.moveToNext());
            } else {
                copyDataBase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (myDataBase != null) {
            myDataBase.close();
            myDataBase = null;
        }
    }

    /**
     * The request runs asynchronously: enqueue returns at once, and isLoadDBFile has already
     * returned false. On success the body is streamed into dbPath 256 bytes at a time. If nothing
     * was written, or the server answers with an error, or the call fails, the asset is copied
     * instead. Every outcome ends by cancelling the progress bar and calling populateQuotes.
     */
    private void downLoadDBFile(final Context context, final String dbPath) {
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        Log.d(TAG, "Database Start to connecting.....");
        Call<ResponseBody> call = apiService.downloadFileWithDynamicUrlSync(myApplication.getDBFilePath());
        // This only warns the user; the request is still sent.
        if (myApplication.getDBFilePath().length() == 0) {
            Toast.makeText(context, "DB file path is not set, Please set the db file path from App!", Toast.LENGTH_LONG).show();
        }
        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                if (response.isSuccessful()) {
                    Log.d(TAG, "Database server contacted and has file");
                    // try-with-resources closes the stream and body even if the copy throws.
                    try (FileOutputStream fileOutputStream = new FileOutputStream(dbPath);
                         ResponseBody responseBody = response.body()) {
                        byte[] fileReader = new byte[256];
                        if (responseBody != null) {
                            InputStream inputStream = responseBody.byteStream();
                            int read;
                            while ((read = inputStream.read(fileReader)) != -1) {
                                fileOutputStream.write(fileReader, 0, read);
                            }
                            fileOutputStream.flush();
                            fileOutputStream.close();
                            inputStream.close();
                            isDBFileDownLoaded = true;
                            Log.d(TAG, "Database Db file downloaded");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // False here means the body was null or writing failed, so the asset is used
                    // instead.
                    if (!isDBFileDownLoaded) {
                        copyDataBase();
                    }
                } else {
                    copyDataBase();
                    Log.d(TAG, "Database server contact failed then read from copyDataBase");
                }
                myApplication.cancelProgressBar();
                // Tells the caller the file is in place and can now be read.
                populateData.populateQuotes();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d(TAG, "Database onFailure");
                copyDataBase();
                populateData.populateQuotes();
                myApplication.cancelProgressBar();
            }
        });
    }

    /**
     * Releases this class's own handle before the helper's connections.
     */
    @Override
    public synchronized void close() {

        if (myDataBase != null) {
            myDataBase.close();
            myDataBase = null;
        }

        super.close();
    }

    private SQLiteDatabase getDataBase(boolean myWritableDb) {
        return !myWritableDb ? this.getReadableDatabase() : this.getWritableDatabase();
    }

    /**
     * Runs on the helper's writable connection and returns the number of rows changed.
     */
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return getDataBase(true).update(table, values, whereClause, whereArgs);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Builds, but does not run, the CREATE TABLE text. For example, "Quotes" with categories gives
     * "create table Quotes(_id integer primary key autoincrement, Item_txt text not null,Item_Cat
     * text not null);".
     */
    private String createTables(String TABLE_NAME_QUOTES) {
        String DATABASE_CREATE_TABLE;
        if (myApplication.isHasCategory()) {
            DATABASE_CREATE_TABLE = DATABASE_CREATE_with_Cat.replace("DATABASE_TABLE_NAME", TABLE_NAME_QUOTES);
        } else {
            DATABASE_CREATE_TABLE = DATABASE_CREATE.replace("DATABASE_TABLE_NAME", TABLE_NAME_QUOTES);
        }
        return DATABASE_CREATE_TABLE;
    }

    /**
     * Counts rows of type table with this name in sqlite_master, and returns false for null
     * arguments or a closed database.
     */
    boolean tableExists(SQLiteDatabase mDatabase, String tableName)
    {
        if (tableName == null || mDatabase == null || !mDatabase.isOpen())
        {
            return false;
        }
        Cursor cursor = mDatabase.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[] {"table", tableName});
        if (!cursor.moveToFirst())
        {
            cursor.close();
            return false;
        }
        int count = cursor.getInt(0);
        cursor.close();
        return count > 0;
    }

    /**
     * Parses versionName as a float and compares it with "manifest_version", stored in preferences
     * named DB_NAME. If the installed version is newer, it stores it, deletes the database and
     * returns false. For example, stored 1.0 and installed "1.1" stores 1.1, deletes the file and
     * returns false. The stored default is 0.0, so the first check with any positive version also
     * deletes. A versionName that doesn't parse, such as "1.2.3", also returns false.
     */
    private boolean checkAppVersion() {
        SharedPreferences myPref = myContext.getSharedPreferences(DB_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = myPref.edit();

        boolean canUpdate = true;
        try {
            PackageInfo pInfo = myContext.getPackageManager().getPackageInfo(myContext.getPackageName(), 0);
            float myVersion = Float.parseFloat(pInfo.versionName);
            float pref_version = myPref.getFloat("manifest_version", 0.0f);
            if (myVersion > pref_version && editor != null) {
                editor.putFloat("manifest_version", myVersion);
                editor.apply();
                canUpdate = false;
                myContext.deleteDatabase(DB_NAME);
            }
        } catch (Exception e) {
            Log.e(TAG, "exception checkAppVersion: " + e);
            e.printStackTrace();
            canUpdate = false;
        }

        return canUpdate;
    }
}
