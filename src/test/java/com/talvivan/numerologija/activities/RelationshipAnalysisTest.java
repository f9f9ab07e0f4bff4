/*
 * Robolectric tests of the relationship analysis screen and the numbers-relationship screen,
 * starting from a freshly onboarded profile with life path 8. Helpers drive the dialogs the way a
 * user would: pickDate sets and confirms the date picker, addInline fills the inline add form,
 * menu taps an entry of the options popup, and select picks a stored profile by its shown name.
 * One test adds profiles inline in Hindi, switches to a stored one and unlinks it. The other adds
 * profiles through DOBNameActivity in English. A third checks which cells of the harmony grid are
 * dimmed for life path 8.
 */
package com.talvivan.numerologija.activities;

import static com.talvivan.numerologija.FreshApp.idle;
import static com.talvivan.numerologija.FreshApp.settle;
import static com.talvivan.numerologija.FreshApp.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowDialog;

import app.data.ProfileManager;

/**
 * The relationship analysis from the home page's relationship card, for Ana Petrovic, born
 * 15.1.1990 (life path 6 + 1 + 1 = 8), and the numbers-relationship screen of her harmony grid.
 */
@RunWith(RobolectricTestRunner.class)
public class RelationshipAnalysisTest {

    /**
     * Runs both before and after each test, so profiles, the related profile and the language left
     * by one test never reach the next.
     */
    @Before
    @After
    public void freshInstall() {
        FreshApp.reset();
    }

    private static String text(Activity activity, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks a date in the form's date-picker dialog and confirms it. */
    private static void pickDate(View dateField, int year, int month0, int day) {
        // The click opens the picker dialog; idle runs the posted work so getLatestDialog returns
        // the picker and not the form under it.
        dateField.performClick();
        idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((DatePicker) picker.findViewById(R.id.timePicker)).updateDate(year, month0, day);
        picker.findViewById(R.id.confirm_date).performClick();
        idle();
    }

    /** Fills the inline add form shown last and confirms it. */
    private static void addInline(String name, int year, int month0, int day) {
        // The form is fetched before pickDate runs, because afterwards the latest dialog would be
        // the picker.
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.insert_profile_edittext)).setText(name);
        pickDate(form.findViewById(R.id.insert_date), year, month0, day);
        form.findViewById(R.id.confirm_profile).performClick();
        idle();
    }

    /** Taps an item of the screen's options menu: 0 change the second profile, 1 unlink it. */
    private static void menu(RelationshipAnalysisActivity analysis, int item) {
        analysis.findViewById(R.id.appbar_view_tab_2_touch).performClick();
        idle();
        // The tap shows a popup window whose content is the options ListView.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // performItemClick with the child view, its position and adapter id runs the same item
        // listener a finger would.
        items.performItemClick(items.getChildAt(item), item, items.getAdapter().getItemId(item));
        idle();
    }

    /** Opens "select profile" in the dialog shown last and taps the row with this name. */
    private static void select(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.select_profile).performClick();
        idle();
        RecyclerView rows = dialog.findViewById(R.id.recycler_view_select_profile);
        // A measure and layout pass at a fixed 1000 by 1000 makes the RecyclerView bind its rows;
        // without it findViewHolderForAdapterPosition returns null. Rows beyond that area stay
        // unbound, so the helper assumes the list fits.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            View row = rows.findViewHolderForAdapterPosition(i).itemView;
            if (name.equals(((TextView) row.findViewById(R.id.profile_name)).getText().toString())) {
                row.performClick();
                idle();
                return;
            }
        }
        // Reached only when no bound row shows the name.
        throw new AssertionError(name + " is not listed");
    }

    /**
     * The main profile is checked every time too, so changing the second profile must leave the
     * first side, life path 8, as it was.
     */
    private static void assertSecond(RelationshipAnalysisActivity analysis, String name, String lifePath) {
        assertEquals("Ana Petrovic", text(analysis, R.id.main_profile_name));
        assertEquals("8", text(analysis, R.id.main_profile_solrotec));
        assertEquals(name, text(analysis, R.id.second_profile_name));
        assertEquals(lifePath, text(analysis, R.id.second_profile_solrotec));
    }

    /**
     * In Hindi (not an extended language, so profiles are added inline with a name and a date):
     * Marko Jovic 21.1.1985 has life path 3 + 1 + (1+9+8+5 = 23, 5) = 9; Iva Lukic 6.1.1992 has
     * 6 + 1 + (1+9+9+2 = 21, 3) = 10, 1.
     */
    @Test
    public void addInlineChangeToStoredProfileAndUnlink() throws Exception {
        Intent mainIntent = AppStartTest.onboard("Ana Petrovic", 1990, 0, 15);
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)).setup();
        ((Spinner) settings.get().findViewById(R.id.spinner)).setSelection(9);
        idle();
        assertEquals("हिन्दी", ((Spinner) settings.get().findViewById(R.id.spinner)).getSelectedItem());
        settings.pause().stop().destroy();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, mainIntent).setup();
        settle();
        MainActivity main = home.get();

        // In Hindi the empty card opens the inline add dialog rather than another activity.
        main.findViewById(R.id.relationship_analysis_empty).performClick();
        idle();
        addInline("Marko Jovic", 1985, 0, 21);
        // Home is paused and stopped as it would be behind the analysis screen, so the later
        // restart goes through its resume path.
        home.pause().stop();
        RelationshipAnalysisActivity analysis = start(RelationshipAnalysisActivity.class, shadowOf(main).getNextStartedActivity());
        assertSecond(analysis, "Marko Jovic", "9");

        // Two profiles: the change adds one, and the picker reopens at its January date
        menu(analysis, 0);
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.insert_profile_edittext)).setText("Iva Lukic");
        pickDate(form.findViewById(R.id.insert_date), 1992, 0, 6);
        // The field shows month/day/year with a one-based month, so month0 = 0 appears as 1.
        assertEquals("1/6/1992", ((TextView) form.findViewById(R.id.date_of_birth_text)).getText().toString());
        form.findViewById(R.id.insert_date).performClick();
        idle();
        // Reopening the picker must restore the chosen date, January 6.
        DatePicker reopened = ShadowDialog.getLatestDialog().findViewById(R.id.timePicker);
        assertEquals(0, reopened.getMonth());
        assertEquals(6, reopened.getDayOfMonth());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_date).performClick();
        idle();
        form.findViewById(R.id.confirm_profile).performClick();
        idle();
        // 10 is shown reduced to 1, while the first added profile shows 9.
        assertSecond(analysis, "Iva Lukic", "1");

        // Three profiles: the change may select a stored one
        menu(analysis, 0);
        select("Marko Jovic");
        assertSecond(analysis, "Marko Jovic", "9");
        // The selection is stored as the related profile, not only shown on screen.
        assertEquals("Marko Jovic", ProfileManager.getInstance(analysis).getRelatedProfile().getDisplayName());

        // Item 1 unlinks: the screen finishes, the related profile is cleared, and the restarted
        // home shows its empty card again.
        menu(analysis, 1);
        assertTrue(analysis.isFinishing());
        assertNull(ProfileManager.getInstance(analysis).getRelatedProfile());
        home.restart().start().resume();
        idle();
        assertTrue(main.findViewById(R.id.relationship_analysis_empty).isShown());
    }

    /** Goes through DOBNameActivity's steps (date and gender, birth name, current name skipped). */
    private static void addThroughForm(Intent formIntent, String name, int year, int month0, int day) {
        DOBNameActivity form = start(DOBNameActivity.class, formIntent);
        ((DatePicker) form.findViewById(R.id.datePicker)).updateDate(year, month0, day);
        form.findViewById(R.id.radio_male).performClick();
        // The first step takes the date and gender together before moving on.
        form.findViewById(R.id.check).performClick();
        idle();
        ((EditText) form.findViewById(R.id.edit_text)).setText(name);
        form.findViewById(R.id.confirm).performClick();
        idle();
        form.findViewById(R.id.skip).performClick();
        idle();
        // Skipping the current name is the last step, so the form finishes; callers must deliver
        // RESULT_OK themselves.
        assertTrue(form.isFinishing());
    }

    /**
     * In English (an extended language) a second profile is added through the full form; one
     * added from the analysis screen is then offered among the stored profiles.
     */
    @Test
    public void profilesAddedThroughTheFormCanBeSelected() throws Exception {
        MainActivity main = start(MainActivity.class, AppStartTest.onboard("Ana Petrovic", 1990, 0, 15));
        settle();
        main.findViewById(R.id.relationship_analysis_empty).performClick();
        // In English the empty card starts DOBNameActivity instead of showing an inline dialog.
        Intent formIntent = shadowOf(main).getNextStartedActivity();
        addThroughForm(formIntent, "Marko Jovic", 1985, 0, 21);
        // The form's result is handed to home by hand; home then asks for the analysis screen.
        shadowOf(main).receiveResult(formIntent, Activity.RESULT_OK, null);
        idle();
        RelationshipAnalysisActivity analysis = start(RelationshipAnalysisActivity.class, shadowOf(main).getNextStartedActivity());
        assertSecond(analysis, "Marko Jovic", "9");

        menu(analysis, 0);
        // In English the change entry also starts the full form, this time from the analysis
        // screen.
        formIntent = shadowOf(analysis).getNextStartedActivity();
        addThroughForm(formIntent, "Iva Lukic", 1992, 0, 6);
        shadowOf(analysis).receiveResult(formIntent, Activity.RESULT_OK, null);
        idle();
        assertSecond(analysis, "Iva Lukic", "1");

        menu(analysis, 0);
        // The profile added from home is offered among the stored profiles.
        select("Marko Jovic");
        assertSecond(analysis, "Marko Jovic", "9");
    }

    /** Life path 8: only 7 is its neighbour (8 and 9 do not count as neighbours). */
    @Test
    public void harmonyGridOpensTheNumbersRelationship() throws Exception {
        MainActivity main = start(MainActivity.class, AppStartTest.onboard("Ana Petrovic", 1990, 0, 15));
        settle();
        main.findViewById(R.id.relationships_number).performClick();
        NumbersRelationshipActivity numbers = start(NumbersRelationshipActivity.class, shadowOf(main).getNextStartedActivity());
        assertEquals("8", text(numbers, R.id.relationship_solrotec_number));
        int[] cells = {R.id.relationship_cell_num1, R.id.relationship_cell_num2, R.id.relationship_cell_num3,
                R.id.relationship_cell_num4, R.id.relationship_cell_num5, R.id.relationship_cell_num6,
                R.id.relationship_cell_num7, R.id.relationship_cell_num8, R.id.relationship_cell_num9};
        for (int i = 0; i < cells.length; i++) {
            // Expected alpha is 0.3 only for cell 7, the one neighbour of 8, and 1 for every other
            // cell, including 8 and 9; the tolerance absorbs float rounding.
            assertEquals("cell " + (i + 1), i + 1 == 7 ? 0.3f : 1f, numbers.findViewById(cells[i]).getAlpha(), 0.001f);
        }
    }
}
