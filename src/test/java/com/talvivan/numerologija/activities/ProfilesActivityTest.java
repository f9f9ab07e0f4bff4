/*
 * Robolectric tests of the profiles list, plus helpers that the other activity tests import, such
 * as purchase and toast. Under the Hindi qualifier the app starts with the inline onboarding, and
 * profiles are added and edited through a name-and-date dialog. In the default locale, add and
 * edit start DOBNameActivity for result, and each test hands that result back with receiveResult.
 * Row helpers read the RecyclerView's bound view holders by adapter position, and menus are picked
 * from the latest popup window. Most helpers end with idle() so posted work is done before the
 * checks.
 */
package com.talvivan.numerologija.activities;

import static com.talvivan.numerologija.FreshApp.idle;
import static com.talvivan.numerologija.FreshApp.start;
import static com.talvivan.numerologija.FreshApp.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.talvivan.numerologija.AppStartTest;
import com.talvivan.numerologija.FreshApp;
import com.talvivan.numerologija.R;
import com.talvivan.numerologija.purchases.PurchaseHelper;

import app.data.Prefs;
import app.data.ProfileManager;
import app.data.ProfileStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import net.cachapa.expandablelayout.ExpandableLayout;

/** The profiles list (#8): add, edit, sort, make main, delete, delete all; name mode through DOBNameActivity. */
@RunWith(RobolectricTestRunner.class)
public class ProfilesActivityTest {

    /**
     * Builds a Purchase from JSON with an empty signature. The sku is added to the package prefix,
     * and the token is the sku plus "-token", so one sku always has the same token. The tests use
     * state 0 for bought and 4 for pending.
     */
    public static Purchase purchase(String sku, int state) throws Exception {
        return new Purchase("{\"productId\":\"com.talvivan.numerologija." + sku + "\",\"purchaseState\":" + state
                + ",\"purchaseToken\":\"" + sku + "-token\"}", "");
    }

    /** Fills a name-and-date form (the inline onboarding, the profile dialogs) and confirms it. */
    static void fillForm(View form, String name, int year, int month0, int day) {
        ((EditText) form.findViewById(R.id.insert_profile_edittext)).setText(name);
        // A year of 0 or less skips the picker, leaving the form without a date; the missing-date
        // test relies on this.
        if (year > 0) {
            form.findViewById(R.id.insert_date).performClick();
            Dialog picker = ShadowDialog.getLatestDialog();
            ((DatePicker) picker.findViewById(R.id.timePicker)).updateDate(year, month0, day);
            // Confirming the picker is what writes the date back to the form; updateDate alone
            // only moves the picker.
            picker.findViewById(R.id.confirm_date).performClick();
        }
        // The form is always confirmed, even with an empty name or no date, so the validation
        // toasts can be checked.
        form.findViewById(R.id.confirm_profile).performClick();
        idle();
    }

    /** The start in a language without name numbers (Hindi): the inline onboarding form. */
    static MainActivity startAppInline(String name, int year, int month0, int day) {
        // Under Hindi the splash shows the form inline; once it is confirmed, the splash starts
        // MainActivity, whose intent is picked up and started.
        Activity splash = start(SplashActivity.class, AppStartTest.launcherIntent());
        fillForm(splash.getWindow().getDecorView(), name, year, month0, day);
        return start(MainActivity.class, shadowOf(splash).getNextStartedActivity());
    }

    static ProfilesActivity openProfiles() {
        // Always builds a new ProfilesActivity, so calling it again checks what was stored rather
        // than what one screen holds in memory.
        return start(ProfilesActivity.class, new Intent(RuntimeEnvironment.getApplication(), ProfilesActivity.class));
    }

    static void addThroughDialog(ProfilesActivity profiles, String name, int year, int month0, int day) {
        profiles.findViewById(R.id.add_profile).performClick();
        // The add button's dialog is the latest dialog, and the form's fields are found through
        // its window's decor view.
        fillForm(ShadowDialog.getLatestDialog().getWindow().getDecorView(), name, year, month0, day);
    }

    static View row(ProfilesActivity profiles, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // this only works for rows on screen; positions follow the adapter's current sort order.
        return ((RecyclerView) profiles.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(position).itemView;
    }

    static String rowText(ProfilesActivity profiles, int position, int id) {
        return ((TextView) row(profiles, position).findViewById(id)).getText().toString();
    }

    static String names(ProfilesActivity profiles) {
        StringBuilder names = new StringBuilder();
        // Reads every adapter position's name, each followed by ';'. Two rows named A and B give
        // "A;B;", so one string comparison checks both the content and the order.
        for (int i = 0; i < ((RecyclerView) profiles.findViewById(R.id.recycler_view)).getAdapter().getItemCount(); i++) {
            names.append(rowText(profiles, i, R.id.profile_name)).append(';');
        }
        return names.toString();
    }

    /** Picks an item of the popup menu on screen (row menu, options menu). */
    static void choose(int itemId) {
        // The popup menu's content view is a ListView. Items are matched by menu id, so their
        // order does not matter. An id that is absent clicks nothing, and the code then only
        // idles.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuItem) menu.getAdapter().getItem(i)).getItemId() == itemId) {
                // performItemClick needs no view here, only the position; the id argument is
                // unused by the matching.
                menu.performItemClick(null, i, 0);
            }
        }
        idle();
    }

    static void assertPicker(int year, int month0, int day) {
        DatePicker picker = ShadowDialog.getLatestDialog().findViewById(R.id.timePicker);
        // Joins the picker's fields into one string so that a failure shows all three. The month
        // is zero-based: 1990, 0, 15 gives "1990-0-15".
        assertEquals(year + "-" + month0 + "-" + day, picker.getYear() + "-" + picker.getMonth() + "-" + picker.getDayOfMonth());
    }

    static void sortBy(ProfilesActivity profiles, int buttonId) {
        // Sorting goes through the options menu, then a dialog where a sort button is chosen and
        // confirm applies it.
        profiles.findViewById(R.id.menu_more).performClick();
        choose(R.id.sort_profiles);
        Dialog sort = ShadowDialog.getLatestDialog();
        sort.findViewById(buttonId).performClick();
        sort.findViewById(R.id.confirm).performClick();
        idle();
    }

    static String toast(int stringId) {
        // Only resolves a string resource; tests use it for toast texts and for texts set on views
        // alike.
        return RuntimeEnvironment.getApplication().getString(stringId);
    }

    /** The birth-date step, the birth name and the current-name step of DOBNameActivity. */
    static void goThroughDobName(DOBNameActivity dob, int year, int month0, int day, String birthName) {
        ((DatePicker) dob.findViewById(R.id.datePicker)).updateDate(year, month0, day);
        // The check button ends the date step, and idle() lets the birth-name step appear before
        // its field is filled.
        dob.findViewById(R.id.check).performClick();
        idle();
        ((EditText) dob.findViewById(R.id.edit_text)).setText(birthName);
        dob.findViewById(R.id.confirm).performClick();
        idle();
        // Skip leaves the current-name step empty, so the profile keeps its birth name.
        dob.findViewById(R.id.skip).performClick();
        idle();
    }

    @Before
    public void setUp() {
        FreshApp.reset();
    }

    @Config(qualifiers = "hi")
    @Test
    public void dialogAddsProfileThenSortMainAndDeleteWork() {
        // The first profile comes from the inline onboarding and is the main one.
        startAppInline("Zora", 1990, 0, 15);
        ProfilesActivity profiles = openProfiles();
        addThroughDialog(profiles, "Ana", 1985, 5, 3);
        // A profile added through the dialog becomes the main profile, and the toast names it.
        assertEquals(toast(R.string.izabran_glavni_profil) + "Ana", ShadowToast.getTextOfLatestToast());
        assertEquals("Zora;Ana;", names(profiles));
        // Hindi's first start chose format 3, day-month-year
        assertEquals("3-6-1985", rowText(profiles, 1, R.id.profile_date));

        sortBy(profiles, R.id.by_name_button);
        assertEquals("Ana;Zora;", names(profiles));

        // Tapping a row that is not main makes it main; the main row's selected frame has alpha 1.
        row(profiles, 1).findViewById(R.id.profile_layout).performClick();
        idle();
        assertEquals(toast(R.string.izabran_glavni_profil) + "Zora", ShadowToast.getTextOfLatestToast());
        assertEquals(1f, row(profiles, 1).findViewById(R.id.profile_solrotec_number_selected_frame).getAlpha(), 0f);
        // A tap on the main row, or the arrow of any row, opens the derived numbers.
        row(profiles, 1).findViewById(R.id.profile_layout).performClick();
        idle();
        assertTrue(((ExpandableLayout) row(profiles, 1).findViewById(R.id.expand_part)).isExpanded());
        // 15.1.1990: 6 + 1 + 1 = 8
        assertEquals("8", rowText(profiles, 1, R.id.expanded_solrotec_number));
        row(profiles, 1).findViewById(R.id.profile_layout).performClick();
        row(profiles, 0).findViewById(R.id.expand_icon).performClick();
        idle();
        assertTrue(((ExpandableLayout) row(profiles, 0).findViewById(R.id.expand_part)).isExpanded());

        // A long press opens the same row menu as the row's menu icon; delete removes that row at
        // once.
        row(profiles, 0).findViewById(R.id.profile_layout).performLongClick();
        choose(R.id.delete_profile);
        assertEquals("Zora;", names(profiles));

        // Stored: the next visit shows what is left, with Zora main.
        profiles = openProfiles();
        assertEquals("Zora;", names(profiles));
        assertEquals(1f, row(profiles, 0).findViewById(R.id.profile_solrotec_number_selected_frame).getAlpha(), 0f);
    }

    /**
     * Reads whether the row at the position is expanded; like row(), it needs that row to be laid
     * out.
     */
    static boolean expanded(ProfilesActivity profiles, int position) {
        return ((ExpandableLayout) row(profiles, position).findViewById(R.id.expand_part)).isExpanded();
    }

    /** A row's open state follows its profile when the rows are bound again in a new order. */
    @Config(qualifiers = "hi")
    @Test
    public void openRowFollowsItsProfileThroughTheSort() {
        startAppInline("Zora", 1990, 0, 15);
        ProfilesActivity profiles = openProfiles();
        addThroughDialog(profiles, "Ana", 1985, 5, 3);
        // Expands the first profile at position 0; sorting by name moves it to position 1, and the
        // open state moves with it.
        row(profiles, 0).findViewById(R.id.expand_icon).performClick();
        idle();
        sortBy(profiles, R.id.by_name_button);
        assertFalse(expanded(profiles, 0));
        assertEquals("Ana;Zora;", names(profiles));
        assertTrue(expanded(profiles, 1));
        // The arrow toggles, so a second click closes the row that the sort kept open.
        row(profiles, 1).findViewById(R.id.expand_icon).performClick();
        idle();
        assertFalse(expanded(profiles, 1));
    }

    @Config(qualifiers = "hi")
    @Test
    public void editDialogStoresTheNewNameAndDate() {
        startAppInline("Zora", 1990, 0, 15);
        ProfilesActivity profiles = openProfiles();
        // The row's menu icon opens the popup menu with the edit and delete items.
        row(profiles, 0).findViewById(R.id.context_menu_icon).performClick();
        choose(R.id.edit_profile);
        View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The edit dialog opens filled with the stored name.
        assertEquals("Zora", ((EditText) form.findViewById(R.id.insert_profile_edittext)).getText().toString());
        // The picker opens at the stored January date.
        form.findViewById(R.id.insert_date).performClick();
        assertPicker(1990, 0, 15);
        // Filling the same form replaces both the name and the date; the picker is opened again,
        // and its confirm writes the new date.
        fillForm(form, "Zorana", 1976, 11, 16);

        assertEquals("Zorana;", names(profiles));
        // 16.12.1976: 7 + 3 + 5 = 15, 1 + 5 = 6
        assertEquals("6", rowText(profiles, 0, R.id.profile_solrotec_number));
        // A new screen shows the edited name and number, so the edit was stored, not only shown.
        profiles = openProfiles();
        assertEquals("Zorana;", names(profiles));
        assertEquals("6", rowText(profiles, 0, R.id.profile_solrotec_number));
    }

    @Config(qualifiers = "hi")
    @Test
    public void sortOrdersFollowTheirRules() {
        startAppInline("Zora", 1990, 0, 15);
        ProfilesActivity profiles = openProfiles();
        addThroughDialog(profiles, "Ana", 1985, 5, 3);
        // Three profiles in add order; the by-time sort later gives this same order back.
        addThroughDialog(profiles, "Mila", 1995, 0, 5);
        // Life paths: Zora 8, Ana 5, Mila 3
        assertEquals("Zora;Ana;Mila;", names(profiles));
        sortBy(profiles, R.id.by_name_button);
        assertEquals("Ana;Mila;Zora;", names(profiles));
        sortBy(profiles, R.id.by_astrology_button);
        assertEquals("Mila;Zora;Ana;", names(profiles));
        // Sorting by birth date puts the earliest first: 1985, 1990, 1995.
        sortBy(profiles, R.id.by_dob_button);
        assertEquals("Ana;Zora;Mila;", names(profiles));
        // Sorting by life path goes from the smallest: 3, 5, 8.
        sortBy(profiles, R.id.by_solrotec_button);
        assertEquals("Mila;Ana;Zora;", names(profiles));
        sortBy(profiles, R.id.by_time_button);
        assertEquals("Zora;Ana;Mila;", names(profiles));
        // The sort is left on life path before the new visit, so the saved choice is what the
        // reopened list uses.
        sortBy(profiles, R.id.by_solrotec_button);
        // The saved order is used on the next visit.
        profiles = openProfiles();
        assertEquals("Mila;Ana;Zora;", names(profiles));
        // An edit that moves a profile in the order (Mila's life path becomes 6) rebinds every row.
        row(profiles, 0).findViewById(R.id.context_menu_icon).performClick();
        choose(R.id.edit_profile);
        fillForm(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Mila", 1976, 11, 16);
        // The new life path of 6 places the edited profile between 5 and 8.
        assertEquals("Ana;Mila;Zora;", names(profiles));
    }

    @Config(qualifiers = "hi")
    @Test
    public void dialogAsksForWhatIsMissing() {
        startAppInline("Zora", 1990, 0, 15);
        ProfilesActivity profiles = openProfiles();
        // With a name but no date, the dialog refuses with the date toast and stays open, so the
        // same form is used again below.
        addThroughDialog(profiles, "Ana", 0, 0, 0);
        assertEquals(toast(R.string.unesi_datum), ShadowToast.getTextOfLatestToast());
        View form = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // An empty name and still no date gives the toast that asks for both.
        fillForm(form, "", 0, 0, 0);
        assertEquals(toast(R.string.unesi_ime_i_datum), ShadowToast.getTextOfLatestToast());
        // A date with no name gives the name toast; the date just set stays in the form.
        fillForm(form, "", 1985, 0, 3);
        assertEquals(toast(R.string.unesi_ime), ShadowToast.getTextOfLatestToast());
        // A January date is a date: the picker opens at it again.
        form.findViewById(R.id.insert_date).performClick();
        assertPicker(1985, 0, 3);
        assertEquals("Zora;", names(profiles));
        // None of the refused attempts stored a record; only the onboarding profile exists.
        assertEquals(1, ProfileStore.getInstance(profiles).getAllRecords().size());
    }

    @Test
    public void nameModeAddGoesThroughDobNameActivity() {
        MainActivity main = startApp("Ana Petrovic", 1990, 0, 15);
        // In the default locale, the home page's name area opens the profiles list, where adding
        // goes through DOBNameActivity for result.
        main.findViewById(R.id.top_name_layout).performClick();
        ProfilesActivity profiles = start(ProfilesActivity.class, shadowOf(main).getNextStartedActivity());
        profiles.findViewById(R.id.add_profile).performClick();
        ShadowActivity.IntentForResult add = shadowOf(profiles).getNextStartedActivityForResult();
        assertEquals(DOBNameActivity.class.getName(), add.intent.getComponent().getClassName());

        // A recreated date step keeps the date picked on it.
        ActivityController<DOBNameActivity> step = Robolectric.buildActivity(DOBNameActivity.class, add.intent).setup();
        ((DatePicker) step.get().findViewById(R.id.datePicker)).updateDate(1976, 11, 16);
        // Recreates the activity as on a configuration change; the date picked before it must
        // survive.
        step.recreate();
        DOBNameActivity dob = step.get();
        assertEquals(1976, ((DatePicker) dob.findViewById(R.id.datePicker)).getYear());
        assertEquals(16, ((DatePicker) dob.findViewById(R.id.datePicker)).getDayOfMonth());
        goThroughDobName(dob, 1976, 11, 16, "Marko Markovic");
        assertTrue(dob.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(dob).getResultCode());
        // receiveResult delivers RESULT_OK to the list's onActivityResult with no data, and the
        // new profile appears only after it is handled.
        shadowOf(profiles).receiveResult(add.intent, Activity.RESULT_OK, null);
        idle();

        assertEquals("Ana Petrovic;Marko Markovic;", names(profiles));
        assertEquals("6", rowText(profiles, 1, R.id.profile_solrotec_number));
        // The profile added through DOBNameActivity becomes the main one, as the dialog add does.
        assertEquals(1f, row(profiles, 1).findViewById(R.id.profile_solrotec_number_selected_frame).getAlpha(), 0f);
    }

    @Test
    public void nameModeEditGoesThroughDobNameActivity() {
        startApp("Ana Petrovic", 1990, 0, 15);
        ProfilesActivity profiles = openProfiles();
        row(profiles, 0).findViewById(R.id.profile_layout).performLongClick();
        choose(R.id.edit_profile);
        ShadowActivity.IntentForResult edit = shadowOf(profiles).getNextStartedActivityForResult();
        // The edit intent carries the GUID of the profile to edit, here the active one.
        assertEquals(ProfileManager.getInstance(profiles).getActiveProfile().getGuid(),
                edit.intent.getStringExtra("intent_extra_profile_id"));

        DOBNameActivity dob = start(DOBNameActivity.class, edit.intent);
        goThroughDobName(dob, 1976, 11, 16, "Ana Markovic");
        assertEquals(Activity.RESULT_OK, shadowOf(dob).getResultCode());
        shadowOf(profiles).receiveResult(edit.intent, Activity.RESULT_OK, null);
        idle();

        assertEquals("Ana Markovic;", names(profiles));
        // The default locale shows dates as month/day/year, unlike Hindi's day-month-year.
        assertEquals("12/16/1976", rowText(profiles, 0, R.id.profile_date));
        assertEquals("6", rowText(profiles, 0, R.id.profile_solrotec_number));
        // The edit replaced the record in place: there is still one.
        assertEquals(1, ProfileStore.getInstance(profiles).getAllRecords().size());
    }

    @Test
    public void comparativeAddBecomesTheRelatedProfile() {
        MainActivity main = startApp("Ana Petrovic", 1990, 0, 15);
        String mainId = ProfileManager.getInstance(main).getActiveProfile().getGuid();
        // The empty relationship card starts DOBNameActivity for result with the comparative flag
        // set.
        main.findViewById(R.id.relationship_analysis_empty).performClick();
        Intent add = shadowOf(main).getNextStartedActivityForResult().intent;
        assertTrue(add.getBooleanExtra("intent_extra_add_for_comparative_analysis", false));

        DOBNameActivity dob = start(DOBNameActivity.class, add);
        goThroughDobName(dob, 1976, 11, 16, "Marko Markovic");
        assertEquals(Activity.RESULT_OK, shadowOf(dob).getResultCode());
        ProfileManager profileManager = ProfileManager.getInstance(main);
        // A comparative add keeps the main profile active and sets the new one as the related
        // profile.
        assertEquals(mainId, profileManager.getActiveProfile().getGuid());
        assertEquals("Marko Markovic", profileManager.getRelatedProfile().getBirthNameDisplay());
    }

    @Test
    public void deleteAllStartsTheAppAnew() {
        startApp("Ana Petrovic", 1990, 0, 15);
        ProfilesActivity profiles = openProfiles();
        profiles.findViewById(R.id.menu_more).performClick();
        choose(R.id.delete_all_profiles);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        Intent next = shadowOf(profiles).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, ProfileStore.getInstance(profiles).getAllRecords().size());
        // After deleting all, the store is empty, the first-start flag is set again and the splash
        // is started.
        assertTrue(Prefs.isAppFirstStart(profiles));
        // The onboarding again, not the main screen.
        SplashActivity splash = start(SplashActivity.class, next);
        // The splash opens on the date picker of the onboarding.
        assertTrue(splash.findViewById(R.id.datePicker).isShown());
    }

    @Config(qualifiers = "sr")
    @Test
    public void bannerOnlyWithoutAdFreePurchase() throws Exception {
        startApp("Ana Petrovic", 1990, 0, 15);
        assertTrue(openProfiles().findViewById(R.id.ad_container).isShown());

        // The one-argument registerPurchase is used for the ad-free item. The refresh makes
        // PurchaseHelper read it, so a new list screen hides the banner.
        BillingClient.registerPurchase(purchase("remove_ads_sku", 0));
        PurchaseHelper.getInstance(RuntimeEnvironment.getApplication()).refreshPurchases();
        idle();
        assertFalse(openProfiles().findViewById(R.id.ad_container).isShown());
    }
}
