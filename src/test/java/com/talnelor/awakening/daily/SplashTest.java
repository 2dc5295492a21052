/*
 * Drives the splash screen under Robolectric, running its timed messages by hand. It checks when
 * Splash hands its settings to MyApplication, when the logo hides and when pressing View Quote
 * moves on to the daily screen. Each deadline is bracketed: one millisecond before it nothing has
 * happened, and at or just after it the effect is seen. Preferences written through the shared
 * editor before start() choose the path: the ad counter below its threshold, a loaded ad, or a
 * subscribed user.
 */
package com.talnelor.awakening.daily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.dailypedia.DailyActivity;
import com.dailypedia.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private MyApplication myApplication;
    private ActivityController<Splash> controller;
    private Splash splash;

    @Before
    public void setUp() {
        myApplication = MyApplication.getInstance();
    }

    private void start() {
        controller = Robolectric.buildActivity(Splash.class).setup();
        splash = controller.get();
    }

    /**
     * Runs Splash's timed messages (on its own HandlerThread) until the given uptime. What they post
     * to the main looper waits for its idle(), which may move the clock on.
     */
    static void runUntil(long uptime) {
        // Picks the UIHandler thread with the highest id, the most recently created, when several
        // are alive in the same JVM; with none, newest stays null and the next line fails.
        HandlerThread newest = null;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof HandlerThread && thread.getName().equals("UIHandler")
                    && (newest == null || thread.getId() > newest.getId())) {
                newest = (HandlerThread) thread;
            }
        }
        // Idles that looper for the gap between now and the target: now at 1000 and a target of
        // 1099 runs 99 ms of due messages.
        shadowOf(newest.getLooper()).idleFor(Duration.ofMillis(uptime - SystemClock.uptimeMillis()));
    }

    private long pressViewQuote() {
        // Taken before the click, so each test measures its deadlines from the press.
        long pressed = SystemClock.uptimeMillis();
        splash.findViewById(R.id.viewQuoteBtn).performClick();
        return pressed;
    }

    /** Splash finishes as it starts the daily screen. */
    private void assertMovedToTheDailyScreen() {
        assertTrue(splash.isFinishing());
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(DailyActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void handsItsSettingsOnThenHidesTheLogo() {
        // created and shown bracket setup(): a message sent during creation with a 100 ms delay is
        // due between created + 100 and shown + 100. The test checks just before the earlier bound
        // and at the later one.
        long created = SystemClock.uptimeMillis();
        start();
        long shown = SystemClock.uptimeMillis();
        runUntil(created + 99);
        assertNull(myApplication.getDataBaseName());

        runUntil(shown + 100);
        assertEquals("awakeningdaily", myApplication.getDataBaseName());
        assertEquals("SpiritualAwakening/dailypedia.db", myApplication.getDBFilePath());
        assertTrue(myApplication.isHasCategory());
        runUntil(created + 1899);
        // Whatever the timed message posted to the main looper runs only on this idle().
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_first).getVisibility());

        runUntil(shown + 1900);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, splash.findViewById(R.id.splash_first).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.splash_logo).getVisibility());
    }

    @Test
    public void belowTheThresholdTheCounterGrowsAndNoAdIsLoaded() {
        // Stored as 0 before start; starting raises it to 1, which is still below the threshold,
        // so the press loads no ad and the button stays visible.
        myApplication.getEditor().putInt("isShowFulScreenAd", 0).commit();
        start();
        assertEquals(1, myApplication.getSharedPreferences().getInt("isShowFulScreenAd", -1));

        pressViewQuote();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.viewQuoteBtn).getVisibility());
    }

    @Test
    public void viewQuoteShowsTheLoadedAdThenOpensTheDailyScreen() {
        start();
        long pressed = pressViewQuote();
        // The press resets this preference to 0 and hides the button; the latest dialog is already
        // dismissed.
        assertEquals(0, myApplication.getSharedPreferences().getInt("isShowDailypediaAllInOneAD", -1));
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.viewQuoteBtn).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The move comes 800 ms after the press: not yet at 799, done by 850.
        runUntil(pressed + 799);
        assertFalse(splash.isFinishing());
        runUntil(pressed + 850);
        assertMovedToTheDailyScreen();
    }

    @Test
    public void subscribedUserGetsNoAdAndMovesAfterTheDelay() {
        // A subscribed user gets a progress dialog, the button stays visible, and the move comes
        // 2200 ms after the press; the dialog closes once the main looper runs.
        myApplication.getEditor().putBoolean("IsSubscriptionDone", true).commit();
        start();
        long pressed = pressViewQuote();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.viewQuoteBtn).getVisibility());
        // Back pressed during the wait does not finish the screen.
        splash.onBackPressed();
        assertFalse(splash.isFinishing());

        runUntil(pressed + 2199);
        assertFalse(splash.isFinishing());
        runUntil(pressed + 2250);
        assertMovedToTheDailyScreen();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(progress.isShowing());
    }

    @Test
    public void leavingBeforeTheMoveCancelsIt() {
        myApplication.getEditor().putBoolean("IsSubscriptionDone", true).commit();
        start();
        long pressed = pressViewQuote();
        // Leaving before the 2200 ms deadline; running well past it still leaves Splash
        // unfinished.
        controller.userLeaving();

        runUntil(pressed + 3000);
        assertFalse(splash.isFinishing());
    }
}
