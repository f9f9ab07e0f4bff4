/*
 * Robolectric tests that build a profile through the onboarding (FreshApp.startApp, or onboard
 * plus startMain), read the home page's numbers and tap its tiles, then check the screens started
 * through the activity's shadow. Each tap is followed by next() or the for-result queue, which
 * removes the started intent, so each assertion sees only the tap before it. Preferences and
 * purchases that change home are set before startMain, and FreshApp.reset runs around every test
 * so none sees another's profile or purchases.
 */
package app.calendar;

import static com.talvivan.numerologija.FreshApp.click;
import static com.talvivan.numerologija.FreshApp.digitSum;
import static com.talvivan.numerologija.FreshApp.page;
import static com.talvivan.numerologija.FreshApp.reduce;
import static com.talvivan.numerologija.FreshApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.talvivan.numerologija.AppStartTest;
import com.talvivan.numerologija.FreshApp;
import com.talvivan.numerologija.R;
import com.talvivan.numerologija.activities.BirthNameNumbersActivity;
import com.talvivan.numerologija.activities.CalendarActivity;
import com.talvivan.numerologija.activities.CrystalsListActivity;
import com.talvivan.numerologija.activities.CurrentNameNumbersActivity;
import com.talvivan.numerologija.activities.DOBNameActivity;
import com.talvivan.numerologija.activities.FAQActivity;
import com.talvivan.numerologija.activities.KarmicNumbersActivity;
import com.talvivan.numerologija.activities.MainActivity;
import com.talvivan.numerologija.activities.MaturityActivity;
import com.talvivan.numerologija.activities.NumbersRelationshipActivity;
import com.talvivan.numerologija.activities.ProAcessActivity;
import com.talvivan.numerologija.activities.ProfilesActivity;
import com.talvivan.numerologija.activities.PurchaseActivity;
import com.talvivan.numerologija.activities.SettingsActivity;
import com.talvivan.numerologija.activities.SplashActivity;
import com.talvivan.numerologija.activities.RelationshipAnalysisActivity;
import com.talvivan.numerologija.activities.SolrotecActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import app.data.Prefs;

/** The home page of the main screen, for a profile entered through the onboarding. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    private MainActivity main;

    /** Each test starts from a fresh install, and leaves one to the next. */
    @Before
    @After
    public void dropSingletons() {
        FreshApp.reset();
    }

    /**
     * Removes and returns the next intent the activity started, or null when none; that removal
     * lets consecutive taps each be checked against their own intent.
     */
    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    /** A fresh install's onboarding, with 21.3.1985 entered, at the name step. */
    private static SplashActivity onboardingPastTheDate() {
        // setup() runs create, start and resume; idling the main looper three seconds then runs
        // work the splash posted with a delay before the date picker is used.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, AppStartTest.launcherIntent()).setup().get();
        // DatePicker months are zero-based, so 2 below is March.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        ((DatePicker) splash.findViewById(R.id.datePicker)).updateDate(1985, 2, 21);
        AppStartTest.click(splash, R.id.check);
        return splash;
    }

    private static void assertStarted(Class<?> screen, Intent intent) {
        // Compares the class name of the intent's component.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void homeShowsTheProfilesNumbersAndATileOpensItsScreen() {
        // 21.3.1985: life path 3 + 3 + (1+9+8+5 = 23 → 5) = 11, kept as the master number 11/2;
        // bio 3 + 3 = 6; generation 1985 → 5; birthday 21 → 3.
        main = FreshApp.startApp("Ana Marija", 1985, 2, 21);
        View home = page(main, HomeFragment.class);
        // A master number shows as 11/2; the other numbers show as single digits.
        assertEquals("11/2", text(home, R.id.solrotec_number));
        assertEquals("6", text(home, R.id.bio_number));
        assertEquals("5", text(home, R.id.gen_number));
        assertEquals("3", text(home, R.id.birthday_number));
        // Personal year: the year's digits plus the bio; month and day each add on to the last.
        Calendar now = Calendar.getInstance();
        // Computed from today's date at run time, since the predictions change daily.
        int year = reduce(digitSum(now.get(Calendar.YEAR)) + 6);
        // Calendar.MONTH is zero-based, hence + 1.
        int month = reduce(year + now.get(Calendar.MONTH) + 1);
        assertEquals(String.valueOf(year), text(home, R.id.prediction_year_number));
        assertEquals(String.valueOf(month), text(home, R.id.prediction_month_number));
        assertEquals(String.valueOf(reduce(month + now.get(Calendar.DAY_OF_MONTH))), text(home, R.id.prediction_day_number));
        // Harmony of 11 (→ 2): its neighbours 1 and 3 are dimmed, the other cells shown.
        assertEquals(0.3f, home.findViewById(R.id.harmony_bottom_view_num1).getAlpha(), 0.01f);
        // Alpha is compared with a 0.01 tolerance: 0.3 means dimmed, 1 shown.
        assertEquals(1f, home.findViewById(R.id.harmony_bottom_view_num2).getAlpha(), 0.01f);
        assertEquals(0.3f, home.findViewById(R.id.harmony_bottom_view_num3).getAlpha(), 0.01f);
        assertEquals(1f, home.findViewById(R.id.harmony_bottom_view_num9).getAlpha(), 0.01f);

        // The tapped card picks the screen's section through solrotec_activity_intent; the default
        // 0 in getIntExtra makes a missing extra fail.
        click(home, R.id.solrotec_generation);
        Intent solrotec = next();
        assertStarted(SolrotecActivity.class, solrotec);
        assertEquals("generation", solrotec.getStringExtra("solrotec_activity_intent"));
        assertEquals(11, solrotec.getIntExtra("intent_extra_solrotec", 0));
        assertEquals(6, solrotec.getIntExtra("intent_extra_bio", 0));
        assertEquals(5, solrotec.getIntExtra("intent_extra_gen", 0));
        assertEquals(3, solrotec.getIntExtra("intent_extra_day", 0));
    }

    @Test
    public void cardsOpenTheirScreens() {
        main = FreshApp.startApp("Ana Marija", 1985, 2, 21);
        View home = page(main, HomeFragment.class);
        click(home, R.id.top_name_layout);
        // Each next() removes what it read, so each check sees only the intent of the tap just
        // made.
        assertStarted(ProfilesActivity.class, next());
        click(home, R.id.harmony_title);
        Intent harmony = next();
        assertStarted(NumbersRelationshipActivity.class, harmony);
        assertEquals(11, harmony.getIntExtra("intent_extra_solrotec", 0));
        // English is an extended language: the name numbers of "Ana Marija" (destiny 5, soul 4,
        // personality 1, maturity 11 + 5 → 7) open their screen at the tapped tab.
        assertEquals("4", text(home, R.id.soul_number));
        click(home, R.id.name_numbers_soul);
        Intent names = next();
        assertStarted(BirthNameNumbersActivity.class, names);
        assertEquals("soul", names.getStringExtra("name_numbers_activity_intent"));
        assertEquals("5", names.getStringExtra("intent_extra_destiny"));
        click(home, R.id.maturity_layout);
        assertEquals("7", next().getStringExtra("maturity_number"));
        // No second profile yet: the add form opens for a result.
        click(home, R.id.relationship_analysis_empty);
        // Started for a result, so it is read from the for-result queue rather than next().
        ShadowActivity.IntentForResult add = shadowOf(main).getNextStartedActivityForResult();
        assertStarted(DOBNameActivity.class, add.intent);
        assertTrue(add.intent.getBooleanExtra("intent_extra_add_for_comparative_analysis", false));
        click(home, R.id.about_numerology);
        assertStarted(FAQActivity.class, next());
        click(home, R.id.close_icon);
        // Closing the card is stored in Prefs, not only hidden.
        assertTrue(Prefs.isNewToNumClosed(main));
        assertEquals(View.GONE, home.findViewById(R.id.new_to_num_layout).getVisibility());
    }

    @Test
    public void predictionTilesAndAffirmationCardOpenTheirPages() {
        main = FreshApp.startApp("Ana Marija", 1985, 2, 21);
        View home = page(main, HomeFragment.class);
        ViewPager pager = main.findViewById(R.id.view_pager);
        click(home, R.id.prediction_month);
        // Page 1 is the forecast page; the month tile switches to it and opens the month section.
        assertEquals(1, pager.getCurrentItem());
        View forecast = page(main, NumeroscopeFragment.class);
        // Each tile puts its period's number into the same lower box, so three taps check three
        // values in one view.
        assertEquals(text(home, R.id.prediction_month_number), text(forecast, R.id.prediction_lower_box_1_number));
        assertEquals(View.VISIBLE, forecast.findViewById(R.id.month_layout).getVisibility());
        click(home, R.id.prediction_year);
        assertEquals(text(home, R.id.prediction_year_number), text(forecast, R.id.prediction_lower_box_1_number));
        click(home, R.id.prediction_day);
        assertEquals(text(home, R.id.prediction_day_number), text(forecast, R.id.prediction_lower_box_1_number));
        assertEquals(View.VISIBLE, forecast.findViewById(R.id.day_layout).getVisibility());
        click(home, R.id.affirmation_layout);
        // The affirmation card leads to page 2.
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void lockedCardsOpenTheProPopupInsteadOfTheirScreen() {
        main = FreshApp.startApp("Ana Marija", 1985, 2, 21);
        View home = page(main, HomeFragment.class);
        // Without a purchase the calendar card shows a lock and the karmic debt number is hidden.
        assertEquals(View.VISIBLE, home.findViewById(R.id.calendar_lock_icon).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.karmic_debt_number).getVisibility());
        click(home, R.id.calendar_layout);
        // Null proves the tap started no screen, only the popup.
        assertNull(next());
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // go_pro lives in the dialog's window, so it is searched in the decor view, not the
        // activity.
        click(popup.getWindow().getDecorView(), R.id.go_pro);
        ShadowActivity.IntentForResult pro = shadowOf(main).getNextStartedActivityForResult();
        assertStarted(ProAcessActivity.class, pro.intent);
        // The request extra names the card that asked for pro.
        assertEquals("calendar_homepage_request", pro.intent.getStringExtra("activity_request"));
        // Clears intents still queued from the pro start, so the next assertNull sees only the
        // lessons tap.
        shadowOf(main).clearNextStartedActivities();
        click(home, R.id.karmic_lessons_layout);
        assertNull(next());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void proSeesKarmicFormsAndOpensTheLockedScreens() throws Exception {
        // Bought before the app starts, so the first screen already reflects the subscription;
        // month 8 below is September.
        FreshApp.buy("com.talvivan.numerologija.pro_sub", BillingClient.ProductType.SUBS);
        // 16.9.2000: 16 → 7, 9, 2000 → 2: 7 + 9 + 2 = 18 → 9; the birthday 16 is karmic (16/7).
        // "Ana Marija": destiny 7 + 7 = 14 (14/5), soul 2 + 11 = 13 (13/4).
        main = FreshApp.startMain(FreshApp.onboard("Ana Marija", 2000, 8, 16)).get();
        View home = page(main, HomeFragment.class);
        assertEquals("9", text(home, R.id.solrotec_number));
        assertEquals("16/7", text(home, R.id.birthday_number));
        assertEquals("14/5", text(home, R.id.destiny_number));
        assertEquals("13/4", text(home, R.id.soul_number));
        // Same order as ArticleHelper's separate tabs 2, 3 and 5: destiny, soul, day of birth.
        assertEquals("14/5, 13/4, 16/7", text(home, R.id.karmic_debt_number));
        // ANA MARIJA gives only 1, 4, 5 and 9 (A and J 1, M 4, N 5, R and I 9), so the other five
        // numbers are lessons.
        assertEquals("2, 3, 6, 7, 8", text(home, R.id.karmic_lessons_number));
        shadowOf(main).clearNextStartedActivities();
        click(home, R.id.karmic_lessons_layout);
        Intent karmic = next();
        assertStarted(KarmicNumbersActivity.class, karmic);
        // 6 is ArticleHelper.TAB_KARMIC_LESSONS, the tab the karmic screen opens on.
        assertEquals(6, karmic.getIntExtra("selected_header", 0));
        click(home, R.id.calendar_layout);
        assertStarted(CalendarActivity.class, next());
        click(home, R.id.crystals_layout);
        assertStarted(CrystalsListActivity.class, next());
        // The pro card is hidden for a subscriber.
        assertEquals(View.GONE, home.findViewById(R.id.pro_layout).getVisibility());
    }

    @Test
    public void otherLanguagesAddTheSecondProfileInlineAndOfferAdRemoval() {
        Intent start = FreshApp.onboard("Ana Marija", 1985, 2, 21);
        // Russian is not an extended language: the profile is added in the dialog itself.
        Prefs.setAppLocale(RuntimeEnvironment.getApplication(), "ru");
        // The locale is set before startMain, so home is built in Russian.
        main = FreshApp.startMain(start).get();
        View home = page(main, HomeFragment.class);
        // The calendar card is not shown at all here, unlike the locked card in the English tests.
        assertEquals(View.GONE, home.findViewById(R.id.calendar_layout).getVisibility());
        click(home, R.id.remove_ads_layout);
        // The remove-ads card opens the purchase screen directly, not for a result.
        assertStarted(PurchaseActivity.class, next());
        click(home, R.id.relationship_analysis_empty);
        // The inline form's fields are found on the dialog, not on the activity.
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.insert_profile_edittext)).setText("Marko Markovic");
        click(form.getWindow().getDecorView(), R.id.insert_date);
        // DatePicker month 0 is January.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.timePicker)).updateDate(1979, 0, 29);
        click(picker.getWindow().getDecorView(), R.id.confirm_date);
        // A confirmed January date reopens on January, not on the default date.
        click(form.getWindow().getDecorView(), R.id.insert_date);
        picker = ShadowDialog.getLatestDialog();
        assertEquals(0, ((DatePicker) picker.findViewById(R.id.timePicker)).getMonth());
        assertEquals(29, ((DatePicker) picker.findViewById(R.id.timePicker)).getDayOfMonth());
        click(picker.getWindow().getDecorView(), R.id.confirm_date);
        click(form.getWindow().getDecorView(), R.id.confirm_profile);
        // 29.1.1979: 11 + 1 + (26 → 8) = 20 → 2; bio 11 + 1 = 12 → 3; generation 1979 → 8.
        Intent analysis = next();
        assertStarted(RelationshipAnalysisActivity.class, analysis);
        // The form's name and date reach the analysis screen directly, with no profile screen
        // between.
        assertEquals("Marko Markovic", analysis.getStringExtra("intent_extra_profile_name_second_profile"));
        assertEquals(2, analysis.getIntExtra("intent_extra_solrotec_second_profile", 0));
        assertEquals(3, analysis.getIntExtra("intent_extra_bio_second_profile", 0));
        assertEquals(8, analysis.getIntExtra("intent_extra_gen_second_profile", 0));
        assertEquals(11, analysis.getIntExtra("intent_extra_solrotec_main_profile", 0));

        // The pair is kept: the next start shows it on the card, which opens the analysis.
        FreshApp.reset();
        // Reset between the two launches, so the card must be rebuilt from the pair the first
        // launch stored.
        main = FreshApp.startMain(start).get();
        home = page(main, HomeFragment.class);
        // The card shows first names only.
        assertEquals("Ana", text(home, R.id.relationship_analysis_profile_name_main_profile));
        assertEquals("Marko", text(home, R.id.relationship_analysis_profile_name_second_profile));
        assertEquals("2", text(home, R.id.relationship_analysis_solrotec_second_profile));
        click(home, R.id.relationship_analysis);
        assertStarted(RelationshipAnalysisActivity.class, next());
    }

    @Test
    public void withoutAdsOrProTheNameNumbersAskToEnableAdsFirst() {
        Intent start = FreshApp.onboard("Ana Marija", 1985, 2, 21);
        // The user declined ads (ads status 2) and bought nothing.
        Prefs.setAdsStatus(RuntimeEnvironment.getApplication(), 2);
        // Ads status is set before startMain, so home is built in the state without ads.
        main = FreshApp.startMain(start).get();
        View home = page(main, HomeFragment.class);
        // Name numbers sit behind a lock icon in this state.
        assertEquals(View.GONE, home.findViewById(R.id.destiny_number).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.destiny_lock_icon).getVisibility());
        click(home, R.id.name_numbers_soul);
        assertNull(next());
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice.isShowing());
        // Enabling ads goes through the consent form (not required here), which allows ads.
        click(choice.getWindow().getDecorView(), R.id.enable_ads);
        // Status 1 is stored once ads are allowed; home then shows the numbers without a restart.
        assertEquals(1, Prefs.getAdsStatus(main));
        assertFalse(choice.isShowing());
        assertEquals(View.VISIBLE, home.findViewById(R.id.destiny_number).getVisibility());
        click(home, R.id.name_numbers_soul);
        assertStarted(BirthNameNumbersActivity.class, next());
    }

    @Test
    public void expectedMasterNumberCardLeadsToTheMethodSetting() {
        // 16.12.1976 gives 6 by the default method, but 33 by adding the parts' digit sums.
        main = FreshApp.startApp("Ana Marija", 1976, 11, 16);
        View home = page(main, HomeFragment.class);
        // Month 11 is December; 1+6 + 1+2 + 1+9+7+6 = 7 + 3 + 23 = 33, while reducing each part
        // first gives 7 + 3 + 5 = 15 → 6, so the card appears.
        assertEquals(View.VISIBLE, home.findViewById(R.id.expected_master_layout).getVisibility());
        click(home, R.id.lp_methods);
        assertStarted(SettingsActivity.class, next());
        click(home, R.id.close_icon_lp_master);
        // Closing is stored in Prefs, not only hidden.
        assertTrue(Prefs.isExpectedMasterNumberClosed(main));
        assertEquals(View.GONE, home.findViewById(R.id.expected_master_layout).getVisibility());
    }

    @Test
    public void suggestionsOpenAMailChooserWhenAMailAppExists() throws Exception {
        main = FreshApp.startApp("Ana Marija", 1985, 2, 21);
        View home = page(main, HomeFragment.class);
        click(home, R.id.suggestions_layout);
        // No app handles mailto yet, so only a toast appears and nothing starts.
        assertNull(next());
        assertEquals(main.getString(R.string.ne_postoji_app), ShadowToast.getTextOfLatestToast());
        ComponentName mail = new ComponentName("mail.app", "mail.app.Compose");
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addDataScheme("mailto");
        // Registers an activity with a SENDTO mailto filter, so the intent now resolves.
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(mail, mailto);
        click(home, R.id.suggestions_layout);
        Intent chooser = next();
        // The mail intent is wrapped in a chooser; the inner intent carries the mailto scheme and
        // the subject.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mailIntent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mailIntent.getAction());
        assertEquals("mailto", mailIntent.getData().getScheme());
        assertEquals(main.getString(R.string.posalji_naslov), mailIntent.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void withoutABirthNameThePromptOpensTheNameForm() {
        SplashActivity splash = onboardingPastTheDate();
        // The name is skipped, then the offer.
        AppStartTest.click(splash, R.id.skip);
        AppStartTest.click(splash, R.id.skip);
        main = FreshApp.startMain(shadowOf(splash).getNextStartedActivity()).get();
        View home = page(main, HomeFragment.class);
        // Without a birth name, the name cards and the name header are hidden and a prompt takes
        // their place.
        assertEquals(View.GONE, home.findViewById(R.id.name_analysis).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.top_name_layout).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.update_name_numbers).getVisibility());
        click(home, R.id.update_name_numbers_text);
        ShadowActivity.IntentForResult form = shadowOf(main).getNextStartedActivityForResult();
        assertStarted(DOBNameActivity.class, form.intent);
        // The form is told which profile to update through its guid.
        assertEquals(app.data.ProfileManager.getInstance(main).getActiveProfile().getGuid(),
                form.intent.getStringExtra("intent_extra_profile_id"));
    }

    @Test
    public void currentNameNumbersOpenTheirScreen() {
        SplashActivity splash = onboardingPastTheDate();
        ((EditText) splash.findViewById(R.id.edit_text)).setText("Ana Marija");
        // The first confirm sets the birth name and the second the current name; the skip then
        // passes the offer.
        AppStartTest.click(splash, R.id.confirm);
        ((EditText) splash.findViewById(R.id.edit_text)).setText("Ana Petrovic");
        AppStartTest.click(splash, R.id.confirm);
        AppStartTest.click(splash, R.id.skip);
        main = FreshApp.startMain(shadowOf(splash).getNextStartedActivity()).get();
        View home = page(main, HomeFragment.class);
        assertEquals(View.VISIBLE, home.findViewById(R.id.name_analysis_current_name).getVisibility());
        // The current name "Ana Petrovic": ANA 7, PETROVIC 45 → 9, 16 → 7; its vowels 2 + (20 → 2) = 4.
        assertEquals("Ana Petrovic", text(home, R.id.top_profile_name));
        assertEquals("7", text(home, R.id.destiny_current_name_number));
        assertEquals("4", text(home, R.id.soul_current_name_number));
        // destiny_number_c keeps the birth name's destiny 5 beside the current name's 7.
        assertEquals("5", text(home, R.id.destiny_number_c));
        click(home, R.id.soul_current_name_number);
        Intent names = next();
        assertStarted(CurrentNameNumbersActivity.class, names);
        assertEquals("soul_c", names.getStringExtra("name_numbers_activity_intent"));
        // The screen receives both destinies: the current name's 7 and the birth name's 5.
        assertEquals("7", names.getStringExtra("intent_extra_destiny_c"));
        assertEquals("5", names.getStringExtra("intent_extra_destiny"));
    }
}
