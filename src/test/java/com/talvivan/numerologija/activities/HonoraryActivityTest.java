/*
 * Checks the translators screen, started by class name because no app screen links to it. One
 * helper resolves and builds the activity. Another reads the language of every entry in the
 * bundled translators.json, so the shown list can be compared with the data file. Each test sets
 * up a different state before the start (a completed onboarding, no app start at all, or a
 * registered ad-removal purchase) and checks the program notice, contact link and banner that
 * follow.
 */
package com.talvivan.numerologija.activities;

import static com.talvivan.numerologija.FreshApp.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;
import com.talvivan.numerologija.AppStartTest;
import com.talvivan.numerologija.FreshApp;
import com.talvivan.numerologija.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** The translators screen, which nothing in the app opens: it is started by its class. */
@RunWith(RobolectricTestRunner.class)
public class HonoraryActivityTest {

    /**
     * The Robolectric application, used for the package manager and the asset file.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void newProcess() {
        FreshApp.reset();
    }

    private HonoraryActivity startByClass() {
        Intent intent = new Intent(app, HonoraryActivity.class);
        // The activity must be declared in the manifest; otherwise resolution returns null and the
        // test fails here.
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
        HonoraryActivity honorary = Robolectric.buildActivity(HonoraryActivity.class, intent).setup().get();
        idle();
        return honorary;
    }

    private List<String> dataFileLanguages() throws Exception {
        try (InputStream in = app.getAssets().open("translators.json")) {
            // The \A delimiter makes next() return the whole stream as one token; an empty file
            // would throw instead.
            JSONArray translators = new JSONObject(new Scanner(in, StandardCharsets.UTF_8.name())
                    .useDelimiter("\\A").next()).getJSONArray("translators");
            List<String> languages = new ArrayList<>();
            for (int i = 0; i < translators.length(); i++) {
                // Languages keep the file's order, so the comparison also checks the order on
                // screen.
                languages.add(translators.getJSONObject(i).getString("language"));
            }
            return languages;
        }
    }

    @Test
    public void afterTheAppsStartItListsTheDataFilesLanguagesWithTheContactLink() throws Exception {
        AppStartTest.onboard("Ana Petrovic", 1990, 0, 15);
        HonoraryActivity honorary = startByClass();

        RecyclerView list = honorary.findViewById(R.id.recycler_view);
        List<String> shown = new ArrayList<>();
        // Only attached rows are read, so this matches the file only while every translator fits
        // on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.language)).getText().toString());
        }
        assertEquals(dataFileLanguages(), shown);
        assertEquals(View.GONE, honorary.findViewById(R.id.editors_group).getVisibility());
        assertEquals(View.GONE, honorary.findViewById(R.id.program_paused).getVisibility());
        ViewGroup banner = honorary.findViewById(R.id.ad_container);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner is an AdView placed as the container's first child.
        assertTrue(banner.getChildAt(0) instanceof AdView);

        // A mail app is there.
        ComponentName mailApp = new ComponentName("mail.app", "mail.app.Compose");
        IntentFilter mailto = new IntentFilter(Intent.ACTION_SENDTO);
        mailto.addDataScheme("mailto");
        // Registers an activity that answers mailto SENDTO intents, so the contact click has an
        // app to offer.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mailApp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mailApp, mailto);
        honorary.findViewById(R.id.contact_us).performClick();
        // The started intent carries the mail intent in EXTRA_INTENT, as a chooser does, so the
        // mail fields are read from the inner one.
        Intent mail = shadowOf(honorary).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals(honorary.getString(R.string.send_honorary_mail_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));

        honorary.findViewById(R.id.back_arrow).performClick();
        assertTrue(honorary.isFinishing());
    }

    @Test
    public void withoutTheProgramValueThePausedNoticeShows() throws Exception {
        // Started in a new process before the app's start: Remote Config holds no
        // translators_program, which reads false.
        HonoraryActivity honorary = startByClass();
        assertEquals(View.VISIBLE, honorary.findViewById(R.id.program_paused).getVisibility());
        assertEquals(View.GONE, honorary.findViewById(R.id.contact_us).getVisibility());
        assertEquals(honorary.getString(R.string.honorary_info_activity_p),
                ((TextView) honorary.findViewById(R.id.contributors_label)).getText().toString());
        // Counted from the adapter, not the attached rows, so the whole list is compared with the
        // file.
        assertEquals(dataFileLanguages().size(), ((RecyclerView) honorary.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void anAdFreeUserGetsNoBanner() throws Exception {
        // The ad-removal purchase is registered before the onboarding, so the app's start already
        // sees it.
        BillingClient.registerPurchase(new Purchase("{\"productId\":\"com.talvivan.numerologija.remove_ads_sku\","
                + "\"purchaseState\":0,\"purchaseToken\":\"ads-1\"}", "sig"), BillingClient.ProductType.INAPP);
        AppStartTest.onboard("Ana Petrovic", 1990, 0, 15);
        HonoraryActivity honorary = startByClass();
        // The screen still opens normally for an ad-free user.
        assertFalse(honorary.isFinishing());
        ViewGroup banner = honorary.findViewById(R.id.ad_container);
        assertEquals(View.GONE, banner.getVisibility());
        // No AdView is added at all; the container is not just hidden.
        assertEquals(0, banner.getChildCount());
    }
}
