/*
 * Runs the first-start flow from SplashActivity through Robolectric and checks each step's
 * validation toasts, dialogs and links, which page follows which, and what profile and prefs end
 * up stored. There are two forms: fragment pages in fragment_container (date, birth name, current
 * name, offer, ads consent) and an inline form used when no page is shown, as with the hi locale.
 * Both forms share view ids, so the page helpers look views up through the shown fragment. Each
 * path ends with a check of the recorded MainActivity intent and a read of the main profile from
 * ProfileStore, while registered BillingClient purchases decide whether the offer and consent
 * pages appear.
 */
package com.talvivan.numerologija.activities;

import static com.talvivan.numerologija.FreshApp.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.talvivan.numerologija.AppStartTest;
import com.talvivan.numerologija.FreshApp;
import com.talvivan.numerologija.R;
import com.talvivan.numerologija.purchases.PurchaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import app.calendar.AdsConsentFragment;
import app.calendar.SubscriptionFragment;
import app.data.AppUtils;
import app.data.Prefs;
import app.data.Profile;
import app.data.ProfileStore;

/** The onboarding of a first start: its paths, steps, checks and links, up to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    /**
     * The application Robolectric created for this test; prefs, the profile store and strings are
     * all read through it.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each test is a new install, in a new process: the singletons that write purchases and
     * profiles through the application they were made with begin again with this one.
     */
    @Before
    public void newProcess() {
        // The reset comes first, and only then are the singletons created with this test's
        // application, so later getInstance calls return instances bound to it.
        FreshApp.reset();
        PurchaseHelper.getInstance(context);
        ProfileStore.getInstance(context);
    }

    @After
    public void clearStore() {
        // Purchases registered by a test leave the stand-in, and the app's own refresh reads that.
        BillingClient.clearRegistered();
        // The refresh after clearing makes the helper read an empty purchase list, so a pro or
        // ad-free state does not carry into the next test.
        PurchaseHelper.getInstance(context).refreshPurchases();
        // Runs the refresh's posted callbacks before the test ends.
        idle();
    }

    private static SplashActivity start() {
        // setup() creates and resumes the splash, and idle() runs its posted page transaction so
        // the first step is on screen.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, AppStartTest.launcherIntent()).setup().get();
        idle();
        return splash;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static Fragment page(SplashActivity splash) {
        // Returns null when the inline form is used instead of pages, as otherLanguageInlineForm
        // asserts.
        return splash.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** A view of the page shown; the hidden inline form has views with the same ids. */
    private static View onPage(SplashActivity splash, int id) {
        // Throws NullPointerException when no page is shown, so use it only in the paged flow and
        // use AppStartTest.click for the inline form.
        return page(splash).getView().findViewById(id);
    }

    private static void tap(SplashActivity splash, int id) {
        // Idles after the click, so page swaps, toasts and dialogs are in place before the caller
        // asserts.
        onPage(splash, id).performClick();
        idle();
    }

    /** Date of birth 3 January 1985, male; then the birth name in the language shown. */
    private static SplashActivity toCurrentName(String birthName) {
        SplashActivity splash = start();
        ((DatePicker) onPage(splash, R.id.datePicker)).updateDate(1985, 0, 3);
        tap(splash, R.id.radio_male);
        tap(splash, R.id.check);
        type(splash, R.id.edit_text, birthName);
        // Leaves the splash on the current-name step, ready for a current name or a skip.
        tap(splash, R.id.confirm);
        return splash;
    }

    private static String nextScreen(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call sees only activities
        // started since the previous call, and null if none were.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private Profile mainProfile() {
        // The main profile is the record whose guid is stored under main_profile_id; if no record
        // matches, including when no id is stored, the method returns null.
        String id = PreferenceManager.getDefaultSharedPreferences(context).getString("main_profile_id", null);
        // The list is raw, hence the casts below.
        ArrayList records = ProfileStore.getInstance(context).getAllRecords();
        for (Object record : records) {
            if (((Profile) record).getGuid().equals(id)) {
                return (Profile) record;
            }
        }
        return null;
    }

    private static Purchase purchase(String productId) throws Exception {
        // The order JSON names the product and a token built from it, so each product gets its own
        // token.
        return new Purchase("{\"productId\":\"" + productId + "\",\"purchaseState\":0,\"purchaseToken\":\"t-"
                + productId + "\",\"acknowledged\":true}", "");
    }

    @Test
    public void birthAndCurrentNameAreStoredAsTheMainProfile() {
        // The extra spaces around and between the words are stored as a single-spaced, trimmed
        // name, as asserted below.
        SplashActivity splash = toCurrentName("  Ana   Petrovic ");
        type(splash, R.id.edit_text, "Ana Jovanovic");
        tap(splash, R.id.confirm);
        // Not pro, a basic language, offers loaded: the offer page, with Skip.
        assertTrue(page(splash) instanceof SubscriptionFragment);
        // Skip on the offer page ends onboarding and records the MainActivity intent.
        tap(splash, R.id.skip);
        assertEquals(MainActivity.class.getName(), nextScreen(splash));

        Profile profile = mainProfile();
        // The picker's month index 0 is stored as month 1.
        assertEquals(3, profile.getDay());
        assertEquals(1, profile.getMonth());
        assertEquals(1985, profile.getYear());
        // The male radio button is stored as gender 1.
        assertEquals(1, profile.getGender());
        assertEquals("Ana Petrovic", profile.getBirthName());
        assertEquals("Ana Jovanovic", profile.getCurrentName());
        // English: alphabet 1 and language 1, for both names.
        assertEquals(1, profile.getBirthAlphabet());
        assertEquals(1, profile.getBirthLanguage());
        assertEquals(1, profile.getCurrentAlphabet());
        assertEquals(1, profile.getCurrentLanguage());
        // Completing onboarding clears the first-start flag.
        assertFalse(Prefs.isAppFirstStart(context));
    }

    @Test
    public void birthNameWithoutLettersTableGoesStraightToTheMainScreen() {
        SplashActivity splash = start();
        // Confirming the default date moves on to the birth-name step.
        tap(splash, R.id.check);
        Spinner languages = (Spinner) onPage(splash, R.id.spinner);
        // The last language entry has no letters table, so alphabet and language are stored as -1
        // below.
        languages.setSelection(languages.getCount() - 1);
        idle();
        // Without a table the button shows a toast rather than a dialog.
        tap(splash, R.id.letters_table_button);
        assertEquals(context.getString(R.string.faq_a_alphabet_not_listed), ShadowToast.getTextOfLatestToast());
        // An empty name is rejected with a toast, and the page stays.
        tap(splash, R.id.confirm);
        assertEquals(context.getString(R.string.enter_birth_name), ShadowToast.getTextOfLatestToast());
        type(splash, R.id.edit_text, "Ana Petrovic");
        tap(splash, R.id.confirm);
        // With no letters table the current-name step is skipped and the flow goes straight to the
        // main screen.
        assertEquals(MainActivity.class.getName(), nextScreen(splash));

        Profile profile = mainProfile();
        assertEquals("Ana Petrovic", profile.getBirthName());
        assertEquals(-1, profile.getBirthAlphabet());
        assertEquals(-1, profile.getBirthLanguage());
        // The current-name step never showed, so no current name is stored.
        assertNull(profile.getCurrentName());
    }

    @Test
    public void currentNameChecksAndHints() {
        SplashActivity splash = toCurrentName("Ana Petrovic");
        View wBox = onPage(splash, R.id.w_box_layout);
        View yBox = onPage(splash, R.id.y_box_layout);

        // Confirming an empty field only shows a toast.
        tap(splash, R.id.confirm);
        assertEquals(context.getString(R.string.enter_current_name_2), ShadowToast.getTextOfLatestToast());
        // Spaces are normalised before the names are compared, so this counts as the same as the
        // birth name.
        type(splash, R.id.edit_text, " Ana  Petrovic");
        tap(splash, R.id.confirm);
        assertEquals(context.getString(R.string.same_names), ShadowToast.getTextOfLatestToast());

        // Typing alone updates the W and Y hint boxes, and confirming this name opens a dialog
        // instead of moving on.
        type(splash, R.id.edit_text, "Wendy 3");
        assertEquals(View.VISIBLE, wBox.getVisibility());
        assertEquals(View.VISIBLE, yBox.getVisibility());
        tap(splash, R.id.confirm);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // With English there is a letters table, so this button opens a dialog here, unlike the
        // toast in the no-table test.
        tap(splash, R.id.current_name_guidelines);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        tap(splash, R.id.letters_table_button);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        tap(splash, R.id.w_box_touch);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // Closing the Y box hides it and stores the flag as false, so it stays closed.
        tap(splash, R.id.close_y_box);
        assertEquals(View.GONE, yBox.getVisibility());
        assertFalse(Prefs.isYBoxShown(context));
        // A name without W hides the W box again.
        type(splash, R.id.edit_text, "Anna");
        assertEquals(View.GONE, wBox.getVisibility());
        // None of the checks, hints or dialogs above started another screen.
        assertNull(nextScreen(splash));
    }

    /** Consent required (2), as the consent callback reports it: the page follows the offer. */
    private SplashActivity toAdsConsent() {
        SplashActivity splash = toCurrentName("Ana Petrovic");
        // The stand-in's own answer, "not required", was stored as ads allowed.
        assertEquals(1, Prefs.getAdsStatus(context));
        // Calling the callback directly marks consent as required, which adds the consent page
        // after the offer.
        splash.onConsentStatusChanged(2);
        // The first skip leaves the current-name step, and the second leaves the offer page.
        tap(splash, R.id.skip);
        tap(splash, R.id.skip);
        assertTrue(page(splash) instanceof AdsConsentFragment);
        return splash;
    }

    @Test
    public void adsConsentPageGoesOnWithoutAds() {
        SplashActivity splash = toAdsConsent();
        // Back from the consent page returns to the offer page rather than leaving onboarding.
        tap(splash, R.id.back_arrow);
        assertTrue(page(splash) instanceof SubscriptionFragment);
        tap(splash, R.id.skip);
        // Going on without ads stores ads status 2 and opens the main screen.
        tap(splash, R.id.continue_without_ads);
        assertEquals(MainActivity.class.getName(), nextScreen(splash));
        assertEquals(2, Prefs.getAdsStatus(context));
    }

    @Test
    public void adsConsentPageOpensTheConsentForm() {
        SplashActivity splash = toAdsConsent();
        // The stand-in's form closes at once, consent not required: ads are allowed.
        tap(splash, R.id.choose_ads_consent);
        // The form's result is recorded before the main screen starts.
        assertEquals(MainActivity.class.getName(), nextScreen(splash));
        assertEquals(1, Prefs.getAdsStatus(context));
    }

    @Test
    public void noOfferInALanguageThatIsNotBasic() {
        // The locale is set before the splash starts, because the splash chooses its pages when it
        // is created.
        Prefs.setAppLocale(context, "sr");
        SplashActivity splash = start();
        // Confirming the date moves on to the birth-name step.
        tap(splash, R.id.check);
        // The birth name step skipped: the date alone is stored.
        tap(splash, R.id.skip);
        // In sr no offer page follows the skip, so the flow goes straight to the main screen.
        assertEquals(MainActivity.class.getName(), nextScreen(splash));
        // The main profile is created from the date alone, with no birth name.
        assertNull(mainProfile().getBirthName());
    }

    @Test
    public void noOfferForPro() throws Exception {
        // Pro is registered before the splash starts, so both the offer and the consent page are
        // left out even though consent is required.
        BillingClient.registerPurchase(purchase("com.talvivan.numerologija.pro_sub"), BillingClient.ProductType.SUBS);
        SplashActivity splash = toCurrentName("Ana Petrovic");
        splash.onConsentStatusChanged(2);
        tap(splash, R.id.skip);
        assertEquals(MainActivity.class.getName(), nextScreen(splash));
    }

    @Test
    public void noAdsConsentPageWhenAdFree() throws Exception {
        // Registered without a product type, unlike the pro subscription; ad removal still shows
        // the offer but drops the consent page.
        BillingClient.registerPurchase(purchase("com.talvivan.numerologija.remove_ads_sku"));
        SplashActivity splash = toCurrentName("Ana Petrovic");
        splash.onConsentStatusChanged(2);
        tap(splash, R.id.skip);
        assertTrue(page(splash) instanceof SubscriptionFragment);
        tap(splash, R.id.skip);
        assertEquals(MainActivity.class.getName(), nextScreen(splash));
    }

    private static void showsDialog(View root, int id) {
        // The lookup goes through the given root, so it works for a page's view and for the inline
        // form alike.
        root.findViewById(id).performClick();
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void otherLanguageInlineForm() {
        Prefs.setAppLocale(context, "hi");
        SplashActivity splash = start();
        // With hi no page is shown, and the inline form is used instead.
        assertNull(page(splash));
        Spinner languages = splash.findViewById(R.id.spinner);
        // Entries from XML; the header at position 0 writes no language.
        assertEquals(context.getResources().getStringArray(R.array.splash_languages).length, languages.getCount());
        // Creating the spinner does not change the stored locale.
        assertEquals("hi", Prefs.getAppLocale(context));
        View form = splash.findViewById(R.id.insert_name_and_date);
        showsDialog(form, R.id.what_is_num);
        showsDialog(form, R.id.how_can_num_help);
        // AppStartTest.click is used from here on because there is no page for tap to search.
        AppStartTest.click(splash, R.id.faq);
        assertEquals(FAQActivity.class.getName(), nextScreen(splash));

        // With both name and date empty, a toast asks for both.
        AppStartTest.click(splash, R.id.confirm_profile);
        assertEquals(context.getString(R.string.unesi_ime_i_datum), ShadowToast.getTextOfLatestToast());
        type(splash, R.id.insert_profile_edittext, "Ana Petrovic");
        // With a name but no date, the toast asks only for the date.
        AppStartTest.click(splash, R.id.confirm_profile);
        assertEquals(context.getString(R.string.unesi_datum), ShadowToast.getTextOfLatestToast());

        AppStartTest.click(splash, R.id.insert_date);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.timePicker)).updateDate(1990, 0, 15);
        picker.findViewById(R.id.confirm_date).performClick();
        // The shown date follows the date-format pref, with January passed as month 1.
        assertEquals(AppUtils.formatDate(Prefs.getDateFormat(context), 15, 1, 1990),
                ((TextView) splash.findViewById(R.id.date_of_birth_text)).getText().toString());
        // A confirmed January date reopens on January, not on the default date.
        AppStartTest.click(splash, R.id.insert_date);
        picker = ShadowDialog.getLatestDialog();
        assertEquals(0, ((DatePicker) picker.findViewById(R.id.timePicker)).getMonth());
        picker.findViewById(R.id.confirm_date).performClick();

        // Clearing the name while a date is set gives the name-only toast.
        type(splash, R.id.insert_profile_edittext, "");
        AppStartTest.click(splash, R.id.confirm_profile);
        assertEquals(context.getString(R.string.unesi_ime), ShadowToast.getTextOfLatestToast());
        type(splash, R.id.insert_profile_edittext, "Ana Petrovic");
        // Position 1 is the entry that stores en as the app locale when the form is confirmed.
        languages.setSelection(1);
        idle();
        AppStartTest.click(splash, R.id.confirm_profile);
        assertEquals(MainActivity.class.getName(), nextScreen(splash));
        assertEquals("en", Prefs.getAppLocale(context));
        Profile profile = mainProfile();
        // The inline form stores the name as the display name.
        assertEquals("Ana Petrovic", profile.getDisplayName());
        assertEquals(15, profile.getDay());
        assertEquals(1, profile.getMonth());
        assertEquals(1990, profile.getYear());
    }

    @Test
    public void inlineFormKeepsTheMonthOfAStoredRecord() {
        // A record already stored while the first-start flag is set: the form shows and keeps it.
        ProfileStore.getInstance(context).insertRecord(new Profile(context, "Ana Petrovic", 15, 1, 1990));
        Prefs.setAppLocale(context, "hi");
        SplashActivity splash = start();
        // The stored record fills the date field when the splash opens.
        assertEquals(AppUtils.formatDate(Prefs.getDateFormat(context), 15, 1, 1990),
                ((TextView) splash.findViewById(R.id.date_of_birth_text)).getText().toString());
        AppStartTest.click(splash, R.id.insert_date);
        // Stored month 1 opens the picker on index 0, January.
        assertEquals(0, ((DatePicker) ShadowDialog.getLatestDialog().findViewById(R.id.timePicker)).getMonth());
        ShadowDialog.getLatestDialog().dismiss();
        // Confirming without typing keeps the stored name and date.
        AppStartTest.click(splash, R.id.confirm_profile);
        assertEquals(MainActivity.class.getName(), nextScreen(splash));
        assertEquals(1, mainProfile().getMonth());
        // The stored record is updated rather than duplicated.
        assertEquals(1, ProfileStore.getInstance(context).getAllRecords().size());
    }

    @Test
    public void inlineFormStoresTheEnteredNameOverAStoredRecord() {
        ProfileStore.getInstance(context).insertRecord(new Profile(context, "Ana Petrovic", 15, 1, 1990));
        Prefs.setAppLocale(context, "hi");
        SplashActivity splash = start();
        // The typed name replaces the stored record's name on confirm.
        type(splash, R.id.insert_profile_edittext, "Ana Markovic");
        AppStartTest.click(splash, R.id.confirm_profile);
        assertEquals(MainActivity.class.getName(), nextScreen(splash));
        assertEquals("Ana Markovic", mainProfile().getDisplayName());
        // Again only one record, now carrying the typed name.
        assertEquals(1, ProfileStore.getInstance(context).getAllRecords().size());
    }

    @Test
    public void dateStepDialogsLinksAndTheFaqScreen() {
        SplashActivity splash = start();
        // The date step is the first page of the paged flow.
        View dateStep = page(splash).getView();
        showsDialog(dateStep, R.id.what_is_num);
        showsDialog(dateStep, R.id.how_can_num_help);
        // No browser here: the link's address shows instead.
        tap(splash, R.id.privacy);
        assertEquals(context.getString(R.string.privacy_policy_url), ShadowToast.getTextOfLatestToast());
        tap(splash, R.id.terms);
        assertEquals(context.getString(R.string.terms_of_url), ShadowToast.getTextOfLatestToast());
        tap(splash, R.id.faq);
        Intent faq = shadowOf(splash).getNextStartedActivity();
        assertEquals(FAQActivity.class.getName(), faq.getComponent().getClassName());

        // The FAQ screen is built from the recorded intent, because Robolectric does not start it.
        FAQActivity screen = Robolectric.buildActivity(FAQActivity.class, faq).setup().get();
        LinearLayout list = screen.findViewById(R.id.faq_list);
        // The list holds six question rows.
        assertEquals(6, list.getChildCount());
        View question = list.getChildAt(0).findViewById(R.id.faq_question);
        assertEquals(context.getString(R.string.faq_q_what_is_numerology), ((TextView) question).getText().toString());
        // Tapping a question makes its answer visible.
        question.performClick();
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.faq_answer).getVisibility());
        screen.findViewById(R.id.back_arrow).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void homePageOpensTheFaqScreen() {
        // Only idle() runs here, which is enough for the home cells that are clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, AppStartTest.onboard("Ana Petrovic", 1990, 0, 15)).setup().get();
        idle();
        // Because each read removes the recorded intent, each assertion sees only the intent its
        // own click started.
        main.findViewById(R.id.about_numerology).performClick();
        assertEquals(FAQActivity.class.getName(), nextScreen(main));
        main.findViewById(R.id.new_to_num).performClick();
        assertEquals(FAQActivity.class.getName(), nextScreen(main));
    }
}
