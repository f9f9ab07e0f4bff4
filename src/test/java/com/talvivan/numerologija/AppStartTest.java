/*
 * Walks SplashActivity through onboarding as a user would and checks that MainActivity then shows
 * the life path and that the next launch skips onboarding. The onboard helper here is also what
 * FreshApp.onboard uses for the other tests. A further test builds a version-1 profile database by
 * hand and checks that ProfileStore upgrades it while keeping the old row.
 */
package com.talvivan.numerologija;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.talvivan.numerologija.activities.MainActivity;
import com.talvivan.numerologija.activities.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.data.Profile;
import app.data.ProfileStore;

/** The app's start: the onboarding on a first start, the main screen straight away after it. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void freshInstall() {
        FreshApp.reset();
    }

    public static Intent launcherIntent() {
        // The package manager's launch intent, the same one a home-screen start would send to
        // SplashActivity.
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    public static void click(SplashActivity activity, int id) {
        FreshApp.click(activity.getWindow().getDecorView(), id);
    }

    /** Goes through the onboarding with the given birth name and date; returns the next screen. */
    public static Intent onboard(String name, int year, int month0, int day) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup().get();
        // Lets the splash screen's posted work finish before its views are touched.
        FreshApp.idle();
        ((DatePicker) splash.findViewById(R.id.datePicker)).updateDate(year, month0, day);
        // Gender and the check box are set before the name is entered and confirmed.
        click(splash, R.id.radio_female);
        click(splash, R.id.check);
        ((EditText) splash.findViewById(R.id.edit_text)).setText(name);
        click(splash, R.id.confirm);
        // The first skip is always clicked; a second skip view may still be on screen, and is
        // clicked only if it is present.
        click(splash, R.id.skip);
        View offerSkip = splash.findViewById(R.id.skip);
        if (offerSkip != null) {
            click(splash, R.id.skip);
        }
        // The activity the splash asked to start last, or null if onboarding did not finish.
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstStartOnboardsThenNextStartOpensMainScreen() {
        Intent next = onboard("Ana Petrovic", 1990, 0, 15);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        FreshApp.idle();
        // 15.1.1990: 1 + 5 + 1 + 1 + 9 + 9 + 0 = 26, 2 + 6 = 8
        assertEquals("8", ((TextView) main.findViewById(R.id.solrotec_number)).getText().toString());

        // A second launch, with the profile now stored, starts MainActivity without onboarding.
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class, launcherIntent()).setup().get();
        FreshApp.idle();
        assertEquals(MainActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAStoredMainProfileIdTheFirstProfileIsShown() {
        Intent next = onboard("Ana Petrovic", 1990, 0, 15);
        // commit() writes at once, so the key is already gone when the reset below makes the app
        // reload from storage.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .remove("main_profile_id").commit();
        // Dropping the singletons makes MainActivity load profiles again without the stored main
        // id, and it falls back to the first record.
        FreshApp.reset();
        MainActivity main = FreshApp.startMain(next).get();
        assertEquals("8", ((TextView) main.findViewById(R.id.solrotec_number)).getText().toString());
    }

    @Test
    public void versionOneDatabaseGetsEveryLaterColumnEvenWhenOneIsThereAlready() {
        // The old table already has a gender column, so the upgrade must add every later column
        // even when one of them exists.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("profiledatabase.dp"), null);
        old.execSQL("CREATE TABLE profilerecords(id integer primary key, ime text, dan integer, mesec integer,"
                + " godina integer, gender integer default 2)");
        old.execSQL("INSERT INTO profilerecords(ime, dan, mesec, godina) VALUES ('Ana Petrovic', 15, 1, 1990)");
        // Version 1 makes ProfileStore run its upgrade when it opens this file at its own version.
        old.setVersion(1);
        old.close();

        ArrayList records = ProfileStore.getInstance(RuntimeEnvironment.getApplication()).getAllRecords();
        assertEquals(1, records.size());
        assertEquals("Ana Petrovic", ((Profile) records.get(0)).getDisplayName());
        // "init" is what the upgrade puts in a column the old row never had.
        assertEquals("init", ((Profile) records.get(0)).getPredictionUpdate1());
    }
}
