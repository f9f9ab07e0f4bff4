/*
 * Drives the app through Robolectric as a first install would go. It launches the manifest's
 * launcher activity and completes the onboarding with the name and birth date taken from system
 * properties. It then starts the main screen that the onboarding returns, launches once more and
 * follows the activity that launch starts. After each start the main looper is idled, and every
 * visible non-blank text in the window is printed, depth first.
 */
package com.talvivan.numerologija;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as Android does, from the manifest's LAUNCHER activity, and prints what each
 * screen shows: the onboarding, the main screen after it, and the next start.
 * Run: mvn -q test -Dtest=StartApp [-Dname="Ana Petrovic"] [-Ddate=1990-01-15]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Before
    public void freshInstall() {
        FreshApp.reset();
    }

    @Test
    public void start() {
        // The hidden texts' failed decoding is logged on every read: not what the screen shows
        System.setErr(new PrintStream(OutputStream.nullOutputStream()));
        // Both properties fall back to the profile the other tests use. The date must be
        // year-month-day with three numeric parts, or the split and parse below throw.
        String name = System.getProperty("name", "Ana Petrovic");
        String[] date = System.getProperty("date", "1990-01-15").split("-");
        print("First start", launch());
        // The month is passed zero-based, so 1990-01-15 becomes 1990, 0, 15.
        Intent main = AppStartTest.onboard(name, Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1,
                Integer.parseInt(date[2]));
        print("After the onboarding", start(main));
        // The second launch itself is not printed, only the activity it starts next.
        print("Next start", start(shadowOf(launch()).getNextStartedActivity()));
    }

    private static Activity launch() {
        return start(AppStartTest.launcherIntent());
    }

    private static Activity start(Intent intent) {
        Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        // Runs tasks posted up to three seconds ahead, so delayed UI work is on screen before the
        // texts are read.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            // Needs an explicit component; an intent without one fails here with a
            // NullPointerException.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(String title, Activity activity) {
        System.out.println("== " + title + ": " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // A view that is not shown hides its whole subtree, so returning here also skips its
        // children.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
            System.out.println("  " + ((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
