/*
 * Drives the home screen through Robolectric to open the name-number screens, and checks the
 * numbers, tabs and panels they show for one onboarded profile. Each test onboards a profile,
 * builds MainActivity through main(), taps a home cell, and open() builds the target screen from
 * the intent that tap recorded. FreshApp.reset runs around every test, so stored prefs, profiles
 * and purchases never leak from one test into the next. Every expected value comes from the letter
 * sums in the class comment, so changing the name, the date or the method setting changes every
 * asserted number.
 */
package com.talvivan.numerologija.activities;

import static com.talvivan.numerologija.FreshApp.idle;
import static com.talvivan.numerologija.FreshApp.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.talvivan.numerologija.AppStartTest;
import com.talvivan.numerologija.FreshApp;
import com.talvivan.numerologija.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import app.fragments.DestinyFragment;
import app.fragments.SoulFragment;

/**
 * The name-number screens as the home page opens them. Birth name "Ana Petrovic", English table
 * (A=1 J=1 S=1, B=2 K=2 T=2, C=3 L=3 U=3, D=4 M=4 V=4, E=5 N=5 W=5, F=6 O=6 X=6, G=7 P=7 Y=7,
 * H=8 Q=8 Z=8, I=9 R=9), born 15.1.1990 (life path 8), name-numbers method 1 (each word reduced,
 * keeping 11, 22 and 33, then the sum):
 * ANA = 1+5+1 = 7; PETROVIC = 7+5+2+9+6+4+9+3 = 45, 9; destiny 7+9 = 16, 7 (karmic 16/7).
 * Vowels A,A = 2; E,O,I = 20, 2; soul 2+2 = 4. Consonants N = 5; P,T,R,V,C = 25, 7; personality 12, 3.
 * Maturity: life path 8 + destiny 7 = 15, 6.
 */
@RunWith(RobolectricTestRunner.class)
public class NameNumbersTest {

    /**
     * Runs both before and after each test, so a test that buys pro or switches the name-numbers
     * method cannot change what the next test sees.
     */
    @Before
    @After
    public void freshInstall() {
        FreshApp.reset();
    }

    private static MainActivity main(Intent intent) throws Exception {
        // setup() runs create, start and resume; settle() then lets queued work finish, so the
        // home cells hold their numbers before a test taps them.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle();
        return main;
    }

    /** Taps a home page cell and starts the screen it asks for. */
    private static <T extends Activity> T open(MainActivity main, int cell, Class<T> screen) {
        // The click only records the intent in the shadow and does not launch the screen, so the
        // next line takes that intent and builds the screen itself, keeping the extras the home
        // page set, such as the tab key.
        main.findViewById(cell).performClick();
        T activity = Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup().get();
        // idle() runs what the screen posted during setup, such as its fragment transaction, so
        // the fragment container is filled before any assertion reads it.
        idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException if the id is not a TextView, and NullPointerException if the
        // layout has no view with that id.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String[] tabs(BirthNameNumbersActivity activity) {
        // The order is destiny, soul, personality, which matches the order of the expected lists
        // such as 7, 4, 3.
        return new String[]{text(activity, R.id.destiny_top_number), text(activity, R.id.soul_top_number),
                text(activity, R.id.personality_top_number)};
    }

    @Test
    public void birthNameCellsShowTheNumbersOfItsLetters() throws Exception {
        // Month 0 is January for the date picker, so this is 15.1.1990, which gives life path 8.
        MainActivity main = main(AppStartTest.onboard("Ana Petrovic", 1990, 0, 15));

        BirthNameNumbersActivity numbers = open(main, R.id.name_numbers_destiny, BirthNameNumbersActivity.class);
        // With method 1 and no purchase, destiny is a plain 7, soul 4 and personality 3;
        // proShowsTheKarmicDestiny shows that the same name reads 16/7 for pro.
        assertEquals(Arrays.asList("7", "4", "3"), Arrays.asList(tabs(numbers)));
        assertTrue(numbers.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DestinyFragment);
        assertEquals(numbers.getString(R.string.expression_label), text(numbers, R.id.info_text_title));
        // The lessons intro is formatted with the destiny number as its argument, here 7.
        assertEquals(numbers.getString(R.string.expression_lessons, "7"), text(numbers, R.id.lessons_intro));
        // Life path 8 and destiny 7 are neighbours; the banners show for users with ads
        assertTrue(numbers.findViewById(R.id.info_text_note).isShown());
        assertTrue(numbers.findViewById(R.id.ad_container1).isShown());

        // Tapping the soul tab swaps the fragment in the same activity, and the title and note
        // follow the new tab.
        numbers.findViewById(R.id.soul_top_layout).performClick();
        idle();
        assertTrue(numbers.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SoulFragment);
        assertEquals(numbers.getString(R.string.soul_label), text(numbers, R.id.info_text_title));
        // The neighbour note belongs to the destiny tab, so on the soul tab its visibility is
        // GONE.
        assertEquals(View.GONE, numbers.findViewById(R.id.info_text_note).getVisibility());

        numbers.findViewById(R.id.solrotec_back_arrow).performClick();
        idle();
        // The back arrow finishes the screen rather than switching back to another tab.
        assertTrue(numbers.isFinishing());
    }

    /** Started without the tab key, the screen shows destiny, as for a key it does not know. */
    @Test
    public void withoutTheTabKeyDestinyShows() throws Exception {
        MainActivity main = main(AppStartTest.onboard("Ana Petrovic", 1990, 0, 15));
        // The soul cell would normally open the soul tab, so removing its key shows the fallback
        // clearly.
        main.findViewById(R.id.name_numbers_soul).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The key must match the one the home page writes; if it did not, nothing would be removed
        // and SoulFragment would show, failing the test.
        intent.removeExtra("name_numbers_activity_intent");
        BirthNameNumbersActivity numbers = Robolectric.buildActivity(BirthNameNumbersActivity.class, intent).setup().get();
        idle();
        assertTrue(numbers.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DestinyFragment);
    }

    @Test
    public void maturityOpensWithItsNumber() throws Exception {
        MainActivity main = main(AppStartTest.onboard("Ana Petrovic", 1990, 0, 15));
        MaturityActivity maturity = open(main, R.id.maturity_layout, MaturityActivity.class);
        // Life path 8 plus destiny 7 is 15, and 1+5 gives 6.
        assertEquals("6", text(maturity, R.id.maturity_number));
        // isShown is true only if the view and all of its ancestors are visible.
        assertTrue(maturity.findViewById(R.id.description_text).isShown());
    }

    /**
     * Current name "Ljiljana Njegoš" in Serbian (LJ, NJ and DŽ are one letter each: A=1 N=1,
     * NJ=2 G=2, O=3, I=4, E=9, LJ=8, Š=7): LJ,I,LJ,A,N,A = 23, 5; NJ,E,G,O,Š = 23, 5; destiny 10, 1.
     * Vowels I,A,A = 6; E,O = 12, 3; soul 9. Consonants LJ,LJ,N = 17, 8; NJ,G,Š = 11; personality 19, 1.
     */
    @Test
    public void currentNameScreenShowsBothNames() throws Exception {
        // The onboarding of AppStartTest.onboard, with a current name instead of its skip
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, AppStartTest.launcherIntent()).setup().get();
        idle();
        ((DatePicker) splash.findViewById(R.id.datePicker)).updateDate(1990, 0, 15);
        // This follows the date step for 15 January (month index 0) 1990, then taps female.
        AppStartTest.click(splash, R.id.radio_female);
        AppStartTest.click(splash, R.id.check);
        ((EditText) splash.findViewById(R.id.edit_text)).setText("Ana Petrovic");
        AppStartTest.click(splash, R.id.confirm);
        // The current-name step's own spinner (the splash's inline form has one with the same id)
        Spinner alphabets = splash.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                .getView().findViewById(R.id.spinner);
        // Picks the Serbian alphabet by its display label, so LJ and NJ count as single letters;
        // if no entry matches, the selection stays and the expected 1, 9, 1 cannot hold.
        for (int i = 0; i < alphabets.getCount(); i++) {
            if ("Srpski".equals(alphabets.getItemAtPosition(i))) alphabets.setSelection(i);
        }
        // Lets the spinner's selection handling run before the current name is typed.
        idle();
        ((EditText) splash.findViewById(R.id.edit_text)).setText("Ljiljana Njegoš");
        AppStartTest.click(splash, R.id.confirm);
        // Whether an offer page with Skip follows depends on the offer state, and this check lets
        // the test reach the main screen either way.
        if (splash.findViewById(R.id.skip) != null) {
            AppStartTest.click(splash, R.id.skip);
        }
        // The splash only records the MainActivity intent, and main() builds the home screen from
        // it.
        MainActivity main = main(shadowOf(splash).getNextStartedActivity());

        // The current-name cell under soul opens the current-name screen on its soul tab.
        CurrentNameNumbersActivity numbers = open(main, R.id.soul_current_name_number, CurrentNameNumbersActivity.class);
        int[] ids = {R.id.destiny_top_number, R.id.soul_top_number, R.id.personality_top_number,
                R.id.destiny_c_top_number, R.id.soul_c_top_number, R.id.personality_c_top_number};
        String[] shown = new String[ids.length];
        for (int i = 0; i < ids.length; i++) shown[i] = text(numbers, ids[i]);
        // The first three values are the birth name (7, 4, 3) and the last three the current name
        // (1, 9, 1), as summed in the method comment.
        assertEquals(Arrays.asList("7", "4", "3", "1", "9", "1"), Arrays.asList(shown));
        assertTrue(numbers.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SoulFragment);
        // This screen's soul tab uses the minor soul label, not soul_label.
        assertEquals(numbers.getString(R.string.minor_soul_label), text(numbers, R.id.info_text_title));

        numbers.findViewById(R.id.destiny_top_layout).performClick();
        idle();
        // The destiny tab here uses expression_label, the same label as on the birth-name screen.
        assertEquals(numbers.getString(R.string.expression_label), text(numbers, R.id.info_text_title));
    }

    /**
     * Method 3 of the settings adds all the letters before reducing: destiny 7+45 = 52, 7 (no
     * karmic 16 on the way); soul 2+20 = 22, kept (shown 22/4); personality 5+25 = 30, 3.
     */
    @Test
    public void settingsMethodChangesTheNameNumbers() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class,
                AppStartTest.onboard("Ana Petrovic", 1990, 0, 15)).setup();
        settle();
        // Home is paused and stopped, not destroyed, so it can later be restarted and read the
        // changed setting, as when the user comes back from settings.
        home.pause().stop();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)).setup();
        // Clicking the method 3 option stores the setting, and the settings screen is then closed
        // as if the user went back.
        settings.get().findViewById(R.id.metod_3_name_numbers).performClick();
        settings.pause().stop().destroy();
        // Restarting and resuming the same home instance makes it pick up method 3, and settle()
        // lets the recomputation finish.
        MainActivity main = home.restart().start().resume().get();
        settle();
        BirthNameNumbersActivity numbers = open(main, R.id.name_numbers_soul, BirthNameNumbersActivity.class);
        // Soul 22 is a master number that is kept and shown as 22/4 because 2+2 = 4; destiny 52
        // becomes 7 and personality 30 becomes 3.
        assertEquals(Arrays.asList("7", "22/4", "3"), Arrays.asList(tabs(numbers)));
    }

    /** Pro users in a promo language see the karmic form of the destiny number. */
    @Test
    public void proShowsTheKarmicDestiny() throws Exception {
        // The purchase must exist before main() builds the home page, so pro is known when the
        // screens are laid out.
        FreshApp.buy("com.talvivan.numerologija.pro_sub", BillingClient.ProductType.SUBS);
        MainActivity main = main(AppStartTest.onboard("Ana Petrovic", 1990, 0, 15));
        BirthNameNumbersActivity numbers = open(main, R.id.name_numbers_destiny, BirthNameNumbersActivity.class);
        // For pro, destiny shows 16/7, the karmic form of the method 1 sum 7+9.
        assertEquals(Arrays.asList("16/7", "4", "3"), Arrays.asList(tabs(numbers)));
        // The ad banner is GONE for pro, while it shows for the same profile without a purchase.
        assertEquals(View.GONE, numbers.findViewById(R.id.ad_container1).getVisibility());
        // The karmic lessons, shown to pro users: no letter of the name is worth 8
        assertEquals("8", text(main, R.id.karmic_lessons_number));
    }
}
