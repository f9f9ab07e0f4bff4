/*
 * Hosts the home, forecast and affirmation pages in one pager and routes between them. Home tiles,
 * notifications and new intents all go through showPage, which always ends in onPageShown, so the
 * paging lock and the tap hint follow whichever page is current. The forecast page's start
 * selection is held in numeroscopeSetup and numeroscopeGeneration and kept across recreation in
 * the saved state. Raising the generation gives the pager a new item id, so it builds a fresh
 * forecast page. Fragment references are captured in the adapter's instantiateItem and stay null
 * until the pager creates each page, so every caller checks them first. Ad and consent answers
 * come back through the listener methods and update the stored profile or the home page's locks.
 */
package com.talvivan.numerologija.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.talvivan.numerologija.CustomViewPager;
import com.talvivan.numerologija.R;

import java.util.ArrayList;

import app.calendar.HomeFragment;
import app.calendar.NumeroscopeFragment;
import app.calendar.SpiritualFragment;
import app.data.AdManager;
import app.data.AppUtils;
import app.data.ConsentManager;
import app.data.NumerologyHelper;
import app.data.Prefs;
import app.data.Profile;
import app.data.ProfileManager;
import app.data.ProfileStore;

/**
 * The main window: the home page, the forecast page and the affirmation page in a pager.
 * Notifications open it with the "INTENT_EXTRA" extra, which picks the page (and for forecasts
 * the period and slot) both on create and on a new intent.
 */
public class MainActivity extends BaseActivity implements HomeFragment.HomeListener,
        NumeroscopeFragment.PredictionSelectionListener, SpiritualFragment.Listener, AdManager.AdCallback,
        ConsentManager.ConsentListener {

    /**
     * Read in onCreate and onNewIntent; the four prediction tags open the forecast page,
     * "AFFIRMATION_CARD" opens the affirmation page, and any other value leaves or returns the
     * pager on the home page.
     */
    public static final String INTENT_EXTRA = "INTENT_EXTRA";

    /**
     * Pager positions. PAGE_COUNT must match the cases of getItem, and it is also the stride
     * between the forecast page's item ids.
     */
    private static final int PAGE_HOME = 0;
    private static final int PAGE_NUMEROSCOPE = 1;
    private static final int PAGE_SPIRITUAL = 2;
    private static final int PAGE_COUNT = 3;

    // Tag of the forecast-unlock ad; AdManager answers it with onNumeroscopeRequested.
    private static final String AD_NUMEROSCOPE_UNLOCK = "numeroscope_unlock";

    /**
     * Its paging state is set only through onPageShown and updatePagingLock.
     */
    private CustomViewPager viewPager;
    private MainPagerAdapter pagerAdapter;

    /**
     * Set by the adapter's instantiateItem when the pager creates or restores each page. Each
     * stays null until then, and numeroscopeFragment is also cleared on a new start selection.
     */
    private HomeFragment homeFragment;
    private NumeroscopeFragment numeroscopeFragment;
    private SpiritualFragment spiritualFragment;

    /**
     * Start selection handed to the forecast page; a new value from a notification replaces the
     * page with a new instance (its generation makes a new pager item id).
     */
    private String numeroscopeSetup;
    /**
     * Starts at 0, is restored from the saved state, and grows by one for each forecast
     * notification that reaches a running activity. This keeps every forecast item id distinct
     * from the ones before it.
     */
    private int numeroscopeGeneration;

    /**
     * True while today's scratch card is shown unrevealed: paging stays off on the affirmation
     * page until it is scratched.
     */
    private boolean scratchCardPending;

    // The forecast slot whose unlock ad is playing, or -1.
    private int pendingPeriod = -1;
    /**
     * Set together with pendingPeriod in onPredictionSelected and reset to -1 once the unlock is
     * stored. The value 1 picks the first slot; any other value picks the second.
     */
    private int pendingVariant = -1;

    /**
     * Created in onCreate and handed to the forecast page through getPermissionLauncher.
     */
    private ActivityResultLauncher<String> permissionLauncher;
    /**
     * A new manager is made on each unlockAds call and kept so that onDestroy can detach this
     * activity as its listener.
     */
    private ConsentManager consentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a stored profile there is nothing to show: the onboarding creates one first.
        // Its first-start flag is set again, or SplashActivity would come straight back here.
        ProfileManager profileManager = ProfileManager.getInstance(this);
        if (profileManager.getProfiles() == null || profileManager.getProfiles().isEmpty()) {
            // The list may predate the onboarding's save: it is read again first.
            profileManager.loadProfiles();
            profileManager.refresh();
        }
        // A raw list type as ProfileManager returns it; only its emptiness is checked here.
        ArrayList profiles = profileManager.getProfiles();
        if (profiles == null || profiles.isEmpty()) {
            Prefs.setAppFirstStart(this, true);
            Intent intent = new Intent(this, SplashActivity.class);
            // Clearing the task leaves no MainActivity behind the splash. The return skips
            // setContentView and every field below, so viewPager stays null, which is why
            // onNewIntent checks it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            return;
        }

        setContentView(R.layout.activity_main);

        // Registered before STARTED, as the Activity Result API requires; the forecast page's
        // notification banner launches it.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(),
                this::handlePermissionResult);

        // After recreation the saved selection and generation come back first, so getItemId
        // matches the forecast fragment the FragmentManager restores.
        if (savedInstanceState != null) {
            numeroscopeSetup = savedInstanceState.getString("numeroscope_setup");
            numeroscopeGeneration = savedInstanceState.getInt("numeroscope_generation");
        }

        viewPager = findViewById(R.id.view_pager);

        int startPage = PAGE_HOME;
        String extra = getIntent().getStringExtra(INTENT_EXTRA);
        // The extra counts only on a fresh start. After recreation the pager restores its own
        // page, and the old intent must not move it again.
        if (savedInstanceState == null && extra != null) {
            if (isPredictionExtra(extra)) {
                numeroscopeSetup = extra;
                startPage = PAGE_NUMEROSCOPE;
            } else if (extra.equals("AFFIRMATION_CARD")) {
                startPage = PAGE_SPIRITUAL;
            }
        }

        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        // All three pages stay alive, so the home tiles can drive the other two at any time.
        viewPager.setOffscreenPageLimit(PAGE_COUNT - 1);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPageShown(position);
            }
        });


        // On a fresh start the pager jumps to the start page without animation; after recreation
        // it keeps its restored page.
        if (savedInstanceState == null) {
            viewPager.setCurrentItem(startPage, false);
        }
        // The page listener reports only changes of page, so the page shown at start gets its lock
        // and hint from this direct call.
        onPageShown(viewPager.getCurrentItem());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The forecast page offers its unlock ad only once one is loaded; AdManager loads one only
        // for users who allowed ads and are neither ad-free nor pro.
        AdManager.getInstance(this).setupInterstitial();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Consent answers arriving after this screen is gone are dropped.
        if (consentManager != null) {
            consentManager.setListener(null);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent with its new extra.
        setIntent(intent);
        String extra = intent.getStringExtra(INTENT_EXTRA);
        // viewPager is null when onCreate left early for the splash, and then there is no pager to
        // move.
        if (extra == null || viewPager == null) {
            return;
        }
        if (isPredictionExtra(extra)) {
            // A new forecast page starts at the requested period and slot.
            numeroscopeSetup = extra;
            // The new generation gives the forecast page a new item id, so FragmentPagerAdapter
            // creates a new fragment instead of reattaching the old one.
            numeroscopeGeneration++;
            // The current page is dropped by getItemPosition and built again by getItem.
            numeroscopeFragment = null;
            pagerAdapter.notifyDataSetChanged();
            // The forecast fragment is rebuilt with the new numeroscopeSetup before the pager
            // moves to it.
            showPage(PAGE_NUMEROSCOPE);
        } else if (extra.equals("AFFIRMATION_CARD")) {
            // The day may have changed since the page was built: a new card is set up if so.
            if (spiritualFragment != null && spiritualFragment.getView() != null) {
                spiritualFragment.refreshContent();
            }
            openAffirmation();
        } else {
            // Any other extra returns the pager to the home page.
            showPage(PAGE_HOME);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putString("numeroscope_setup", numeroscopeSetup);
        outState.putInt("numeroscope_generation", numeroscopeGeneration);
    }

    /**
     * The notification tags that open the forecast page. The tag itself is passed to
     * NumeroscopeFragment.newInstance as the start selection.
     */
    private static boolean isPredictionExtra(String extra) {
        return extra.equals("PREDICTION_TODAY") || extra.equals("PREDICTION_DAY_PLUS_1")
                || extra.equals("PREDICTION_MONTH_PLUS_1") || extra.equals("PREDICTION_YEAR_PLUS_1");
    }

    private void showPage(int page) {
        // setCurrentItem does not report a page that is already current, so that case calls
        // onPageShown directly. Otherwise the page listener calls it once the smooth scroll
        // selects the page.
        if (viewPager.getCurrentItem() == page) {
            onPageShown(page);
        } else {
            viewPager.setCurrentItem(page, true);
        }
    }

    /**
     * Tells the pager which page is up, and locks paging on the affirmation page
     * while its card is still to be scratched.
     */
    private void onPageShown(int position) {
        viewPager.setCurrentPage(position);
        updatePagingLock();
        // The hint plays each time the affirmation page comes up while its card is still
        // unscratched.
        if (position == PAGE_SPIRITUAL && scratchCardPending && spiritualFragment != null) {
            spiritualFragment.playTapHint();
        }
    }

    private void updatePagingLock() {
        // Paging is locked only when the affirmation page is current and its card is pending; on
        // every other page paging is turned back on.
        if (viewPager.getCurrentItem() == PAGE_SPIRITUAL && scratchCardPending) {
            viewPager.disablePaging();
        } else {
            viewPager.enablePaging();
        }
    }

    /**
     * Null only before onCreate has run; the forecast page checks for null before launching.
     */
    public ActivityResultLauncher<String> getPermissionLauncher() {
        return permissionLauncher;
    }

    /**
     * A grant schedules the alarms; a denial raises the count that hides the banner after two.
     */
    private void handlePermissionResult(Boolean isGranted) {
        // isGranted is the boxed Boolean from the RequestPermission contract and is unboxed here.
        if (isGranted) {
            AppUtils.scheduleAllAlarms(this);
        } else {
            Prefs.setNotificationsDeniedCount(this, Prefs.getNotificationsDeniedCount(this) + 1);
        }
        // The banner is refreshed only when the forecast page exists and has a view.
        if (numeroscopeFragment != null && numeroscopeFragment.getView() != null) {
            numeroscopeFragment.refreshNotificationBanner();
        }
    }

    // HomeFragment.HomeListener

    @Override
    public void openYearPrediction() {
        showPage(PAGE_NUMEROSCOPE);
        // The jump is skipped if the pager has not created the forecast page yet; in that case
        // only the page switch happens.
        if (numeroscopeFragment != null) {
            numeroscopeFragment.jumpToYear();
        }
    }

    @Override
    public void openMonthPrediction() {
        showPage(PAGE_NUMEROSCOPE);
        if (numeroscopeFragment != null) {
            numeroscopeFragment.jumpToMonth();
        }
    }

    @Override
    public void openDayPrediction() {
        showPage(PAGE_NUMEROSCOPE);
        if (numeroscopeFragment != null) {
            numeroscopeFragment.jumpToDay();
        }
    }

    @Override
    public void openAffirmation() {
        if (spiritualFragment != null) {
            // The scroll is reset before the switch, so the page comes in at its top.
            spiritualFragment.resetScroll();
        }
        showPage(PAGE_SPIRITUAL);
    }

    /**
     * The user chose ads over pro: the consent form asks for the ads choice, which
     * ConsentManager stores as the ads status (1 unlocks the home page's comparative features).
     */
    @Override
    public void unlockAds() {
        // This activity stays the manager's listener until onDestroy clears it.
        consentManager = new ConsentManager(this);
        consentManager.setListener(this);
        consentManager.showPrivacyOptions();
    }

    // ConsentManager.ConsentListener

    @Override
    public void onConsentAccepted() {
        // A granted consent may now allow ads, so the interstitial load is tried again before the
        // home locks refresh.
        AdManager.getInstance(this).setupInterstitial();
        refreshHomeLocks();
    }

    @Override
    public void onConsentDeclined() {
        // No ad is loaded on a decline, but the home locks still follow the stored status.
        refreshHomeLocks();
    }

    @Override
    public void onConsentFailed() {
        Toast.makeText(this, R.string.oops_wrong, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConsentStatusChanged(int status) {
    }

    private void refreshHomeLocks() {
        // The home page is refreshed only once it exists and has a view.
        if (homeFragment != null && homeFragment.getView() != null) {
            homeFragment.refreshLocks();
        }
    }

    // NumeroscopeFragment.PredictionSelectionListener

    /**
     * The unlock prompt's play button: the ad plays, and when it is closed the slot is unlocked
     * through onNumeroscopeRequested.
     */
    @Override
    public void onPredictionSelected(int step, int variant) {
        AdManager adManager = AdManager.getInstance(this);
        // Without a loaded ad the selection is dropped: nothing is marked pending and nothing
        // plays.
        if (adManager.getInterstitialAd() == null) {
            return;
        }
        // The slot is remembered before showAd because onNumeroscopeRequested receives no
        // arguments.
        pendingPeriod = step;
        pendingVariant = variant;
        adManager.showAd(AD_NUMEROSCOPE_UNLOCK, this);
    }

    // AdManager.AdCallback

    /**
     * The unlock ad was shown: today's stamp for the pending slot is stored on the active profile,
     * where the forecast page compares it with NumerologyHelper's stamps, and the page rebinds.
     */
    @Override
    public void onNumeroscopeRequested() {
        // A callback with no pending slot changes nothing, for example a second callback after the
        // first one was handled.
        if (pendingPeriod < 0) {
            return;
        }
        Profile profile = ProfileManager.getInstance(this).getActiveProfile();
        NumerologyHelper helper = new NumerologyHelper(this);
        // Period 0 uses the day stamps. The other periods store getDateStamp: period 1 in the
        // summary or note text, and any higher period in the extra or tail text.
        if (pendingPeriod == 0) {
            String stamp = pendingVariant == 1 ? helper.getDayVariant1Stamp() : helper.getDayVariant2Stamp();
            // Either day record may hold either slot's unlock: the one still valid is kept and the
            // other takes the new stamp.
            String first = profile.getFallbackLabel();
            // Example: if the fallback label still holds today's variant 1 stamp, a new variant 2
            // unlock goes to the subtitle. If the fallback label holds an old stamp, it is
            // overwritten instead.
            if (first.equals(helper.getDayVariant1Stamp()) || first.equals(helper.getDayVariant2Stamp())) {
                profile.setSubtitle(stamp);
            } else {
                profile.setFallbackLabel(stamp);
            }
        } else if (pendingPeriod == 1) {
            if (pendingVariant == 1) {
                profile.setSummaryText(helper.getDateStamp());
            } else {
                profile.setNoteText(helper.getDateStamp());
            }
        } else {
            if (pendingVariant == 1) {
                profile.setExtraText(helper.getDateStamp());
            } else {
                profile.setTailText(helper.getDateStamp());
            }
        }
        // The profile is written to the store before the pending slot is cleared and the page is
        // refreshed.
        ProfileStore.getInstance(this).updateRecord(profile);
        // Clearing the slot stops a repeated callback from storing the stamp again.
        pendingPeriod = -1;
        pendingVariant = -1;
        if (numeroscopeFragment != null && numeroscopeFragment.getView() != null) {
            numeroscopeFragment.refreshSelection();
        }
    }

    @Override
    public void onSolrotecExit() {
    }

    // SpiritualFragment.Listener

    @Override
    public void onScrollUnlock() {
        // Paging comes back even while the affirmation page is current.
        scratchCardPending = false;
        updatePagingLock();
    }

    @Override
    public void onScratchProgress() {
        // Any scratch progress marks the card as pending, which locks paging while the affirmation
        // page is current.
        scratchCardPending = true;
        updatePagingLock();
    }

    /**
     * The card was scratched open and saved: paging returns and the home page's affirmation tile
     * switches from "scratch" to "view".
     */
    @Override
    public void onRevealDone() {
        scratchCardPending = false;
        updatePagingLock();
        if (homeFragment != null && homeFragment.getView() != null) {
            // The home page is refreshed only when it has a view; otherwise it picks up the saved
            // card when it is built.
            homeFragment.refreshHomepage();
        }
    }

    /**
     * The three pages. The forecast page's item id carries its generation, so a new start
     * selection replaces it with a new instance.
     */
    private class MainPagerAdapter extends FragmentPagerAdapter {

        /**
         * The pages are told whether they are shown through setUserVisibleHint, which the
         * forecast page relies on: it defers its start until it is the shown page.
         */
        @SuppressWarnings("deprecation")
        MainPagerAdapter(FragmentManager fm) {
            super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case PAGE_NUMEROSCOPE:
                    // numeroscopeSetup is read when the page is created, so it must be set before
                    // notifyDataSetChanged makes the pager ask for a new page. It is null when no
                    // notification chose a start.
                    return NumeroscopeFragment.newInstance(numeroscopeSetup);
                case PAGE_SPIRITUAL:
                    return new SpiritualFragment();
                case PAGE_HOME:
                default:
                    return new HomeFragment();
            }
        }

        @Override
        public long getItemId(int position) {
            if (position == PAGE_NUMEROSCOPE) {
                // Generation 0 gives id 1, generation 1 gives id 4, and generation 2 gives id 7.
                // The ids step by PAGE_COUNT, so they never collide with the home id 0 or the
                // affirmation id 2.
                return PAGE_NUMEROSCOPE + (long) PAGE_COUNT * numeroscopeGeneration;
            }
            return position;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // A forecast page other than the current one (none after a new start selection) is
            // dropped; the other pages keep their place.
            if (object instanceof NumeroscopeFragment && object != numeroscopeFragment) {
                return POSITION_NONE;
            }
            // The home and affirmation pages are never replaced.
            return POSITION_UNCHANGED;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // super returns the fragment the FragmentManager already holds for this item id when
            // there is one. After recreation, the references therefore point at the restored pages
            // rather than at new instances.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (fragment instanceof HomeFragment) {
                homeFragment = (HomeFragment) fragment;
            } else if (fragment instanceof NumeroscopeFragment) {
                numeroscopeFragment = (NumeroscopeFragment) fragment;
            } else if (fragment instanceof SpiritualFragment) {
                spiritualFragment = (SpiritualFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }
    }
}
