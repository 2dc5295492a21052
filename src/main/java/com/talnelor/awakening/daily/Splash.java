/*
 * Splash screen that loads this app's fixed settings into MyApplication and then opens
 * DailyActivity, sometimes after a full-screen interstitial ad. The constructor fills in the
 * settings. onCreate starts a background HandlerThread whose handler copies them into
 * MyApplication and, 1.8 seconds later, hides the splash views. Tapping the quote button schedules
 * a timed move to DailyActivity and shows a progress dialog. If the ad is displayed, cancelling
 * the dialog also drops that timer, and moving on waits until the ad is dismissed. Both paths
 * start DailyActivity and finish this screen.
 */
package com.talnelor.awakening.daily;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.dailypedia.DailyActivity;
import com.dailypedia.MyApplication;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.lang.ref.WeakReference;

public class Splash extends Activity {

    /**
     * Read from shared preferences in onCreate; when true, no ad is loaded or shown here.
     */
    private boolean IsSubscriptionDone;
    private MyApplication myApplication;
    /**
     * Drawable ids, joined into a comma-separated string for MyApplication.
     */
    private int [] masterImageAray;
    private String top_title;
    private boolean isNextActvityCalled;
    private HandlerThread mThread = null;
    private HandlerClass mHandler = null;
    /**
     * Decides whether onStart loads an ad and how long onViewQuote waits before moving on.
     */
    private boolean isShowAdAtSplash;
    private ProgressDialog mProgressDialog = null;
    private InterstitialAd interstitialFullScreen;
    /**
     * Passed to MyApplication, where DataBaseHelper uses it to decide whether rows carry Item_Cat.
     */
    private boolean isHasCategory       = true;
    private String dataBaseName;
    private final String MasterName;
    private final String about_master;
    private String rate_googlePLay_msg;
    private String share_msg;
    /**
     * Relative path that DataBaseHelper sends as its download request.
     */
    private String dbFilePath;
    private String base64EncodedPublicKey;
    private String inApp_productId;
    private final String adUnitId;
    private final String adUnitFscreen;
    private int app_icon, ringtone_file;

    /**
     * All per-app values are set here, and the final fields must be assigned in this constructor.
     */
    public Splash() {
        dataBaseName                = "awakeningdaily";
        isHasCategory               = true;
        MasterName                  = "Spiritual Awakening";
        about_master                = "For years Spiritual Awakening has spoken to a worldwide audience on timeless issues such as meditation, freedom, love, happiness, and enlightenment.";
        rate_googlePLay_msg         = "Rate " + MasterName + " Daily now on Google Play Store.";
        share_msg                   = "Share "+ MasterName +" Daily with your fellow devotees!";
        top_title                   = MasterName;
        dbFilePath                  = "SpiritualAwakening/dailypedia.db";
        isShowAdAtSplash            = true;
        adUnitId                    = "YOUR_BANNER_PLACEMENT_ID";
        adUnitFscreen               = "YOUR_INTERSTITIAL_PLACEMENT_ID";
        masterImageAray             = new int[]{R.drawable.daily1, R.drawable.daily2, R.drawable.daily3, R.drawable.daily4};
        app_icon                    = R.drawable.launch_icon;
        ringtone_file               = R.raw.chinese_music;
        base64EncodedPublicKey      = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        inApp_productId             = "make_ad_free_awakening";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        myApplication       = MyApplication.getInstance();
        IsSubscriptionDone  = myApplication.getSharedPreferences().getBoolean("IsSubscriptionDone", false);

        // The thread and handler are made once per instance; messages then run on that thread, not
        // on the UI thread.
        if (mHandler == null) {
            mThread = new HandlerThread("UIHandler");
            mThread.start();
            mHandler = new HandlerClass(mThread.getLooper(), this);
        }

        mHandler.sendEmptyMessageDelayed(0,100);
    }

    /**
     * Runs on the HandlerThread's looper. It holds Splash only through a WeakReference, so queued
     * messages don't keep a destroyed screen alive, and messages for a collected screen are
     * ignored.
     */
    private static class HandlerClass extends Handler {
        private final WeakReference<Splash> mSplash;

        HandlerClass(Looper looper, Splash splash) {
            super(looper);
            mSplash = new WeakReference<>(splash);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            final Splash splash = mSplash.get();
            if (splash != null) {
                switch (msg.what) {
                    case 0:
                        try {
                            final MyApplication myApplication = MyApplication.getInstance();
                            // Each id is followed by a comma, so four images give four ids with a
                            // comma at the end.
                            StringBuilder image_names = new StringBuilder();
                            for(int m: splash.masterImageAray){
                                image_names.append(m).append(",");
                            }
                            myApplication.setDBFilePath(splash.dbFilePath);
                            myApplication.setShowAdAtSplash(splash.isShowAdAtSplash);
                            myApplication.setDataBaseName_db(splash.dataBaseName);
                            myApplication.setAdUnitId(splash.adUnitId);
                            myApplication.setInterstitalAdsId(splash.adUnitFscreen);
                            myApplication.setMastername(splash.MasterName);
                            myApplication.setAbout_master(splash.about_master);
                            myApplication.setHasCategory(splash.isHasCategory);
                            myApplication.setApp_icon(splash.app_icon);
                            myApplication.setTop_title(splash.top_title);
                            myApplication.setMusic_raw(splash.ringtone_file);
                            myApplication.setMasterImgNames(image_names.toString());
                            myApplication.setRateGooglePlay_msg(splash.rate_googlePLay_msg);
                            myApplication.setShare_msg(splash.share_msg);
                            myApplication.setArrow_left_image(R.drawable.arrow_left);
                            myApplication.setArrow_right_image(R.drawable.arrow_right);
                            myApplication.setIn_app_billPublicKey(splash.base64EncodedPublicKey);
                            myApplication.setIn_app_productsId(splash.inApp_productId);
                        }catch (Exception ex){
                            Log.e("","exception :"+ex);
                            ex.printStackTrace();
                        }
                        // Sent even if copying threw, so the splash views are still hidden 1.8
                        // seconds later.
                        splash.mHandler.sendEmptyMessageDelayed(1,1800);
                        break;

                    case 1:
                        // Views must be changed on the UI thread, because this handler runs on the
                        // background thread.
                        splash.runOnUiThread(new Runnable() {
                            public void run() {
                                splash.findViewById(R.id.splash_first).setVisibility(View.GONE);
                                splash.findViewById(R.id.splash_logo).setVisibility(View.GONE);
                            }
                        });
                        break;

                    // Reached when the onViewQuote timer fires before any ad has cancelled it.
                    case 2:
                        splash.cancelProgressBar();
                        splash.displayToast("Load Next Screen: "+splash.isNextActvityCalled);
                        splash.isNextActvityCalled = true;
                        Intent intent = new Intent(splash, DailyActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        splash.startActivity(intent);
                        splash.finish();
                        break;

                    // Reached 800 ms after the ad is dismissed; onInterstitialDisplayed has
                    // already removed the dialog.
                    case 3:
                        Intent intent_full = new Intent(splash, DailyActivity.class);
                        intent_full.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        splash.startActivity(intent_full);
                        splash.finish();
                        break;

                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the screen becomes visible, so coming back from the background
        // loads a fresh ad.
        if (isShowAdAtSplash){
            disFullScreenAd();
        }
    }

    /**
     * Uses the counter "isShowFulScreenAd", which defaults to 2. An ad loads only when there is no
     * subscription and the counter is above 1; otherwise a counter below 2 goes up by one. For
     * example, a counter of 0 becomes 1 on this start and 2 on the next, and every later
     * unsubscribed start then loads an ad. Exceptions are logged and dropped.
     */
    private void disFullScreenAd() {
        try {
            int isShowfulAd = myApplication.getSharedPreferences().getInt("isShowFulScreenAd", 2);
            if (!IsSubscriptionDone && isShowfulAd > 1) {
                // The old ad is destroyed before it is replaced.
                if (interstitialFullScreen != null) {
                    interstitialFullScreen.destroy();
                }
                interstitialFullScreen = new InterstitialAd(this, adUnitFscreen);
                InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        // Hiding the button stops a second tap, and cancelProgressBar removes the
                        // pending message 2, so the timer can't open DailyActivity under the ad.
                        displayToast("onInterstitialDisplayed");
                        findViewById(R.id.viewQuoteBtn).setVisibility(View.INVISIBLE);
                        cancelProgressBar();
                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        isNextActvityCalled = true;
                        mHandler.sendEmptyMessageDelayed(3,800);
                        displayToast("onInterstitialDismissed "+isNextActvityCalled);
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        Log.e("", "adError ErrorMessage:" + adError.getErrorMessage());
                        Log.e("", "adError ErrorCode:" + adError.getErrorCode());
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Ad loaded callback
                        displayToast("onAdLoaded");
                        // The ad is shown here only while the progress dialog is up, meaning the
                        // user has already tapped; otherwise onViewQuote shows it on the tap.
                        if (!IsSubscriptionDone) {
                            if (mProgressDialog != null) {
                                cancelProgressBar();
                                interstitialFullScreen.show();
                            }
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        // Ad clicked callback
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {
                        // Ad impression logged callback
                    }
                };
                interstitialFullScreen.setAdListener(interstitialAdListener);
                interstitialFullScreen.loadAd();
            } else if (isShowfulAd < 2) {
                myApplication.getEditor().putInt("isShowFulScreenAd", (isShowfulAd + 1));
                myApplication.getEditor().commit();
            }
        } catch (Exception e) {
            Log.e("", "exception :" + e);
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The timer is queued first, so the screen moves on even with no ad: 2200 ms when ads are
     * shown at the splash, 1500 ms otherwise.
     */
    public void onViewQuote(View view) {
        mHandler.sendEmptyMessageDelayed(2,isShowAdAtSplash?2200:1500);
        progressBar();
        if (interstitialFullScreen != null) {
            if (interstitialFullScreen.isAdLoaded() && !IsSubscriptionDone) {
                interstitialFullScreen.show();
            }
        }

        // Starts at -1 when unset, so the first tap stores 0 and each tap adds one.
        int isShowfulAd = myApplication.getSharedPreferences().getInt("isShowDailypediaAllInOneAD", -1);
        Log.d("", "isShowDailypediaAllInOneAD: "+isShowfulAd);
        myApplication.getEditor().putInt("isShowDailypediaAllInOneAD", (isShowfulAd + 1));
        myApplication.getEditor().commit();

    }

    /**
     * A dialog that can't be cancelled; while it exists, onAdLoaded treats the user as having
     * tapped.
     */
    private void progressBar() {
        try {
            mProgressDialog = ProgressDialog.show(this, "", "", true);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);

        } catch (Exception e) {
            Log.e("", "exception :" + e);
            e.printStackTrace();
        }
    }

    /**
     * Removing message 2 here also cancels the automatic move to DailyActivity.
     */
    private void cancelProgressBar() {
        try {
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
            mHandler.removeMessages(2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        displayToast("onUserLeaveHint");
        cancelProgressBar();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored on the splash screen.
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isNextActvityCalled = true;
        // Quitting drops the pending timed messages, so a destroyed screen does not move on.
        mThread.quit();
    }

    private void displayToast(String message) {
        // Debug messages are switched off.
    }
}
