/*
 * Robolectric tests of SolrotecActivity, opened as the home page's biorhythm tile asks for it
 * after a profile born 15 January 1990 is onboarded. One test checks the four top numbers, the
 * header drawable, the fragment shown for each tab, the neighbour-energy note and the expandable
 * sections. The number-info section opens only on the first visit. The other test denies the
 * notification permission twice and checks that the banner then leaves.
 */
package com.talvivan.numerologija.activities;

import static com.talvivan.numerologija.FreshApp.idle;
import static com.talvivan.numerologija.FreshApp.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowActivity;

import app.solrotec.fragments.BiorhythmFragment;
import app.solrotec.fragments.BirthdayFragment;

import net.cachapa.expandablelayout.ExpandableLayout;

/** The solrotec screen as the home page's tiles open it, for a profile born 15 January 1990. */
@RunWith(RobolectricTestRunner.class)
public class SolrotecActivityTest {

    @Before
    @After
    public void freshInstall() {
        // Runs before and after each test, so first-visit flags and notification denials never
        // carry over.
        FreshApp.reset();
    }

    /** Onboards, then taps the home page's biorhythm tile and starts the screen it asks for. */
    private static SolrotecActivity openFromBiorhythmTile() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                AppStartTest.onboard("Ana Petrovic", 1990, 0, 15)).setup().get();
        settle();
        main.findViewById(R.id.solrotec_biorythm).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The screen is built from the intent the tile asked for, so it opens on the tab that
        // intent names.
        SolrotecActivity solrotec = Robolectric.buildActivity(SolrotecActivity.class, intent).setup().get();
        idle();
        return solrotec;
    }

    private static boolean expanded(SolrotecActivity activity, int id) {
        // idle first, so expand or collapse work posted by a click has run before the state is
        // read.
        idle();
        return ((ExpandableLayout) activity.findViewById(id)).isExpanded();
    }

    /** The drawable shown in the header, set by the numeric ids the code writes. */
    private static int headerImage(SolrotecActivity activity) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, which can be
        // compared with R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(R.id.solrotec_image)).getDrawable()).getCreatedFromResId();
    }

    private static String text(SolrotecActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void biorhythmTileShowsItsPageThenTheBirthdayTab() throws Exception {
        SolrotecActivity solrotec = openFromBiorhythmTile();
        // 15.1.1990: life path 6 + 1 + (1+9+9+0 = 19, 1) = 8; biorhythm 6 + 1 = 7;
        // generation 1 + 9 + 9 + 0 = 19, 1; birthday 1 + 5 = 6
        assertEquals("8", text(solrotec, R.id.solrotec_top_solrotec_number));
        assertEquals("7", text(solrotec, R.id.solrotec_top_biorythm_number));
        assertEquals("1", text(solrotec, R.id.solrotec_top_generation_number));
        assertEquals("6", text(solrotec, R.id.solrotec_top_birthday_number));
        assertEquals(R.drawable.header_biorhythm, headerImage(solrotec));
        assertTrue(solrotec.getSupportFragmentManager().findFragmentById(R.id.solrotec_fragment_layout) instanceof BiorhythmFragment);
        assertTrue(solrotec.findViewById(R.id.biorhythm_description).isShown());
        assertTrue(solrotec.findViewById(R.id.ad_container).isShown());
        // Life path 8 and biorhythm 7 are neighbour numbers
        assertTrue(solrotec.findViewById(R.id.note_diff_energy).isShown());
        // The number info opens by itself on the first visit; both sections open and close on a tap
        assertTrue(expanded(solrotec, R.id.number_info_expand));
        // info_label collapses the section that opened by itself; calculation_label opens the
        // closed one.
        solrotec.findViewById(R.id.info_label).performClick();
        solrotec.findViewById(R.id.calculation_label).performClick();
        idle();
        assertFalse(expanded(solrotec, R.id.number_info_expand));
        assertTrue(expanded(solrotec, R.id.calculation_info_expand));

        // Tapping the birthday number swaps the fragment and header while the top numbers stay the
        // same.
        solrotec.findViewById(R.id.solrotec_top_birthday_layout).performClick();
        idle();
        assertTrue(solrotec.getSupportFragmentManager().findFragmentById(R.id.solrotec_fragment_layout) instanceof BirthdayFragment);
        assertTrue(solrotec.findViewById(R.id.birthday_description).isShown());
        assertEquals("6", text(solrotec, R.id.solrotec_top_birthday_number));
        assertEquals(R.drawable.header_birthday, headerImage(solrotec));

        solrotec.findViewById(R.id.solrotec_back_arrow).performClick();
        idle();
        assertTrue(solrotec.isFinishing());
        // Opened again, the number info stays closed
        assertFalse(expanded(Robolectric.buildActivity(SolrotecActivity.class, solrotec.getIntent()).setup().get(),
                R.id.number_info_expand));
    }

    @Test
    public void notificationBannerAsksAndGoesAfterTwoDenials() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        SolrotecActivity solrotec = openFromBiorhythmTile();
        View banner = solrotec.findViewById(R.id.notifications_layout);
        for (int denial = 1; denial <= 2; denial++) {
            assertTrue(banner.isShown());
            solrotec.findViewById(R.id.notifications_touch_layout).performClick();
            // The last permission request gives the code and names that are needed to call
            // onRequestPermissionsResult directly.
            ShadowActivity.PermissionsRequest request = shadowOf(solrotec).getLastRequestedPermission();
            assertEquals("android.permission.POST_NOTIFICATIONS", request.requestedPermissions[0]);
            // The denial is passed straight to the activity's callback, as the system would report
            // it.
            solrotec.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_DENIED});
            idle();
        }
        // After the second denial the banner is set to GONE, not only hidden from view.
        assertEquals(View.GONE, banner.getVisibility());
    }
}
