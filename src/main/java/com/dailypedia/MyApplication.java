/*
 * Holds app-wide state in a process-wide instance that onCreate stores and getInstance returns, so
 * getInstance gives null before the application is created. Settings such as the database name,
 * file path and category flag are set here by one screen and read back by another. The static
 * quote list and the per-instance category list are shared through public fields. It also keeps
 * one editor for the app's private preferences and a reference to the latest progress dialog,
 * which cancelProgressBar dismisses.
 */
package com.dailypedia;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class MyApplication extends Application {

    /**
     * Static, unlike item_cats, so it is read as MyApplication.item_details without the instance;
     * the daily screen indexes both lists with the same value.
     */
    public static ArrayList<String> item_details;
    private static MyApplication instance;
    public ArrayList<String> item_cats;
    public int total_record;
    private SharedPreferences.Editor editor;
    private ProgressDialog mProgressDialog;
    private String dataBaseName;
    private String dbFilePath;
    /**
     * Starts empty rather than null, unlike the other strings here, which stay null until set.
     */
    private String dbPath = "";
    private String adUnitId;
    private String interstitalAdsId;
    private String mastername;
    private String about_master;
    private String top_title;
    private String masterImgNames;
    private String rateGooglePlay_msg;
    private String share_msg;
    private String in_app_billPublicKey;
    private String in_app_productsId;
    private boolean showAdAtSplash;
    private boolean hasCategory;
    private int app_icon, music_raw, arrow_left_image, arrow_right_image;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The Application is created before any activity, so screens calling getInstance in their
        // own onCreate get this object.
        instance = this;
    }

    public SharedPreferences getSharedPreferences() {
        // Always the package name in private mode, so every call reaches the same preferences file
        // that getEditor writes to.
        return getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Always the same editor, so values put through one call are stored by a later commit.
     */
    public SharedPreferences.Editor getEditor() {
        if (editor == null) {
            editor = getSharedPreferences().edit();
        }
        return editor;
    }

    public void progressBar(Context context, String message) {
        // Indeterminate (the final true) with an empty title; the reference is kept so
        // cancelProgressBar can dismiss it later.
        mProgressDialog = ProgressDialog.show(context, "", message, true);
    }

    public void cancelProgressBar() {
        // Clearing the reference after dismissal makes a second call do nothing.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    public String getDataBaseName() {
        return dataBaseName;
    }

    public void setDataBaseName_db(String dataBaseName) {
        this.dataBaseName = dataBaseName;
    }

    public String getDBFilePath() {
        return dbFilePath;
    }

    public void setDBFilePath(String dbFilePath) {
        this.dbFilePath = dbFilePath;
    }

    public String getDbPath() {
        return dbPath;
    }

    public void setDbPath(String dbPath) {
        this.dbPath = dbPath;
    }

    public boolean isHasCategory() {
        return hasCategory;
    }

    public void setHasCategory(boolean hasCategory) {
        this.hasCategory = hasCategory;
    }

    public void setShowAdAtSplash(boolean showAdAtSplash) {
        this.showAdAtSplash = showAdAtSplash;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInterstitalAdsId(String interstitalAdsId) {
        this.interstitalAdsId = interstitalAdsId;
    }

    public void setMastername(String mastername) {
        this.mastername = mastername;
    }

    public void setAbout_master(String about_master) {
        this.about_master = about_master;
    }

    public void setApp_icon(int app_icon) {
        this.app_icon = app_icon;
    }

    public void setTop_title(String top_title) {
        this.top_title = top_title;
    }

    public void setMusic_raw(int music_raw) {
        this.music_raw = music_raw;
    }

    public void setMasterImgNames(String masterImgNames) {
        this.masterImgNames = masterImgNames;
    }

    public void setRateGooglePlay_msg(String rateGooglePlay_msg) {
        this.rateGooglePlay_msg = rateGooglePlay_msg;
    }

    public void setShare_msg(String share_msg) {
        this.share_msg = share_msg;
    }

    public void setArrow_left_image(int arrow_left_image) {
        this.arrow_left_image = arrow_left_image;
    }

    public void setArrow_right_image(int arrow_right_image) {
        this.arrow_right_image = arrow_right_image;
    }

    public void setIn_app_billPublicKey(String in_app_billPublicKey) {
        this.in_app_billPublicKey = in_app_billPublicKey;
    }

    public void setIn_app_productsId(String in_app_productsId) {
        this.in_app_productsId = in_app_productsId;
    }
}
