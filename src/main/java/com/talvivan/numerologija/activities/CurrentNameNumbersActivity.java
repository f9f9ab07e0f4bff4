/*
 * On creation the six numbers are read from "intent_extra_<key>" extras and each tab's views are
 * wired to showTab. showTab builds or reuses a cached fragment for the key, replaces the container
 * with it, and highlightTab recolours the tabs, swaps the header image and records selectedIndex.
 * Every onStart rewrites the tab numbers from the active profile and prepares the interstitial.
 * onResume sends the user back to MainActivity when the session is invalid. The notification
 * permission launcher is registered during creation and handed to the pages through
 * getPermissionLauncher, and a result refreshes the page shown. Back goes through a delayed path
 * that may show an interstitial.
 */
package com.talvivan.numerologija.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.talvivan.numerologija.R;

import java.util.HashMap;
import java.util.Map;

import app.data.AdManager;
import app.data.AppUtils;
import app.data.Prefs;
import app.data.Profile;
import app.data.ProfileManager;
import app.fragments.DestinyFragment;
import app.fragments.PersonalityFragment;
import app.fragments.SoulFragment;

/**
 * The name numbers of a profile with a birth name and a current name: six tabs, destiny, soul and
 * personality of the birth name, and the same ("_c" keys) of the current name, above one shared
 * fragment container. The birth tabs show the birth-name pages, the "_c" tabs the same pages in
 * current-name mode. It may show an interstitial on exit.
 */
public class CurrentNameNumbersActivity extends BaseActivity implements AdManager.AdCallback {

    /**
     * The order matters: indexes 0 to 2 are the birth name and 3 to 5 the current name, and index
     * % 3 gives the page kind (0 destiny, 1 soul, 2 personality). The four arrays below are
     * parallel to this one.
     */
    private static final String[] TAB_KEYS = {"destiny", "soul", "personality", "destiny_c", "soul_c", "personality_c"};
    private static final int[] TAB_LAYOUT_IDS = {R.id.destiny_top_layout, R.id.soul_top_layout, R.id.personality_top_layout,
            R.id.destiny_c_top_layout, R.id.soul_c_top_layout, R.id.personality_c_top_layout};
    private static final int[] TAB_NUMBER_IDS = {R.id.destiny_top_number, R.id.soul_top_number, R.id.personality_top_number,
            R.id.destiny_c_top_number, R.id.soul_c_top_number, R.id.personality_c_top_number};
    private static final int[] TAB_TEXT_IDS = {R.id.destiny_top_text, R.id.soul_top_text, R.id.personality_top_text,
            R.id.destiny_c_top_text, R.id.soul_c_top_text, R.id.personality_c_top_text};

    private final View[] tabLayouts = new View[6];
    private final TextView[] tabNumbers = new TextView[6];
    private final TextView[] tabTexts = new TextView[6];
    /**
     * Read from the intent extras. An entry is null when its extra is missing.
     */
    private final String[] numbers = new String[6];
    /**
     * Fragments are cached per tab key, so going back to a tab reuses its fragment. The map starts
     * empty after recreation, while the fragment manager restores the shown page by itself.
     */
    private final Map<String, Fragment> fragments = new HashMap<>();

    /** -1 until a tab is shown. */
    private int selectedIndex = -1;
    private String category;

    private ScrollView scrollView;
    private ImageView numbersImage;
    private ActivityResultLauncher<String> permissionLauncher;

    private CountDownTimer exitTimer;
    /**
     * Set by exitTimer.onFinish and never cleared afterwards.
     */
    private boolean timeExpired;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_name_numbers);

        Window window = getWindow();
        // The status bar colour only takes effect when the translucent flag is cleared and the
        // window draws the system bar backgrounds.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.name_numbers_top_bar));

        // This must run during onCreate, because registerForActivityResult has to be called before
        // the activity is started.
        requestNotificationPermission();

        scrollView = findViewById(R.id.scroll_view);
        numbersImage = findViewById(R.id.name_numbers_image);
        ImageView wallpaper = findViewById(R.id.wallpaper);
        // Device class 0 gets no wallpaper. Otherwise the drawable named "wallpaper_" plus the
        // background counter is loaded with a centre crop.
        if (Prefs.getDeviceClass(this) != 0) {
            int res = getResources().getIdentifier("wallpaper_" + Prefs.getBackgroundCounter(this), "drawable", getPackageName());
            Glide.with(this).load(res).apply(new RequestOptions().centerCrop()).into(wallpaper);
        } else {
            wallpaper.setVisibility(View.GONE);
        }

        Intent intent = getIntent();
        for (int i = 0; i < TAB_KEYS.length; i++) {
            // For example, index 4 reads the extra "intent_extra_soul_c".
            numbers[i] = intent.getStringExtra("intent_extra_" + TAB_KEYS[i]);
            tabLayouts[i] = findViewById(TAB_LAYOUT_IDS[i]);
            tabNumbers[i] = findViewById(TAB_NUMBER_IDS[i]);
            tabTexts[i] = findViewById(TAB_TEXT_IDS[i]);
            // A final copy so each listener captures its own index and not the loop variable.
            final int index = i;
            tabLayouts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
        }

        findViewById(R.id.solrotec_back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Only onFinish matters: after 10 s on screen, leaving may show the exit interstitial.
        exitTimer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                timeExpired = true;
            }
        };
        // Started only here and cancelled in onStop. Nothing restarts it, so leaving before 10 s
        // and coming back leaves timeExpired false.
        exitTimer.start();

        // On a first start the extra "name_numbers_activity_intent" picks the opening tab. After
        // recreation the fragment manager has already restored the page, so only the highlight is
        // rebuilt; calling showTab would replace the page, because selectedIndex is back to -1.
        if (savedInstanceState == null) {
            showTab(indexOf(intent.getStringExtra("name_numbers_activity_intent")));
        } else {
            highlightTab(indexOf(savedInstanceState.getString("selected_tab")));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved before a tab is shown. A missing key restores through indexOf(null),
        // which gives 0.
        if (selectedIndex >= 0) outState.putString("selected_tab", TAB_KEYS[selectedIndex]);
    }

    /** Unknown or missing keys open the birth-name destiny tab. */
    private int indexOf(String key) {
        for (int i = 0; i < TAB_KEYS.length; i++) {
            // The constant's equals is called, so a null key simply matches nothing.
            if (TAB_KEYS[i].equals(key)) return i;
        }
        return 0;
    }

    private Fragment fragmentFor(int index) {
        String key = TAB_KEYS[index];
        Fragment fragment = fragments.get(key);
        if (fragment == null) {
            // Example: index 4 ("soul_c") gives currentName true and 4 % 3 = 1, so a SoulFragment
            // is built from numbers[4].
            boolean currentName = index >= 3;
            String number = numbers[index];
            switch (index % 3) {
                case 1:
                    fragment = SoulFragment.newInstance(number, currentName);
                    break;
                case 2:
                    fragment = PersonalityFragment.newInstance(number, currentName);
                    break;
                default:
                    fragment = DestinyFragment.newInstance(number, currentName);
                    break;
            }
            fragments.put(key, fragment);
        }
        return fragment;
    }

    /** Swaps the page only when the tab changes, sliding up or down where the device allows. */
    private void showTab(int index) {
        // Clicking the selected tab again only re-highlights it.
        if (index != selectedIndex) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // There is no animation for the very first page or on device class 0. Moving to a
            // lower index uses enter_y then exit_y, and moving higher swaps them; for example,
            // going from 3 to 1 uses enter_y_animation, exit_y_animation.
            if (selectedIndex >= 0 && Prefs.getDeviceClass(this) != 0) {
                if (index < selectedIndex)
                    transaction.setCustomAnimations(R.anim.enter_y_animation, R.anim.exit_y_animation);
                else
                    transaction.setCustomAnimations(R.anim.exit_y_animation, R.anim.enter_y_animation);
            }
            // There is no back stack entry, so back leaves the screen instead of returning to the
            // previous tab.
            transaction.replace(R.id.fragment_container, fragmentFor(index));
            transaction.commit();
        }
        highlightTab(index);
    }

    /** The selected tab gets the white gradient with indigo text, the others indigo with white. */
    private void highlightTab(int index) {
        for (int i = 0; i < TAB_KEYS.length; i++) {
            boolean selected = i == index;
            tabLayouts[i].setBackgroundResource(selected ? R.drawable.gradient_white_2 : R.drawable.gradient_indigo);
            int color = getResources().getColor(selected ? R.color.indigo : R.color.white);
            tabNumbers[i].setTextColor(color);
            tabTexts[i].setTextColor(color);
        }
        // The header image follows the page kind, so destiny and destiny_c share an image.
        switch (index % 3) {
            case 1:
                numbersImage.setImageResource(R.drawable.soul_numbers);
                break;
            case 2:
                numbersImage.setImageResource(R.drawable.personality_numbers);
                break;
            default:
                numbersImage.setImageResource(R.drawable.destiny_numbers);
                break;
        }
        // Recorded last, so the next showTab compares against the tab that was really shown.
        selectedIndex = index;
    }

    /**
     * Birth-name numbers show their alternate (karmic) form only for pro users in promo languages;
     * a soul or personality of "0" shows "-".
     */
    private void updateNumbers() {
        Profile profile = ProfileManager.getInstance(this).getActiveProfile();
        // All three conditions are needed: promo language, a karmic debt on the profile, and a pro
        // subscription.
        boolean alternate = AppUtils.isPromoLanguage(this) && profile.hasKarmicDebt() && Prefs.isProSubscribed(this);
        String[] metas = {profile.getDestinyDebtLabel(), profile.getSoulDebtLabel(), profile.getPersonalityDebtLabel()};
        for (int i = 0; i < TAB_KEYS.length; i++) {
            String shown = numbers[i];
            // Only the birth-name tabs (i < 3) take the label, and only when the label is
            // non-null.
            if (i < 3 && alternate && metas[i] != null) shown = metas[i];
            // This checks the raw number, not the shown text, so a soul or personality of "0"
            // shows "-" even when a debt label would have replaced it. For example, numbers[5] =
            // "0" gives "-".
            if (i % 3 != 0 && "0".equals(numbers[i])) shown = "-";
            tabNumbers[i].setText(shown);
        }
    }

    /**
     * Registered only on Android 13+ when notifications are off, there are fewer than 2 denials
     * and the prompt was not put off; otherwise getPermissionLauncher returns null.
     */
    private void requestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return;
        if (NotificationManagerCompat.from(this).areNotificationsEnabled()) return;
        if (Prefs.getNotificationsDeniedCount(this) >= 2 || Prefs.isLaterNotificationsRequest(this)) return;
        // Only registered here. Launching it is left to whoever calls getPermissionLauncher.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onPermissionResult);
    }

    private void onPermissionResult(Boolean isGranted) {
        // A grant schedules the alarms. A denial raises the count, and from 2 denials on the
        // launcher is no longer registered.
        if (isGranted) AppUtils.scheduleAllAlarms(this);
        else Prefs.setNotificationsDeniedCount(this, Prefs.getNotificationsDeniedCount(this) + 1);
        // The page shown updates its prompt to match the new permission state.
        refreshCurrentFragment();
    }

    /** Re-runs the notification banner (and banners) of the page shown. */
    private void refreshCurrentFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment instanceof SoulFragment) {
            ((SoulFragment) fragment).showNotificationPrompt();
        } else if (fragment instanceof PersonalityFragment) {
            ((PersonalityFragment) fragment).showNotificationPrompt();
        } else if (fragment instanceof DestinyFragment) {
            ((DestinyFragment) fragment).showNotificationPrompt();
        }
    }

    /**
     * Null whenever requestNotificationPermission returned early, so callers have to check for
     * null.
     */
    public ActivityResultLauncher<String> getPermissionLauncher() {
        return permissionLauncher;
    }

    /** The page (destiny, soul or personality) that asked for the notification permission. */
    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so a profile or subscription change made on another screen is shown
        // on return.
        updateNumbers();
        // The interstitial is prepared only for users without ad-free or pro whose ads status is
        // 1. This activity becomes the callback that receives onSolrotecExit.
        if (!Prefs.isAdFreeOrPro(this) && Prefs.getAdsStatus(this) == 1) {
            AdManager.getInstance(this).setupInterstitial();
            AdManager.getInstance(this).setFallbackCallback(this);
        }
    }

    /** Like BirthNameNumbersActivity: without loaded profiles the task restarts at MainActivity. */
    @Override
    public void onResume() {
        super.onResume();
        if (!AppUtils.isSessionValid(this)) {
            Intent intent = new Intent(this, MainActivity.class);
            // Clearing the task drops this screen and everything under it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // This keeps the timer from firing while the screen is stopped.
        exitTimer.cancel();
    }

    /**
     * Scrolls to the top, then 300 ms later leaves; after 10 s on screen, users with ads see the
     * exit interstitial first (or the screen just finishes when none is loaded).
     */
    @Override
    public void onBackPressed() {
        // The screen scrolls to the top first; the leaving happens 300 ms later.
        scrollView.scrollTo(0, 0);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A second back press within the delay posts another runnable. That runnable stops
                // here once the first one has finished the activity.
                if (isFinishing()) return;
                if (!Prefs.isAdFreeOrPro(CurrentNameNumbersActivity.this) && Prefs.getAdsStatus(CurrentNameNumbersActivity.this) == 1 && timeExpired) {
                    // Without a loaded ad the screen just finishes, even though ads would apply.
                    if (AdManager.getInstance(CurrentNameNumbersActivity.this).getInterstitialAd() != null) {
                        // The screen closes later through onSolrotecExit, after the ad.
                        AdManager.getInstance(CurrentNameNumbersActivity.this).showAd(AdManager.TAG_SOLROTEC_EXIT, CurrentNameNumbersActivity.this);
                    } else {
                        finish();
                    }
                } else {
                    // This is the qualified super call, because plain super inside the Runnable
                    // would refer to the Runnable.
                    CurrentNameNumbersActivity.super.onBackPressed();
                }
            }
        }, 300);
    }

    @Override
    public void onSolrotecExit() {
        // Called back by AdManager after the exit interstitial.
        finish();
    }

    @Override
    public void onNumeroscopeRequested() {
    }
}
