/*
 * Runs the launcher activity and lets 2 s of its timed messages pass so the logo is gone. It then
 * taps the button and lets 2.3 s pass before building the activity Splash asked to start. Each
 * screen is dumped by show, which walks the view tree depth first for its texts and renders the
 * decor view into a PNG.
 */
package com.talnelor.awakening.daily;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dailypedia.DailyActivity;
import com.dailypedia.DailyScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The README's start: runs the app under Robolectric, its host here, from the manifest's launcher,
 * taps "View Quote" and opens the screen that Splash starts, printing each screen's visible texts
 * and writing a PNG of it under target/. Not part of the test run; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Activity splash = start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        // 2000 ms is past the 1900 ms after which SplashTest sees the logo hidden.
        SplashTest.runUntil(SystemClock.uptimeMillis() + 2000);
        shadowOf(Looper.getMainLooper()).idle();
        show(splash);

        splash.findViewById(R.id.viewQuoteBtn).performClick();
        // 2300 ms covers the 2200 ms wait of a subscribed user as well as the 800 ms one after an
        // ad.
        SplashTest.runUntil(SystemClock.uptimeMillis() + 2300);
        // Under Robolectric the started activity is only recorded as an intent, so it is built
        // here from that intent.
        DailyActivity daily = (DailyActivity) start(shadowOf(splash).getNextStartedActivity());
        DailyScreen.shown(daily);
        show(daily);
    }

    private Activity start(Intent intent) throws ClassNotFoundException {
        // Resolves the class from the intent's component name, so any activity Splash names can be
        // built; a class that is not an Activity makes asSubclass throw ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void show(Activity activity) throws IOException {
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + name);
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The root must already be laid out: a width or height of zero makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist; FileOutputStream does not create it.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: target/" + name + ".png");
    }

    private void printTexts(View view) {
        // A shown, non-empty TextView is printed and not descended into; other groups are searched
        // child by child. Buttons are TextViews, so their labels print too.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
