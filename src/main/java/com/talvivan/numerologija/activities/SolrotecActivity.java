/*
 * Hosts a four-tab screen (solrotec, biorhythm, generation, birthday) in which each tab shows a
 * number in a header strip and swaps its own fragment into one shared container. onCreate reads
 * the four numbers and the starting tab from the launching intent, styles the header and shows
 * that tab's fragment, then wires the tab clicks, the scroll-to-top button and a 10-second exit
 * timer. onStart fills the header values from the active profile and prepares an interstitial ad.
 * A back press scrolls to the top and then either leaves normally or, once the timer has run out
 * for a user who sees ads, shows the interstitial. selectedIndex is the state shared by the tab
 * clicks, the styling code and the slide direction.
 */
package com.talvivan.numerologija.activities;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.talvivan.numerologija.R;

import app.data.AdManager;
import app.data.Prefs;
import app.data.ProfileManager;
import app.data.AppUtils;

import app.solrotec.fragments.BiorhythmFragment;
import app.solrotec.fragments.BirthdayFragment;
import app.solrotec.fragments.GenerationFragment;
import app.solrotec.fragments.SolrotecFragment;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Implements AdManager.AdCallback so the activity can be passed as the callback to showAd and as
 * the fallback callback registered in onStart.
 */
public class SolrotecActivity extends BaseActivity implements AdManager.AdCallback {

    /**
     * Read only by refreshCurrentFragment and written only through setSelectedTab, so it is
     * separate from selectedIndex, which the tab clicks update.
     */
    private String selectedTab;
    /**
     * These four numbers are taken from intent extras in onCreate and stay 0 when an extra is
     * missing; they are passed to the fragments' newInstance factories.
     */
    private int solrotecNumber;
    private int biorhythmNumber;
    private int generationNumber;
    private int birthdayNumber;

    /**
     * 0 means no tab style has been applied yet. Tabs use 1 solrotec, 2 biorhythm, 3 generation
     * and 4 birthday, and these indices drive both the skip-if-selected checks and the slide
     * direction.
     */
    private int selectedIndex = 0;
    private ScrollView scrollView;
    private FrameLayout fragmentLayout;

    private SolrotecFragment solrotecFragment;
    private BiorhythmFragment biorhythmFragment;
    private GenerationFragment generationFragment;

    private BirthdayFragment birthdayFragment;
    private ActivityResultLauncher<String> permissionLauncher;

    /**
     * scrollToTopShown records whether the button is faded in, and scrollToTopAnimating blocks
     * another toggle during the 400 ms fade, so fast scrolling across the threshold cannot start
     * overlapping animations.
     */
    private boolean scrollToTopShown;
    private boolean scrollToTopAnimating;
    private View scrollToTopButton;

    // set once the countdown timer has finished
    private boolean timeExpired;

    private RelativeLayout solrotecLayout, biorhythmLayout, generationLayout, birthdayLayout;
    private TextView solrotecNumberText, biorhythmNumberText, generationNumberText, birthdayNumberText;
    private TextView solrotecText, biorhythmText, generationText, birthdayText;
    private ImageView solrotecImage;
    private ImageView backArrow;
    private ImageView wallpaper;

    /**
     * Started in onCreate and cancelled in onStop; its only job is to set timeTimeExpired through
     * onFinish.
     */
    private CountDownTimer exitTimer;

    /**
     * Callback for the permission launcher registered in requestNotificationPermission; it
     * receives the user's grant or denial.
     */
    private void handlePermissionResult(Boolean isGranted) {
        if (isGranted) {
            AppUtils.scheduleAllAlarms(this);
        } else {
            // Each denial increments the stored count, and requestNotificationPermission stops
            // registering once it reaches 2. For example, a count of 0 becomes 1 after the first
            // denial and 2 after the second, and later launches then return early.
            int deniedCount = Prefs.getNotificationsDeniedCount(this);
            Prefs.setNotificationsDeniedCount(this, deniedCount + 1);
        }
        // Runs after either outcome, so the visible fragment reports its screen view again once
        // the permission dialog closes.
        refreshCurrentFragment();
    }

    /**
     * Assumes the container holds the fragment type matching selectedTab; a mismatch throws
     * ClassCastException on the cast. selectedTab must be set through setSelectedTab first,
     * because switching on a null String throws. Unknown names take the solrotec branch.
     */
    private void refreshCurrentFragment() {
        switch (selectedTab) {
            case "solrotec":
            default:
                SolrotecFragment solrotecFragment = (SolrotecFragment) getSupportFragmentManager().findFragmentById(R.id.solrotec_fragment_layout);
                if (solrotecFragment != null) solrotecFragment.trackScreenView();
                break;
            case "biorhythm":
                BiorhythmFragment biorhythmFragment = (BiorhythmFragment) getSupportFragmentManager().findFragmentById(R.id.solrotec_fragment_layout);
                if (biorhythmFragment != null) biorhythmFragment.trackScreenView();
                break;
            case "generation":
                GenerationFragment generationFragment = (GenerationFragment) getSupportFragmentManager().findFragmentById(R.id.solrotec_fragment_layout);
                if (generationFragment != null) generationFragment.trackScreenView();
                break;
            case "birthday":
                BirthdayFragment birthdayFragment = (BirthdayFragment) getSupportFragmentManager().findFragmentById(R.id.solrotec_fragment_layout);
                if (birthdayFragment != null) birthdayFragment.trackScreenView();
                break;
        }
    }

    /**
     * Registers a launcher only when every guard passes; otherwise permissionLauncher stays null,
     * and getPermissionLauncher returns that null to callers.
     */
    private void requestNotificationPermission() {
        // The notification runtime permission exists only from API 33 (TIRAMISU), so older devices
        // skip the request.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU) return;

        if (NotificationManagerCompat.from(this).areNotificationsEnabled()) return;

        int deniedCount = Prefs.getNotificationsDeniedCount(this);
        // Stops asking after two recorded denials or when the user chose to be asked later.
        if (deniedCount >= 2 || Prefs.isLaterNotificationsRequest(this)) return;

        // registerForActivityResult must run before the activity reaches STARTED, so this is
        // reached from onCreate. The launcher is only created here; launching it is left to
        // whoever calls getPermissionLauncher.
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                this::handlePermissionResult
        );
    }

    /**
     * Biorhythm and generation come from the intent fields, but solrotec and birthday are read
     * from the active profile. Alternate values are used only for a promo language, a profile that
     * uses alternate numbers and a pro subscription. Each alternate falls back on its own to the
     * regular value when it is null.
     */
    private void bindTopValues() {

        // These two come from intent extras, so they show 0 when the launching intent left them
        // out.
        biorhythmNumberText.setText(String.valueOf(biorhythmNumber));
        generationNumberText.setText(String.valueOf(generationNumber));

        // All branches that do not qualify for alternate values fall through to the same regular
        // solrotec text and birthday number.
        if (AppUtils.isPromoLanguage(this) && ProfileManager.getInstance(this).getActiveProfile().hasKarmicDebt()) {
            if (Prefs.isProSubscribed(this)) {
                if (ProfileManager.getInstance(this).getActiveProfile().getSolrotecDebtLabel() != null) {
                    solrotecNumberText.setText(ProfileManager.getInstance(this).getActiveProfile().getSolrotecDebtLabel());
                } else {
                    solrotecNumberText.setText(ProfileManager.getInstance(this).getActiveProfile().getSolrotecText());
                }
                if (ProfileManager.getInstance(this).getActiveProfile().getBirthdayDebtLabel() != null) {
                    birthdayNumberText.setText(String.valueOf(ProfileManager.getInstance(this).getActiveProfile().getBirthdayDebtLabel()));
                } else {
                    birthdayNumberText.setText(String.valueOf(ProfileManager.getInstance(this).getActiveProfile().getBirthdayNumber()));
                }
            } else {
                solrotecNumberText.setText(ProfileManager.getInstance(this).getActiveProfile().getSolrotecText());
                birthdayNumberText.setText(String.valueOf(ProfileManager.getInstance(this).getActiveProfile().getBirthdayNumber()));
            }
        } else {
            solrotecNumberText.setText(ProfileManager.getInstance(this).getActiveProfile().getSolrotecText());
            birthdayNumberText.setText(String.valueOf(ProfileManager.getInstance(this).getActiveProfile().getBirthdayNumber()));
        }
    }

    /**
     * Finishes the activity when AdManager calls back through this interface method.
     */
    @Override
    public void onSolrotecExit() {
        finish();
    }

    @Override
    public void onNumeroscopeRequested() {

    }

    /**
     * Scrolls to the top at once and decides how to leave only after a 300 ms delay.
     */
    @Override
    public void onBackPressed() {
        scrollView.scrollTo(0, 0);

        // The no-argument Handler binds to the current thread's looper, which is the main thread
        // when the back press arrives.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!Prefs.isAdFreeOrPro(SolrotecActivity.this)) {
                        // The interstitial path needs all of the following: not ad-free or pro,
                        // ads status exactly 1, the 10-second timer finished and a loaded ad. Any
                        // other combination falls back to the normal back behavior.
                        if (Prefs.getAdsStatus(SolrotecActivity.this) == 1) {
                            if (timeExpired) {
                                if (AdManager.getInstance(SolrotecActivity.this).getInterstitialAd() != null) {
                                    AdManager.getInstance(SolrotecActivity.this).showAd("solrotec_exit", SolrotecActivity.this);
                                } else {
                                    // With the timer expired but no ad loaded, the activity
                                    // finishes directly rather than going through
                                    // super.onBackPressed.
                                    finish();
                                }

                            } else {
                                SolrotecActivity.super.onBackPressed();
                            }
                        } else {
                            SolrotecActivity.super.onBackPressed();
                        }
                    } else {
                        SolrotecActivity.super.onBackPressed();
                    }
                } catch (Exception ee) {

                }
            }
        }, 300);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_solrotec_old);

        // setStatusBarColor only takes effect when translucent status is cleared and
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set, which is why the two flag calls come first.
        Window window = getWindow();
        window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.solrotec_top_bar));

        // Must stay in onCreate because it may register an activity result launcher.
        requestNotificationPermission();

        solrotecImage = findViewById(R.id.solrotec_image);
        scrollToTopButton = findViewById(R.id.scroll_to_top);
        solrotecLayout = findViewById(R.id.solrotec_top_solrotec_layout);
        solrotecNumberText = findViewById(R.id.solrotec_top_solrotec_number);
        solrotecText = findViewById(R.id.solrotec_top_solrotec_text);

        biorhythmLayout = findViewById(R.id.solrotec_top_biorhythm_layout);
        biorhythmNumberText = findViewById(R.id.solrotec_top_biorythm_number);
        biorhythmText = findViewById(R.id.solrotec_top_biorythm_text);
        generationLayout = findViewById(R.id.solrotec_top_generation_layout);
        generationNumberText = findViewById(R.id.solrotec_top_generation_number);
        generationText = findViewById(R.id.solrotec_top_generation_text);
        birthdayLayout = findViewById(R.id.solrotec_top_birthday_layout);
        birthdayNumberText = findViewById(R.id.solrotec_top_birthday_number);
        birthdayText = findViewById(R.id.solrotec_top_birthday_text);


        backArrow = findViewById(R.id.solrotec_back_arrow);
        scrollView = findViewById(R.id.scroll_view);

        wallpaper = findViewById(R.id.wallpaper);

        // A device class of 0 hides the wallpaper here and also turns off fragment slide
        // animations in applyTransitionAnimation.
        int deviceClass = Prefs.getDeviceClass(this);
        if (deviceClass != 0) {
            // The resource name is built from the stored background counter, so it selects one of
            // the numbered wallpaper drawables.
            String wallpaperResource = getPackageName() + ":drawable/wallpaper_" + Prefs.getBackgroundCounter(this);
            int resId = getResources().getIdentifier(wallpaperResource, "id", getPackageName());

            BaseRequestOptions requestOptions = new RequestOptions();
            requestOptions.centerCrop();

            // load wallpaper
            Glide.with(this).load(resId).apply(requestOptions).into(wallpaper);
        } else {
            wallpaper.setVisibility(View.GONE);
        }

        // The density converts pixel scroll offsets to dp so that the 750 threshold is the same on
        // every screen density.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final float density = metrics.density;
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {
                try {
                    int scrollY = scrollView.getScrollY();
                    // scrollY is an int and density a float, so the division yields dp as a float.
                    // For example, at density 2.0 a scrollY of 1500 px gives 750 dp and shows the
                    // button, while 1498 px gives 749 dp and does not.
                    if (!scrollToTopShown && !scrollToTopAnimating && scrollY / density >= 750) {
                        scrollToTopShown = true;
                        scrollToTopAnimating = true;

                        scrollToTopButton.setVisibility(View.VISIBLE);
                        ObjectAnimator animation = ObjectAnimator.ofFloat(scrollToTopButton, "alpha", 0f, 1f);
                        animation.setDuration(400);
                        animation.start();

                        // Clears the animating flag after the same 400 ms as the fade, so the hide
                        // check below cannot run until the fade-in ends.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollToTopAnimating = false;
                            }
                        }, 400);

                        // The click listener is attached only while the button is shown and is
                        // removed after the fade-out, so a fully transparent button does not
                        // scroll the view.
                        scrollToTopButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                scrollView.smoothScrollTo(0, 0);
                            }
                        });
                    }

                    // Hiding only fades alpha to 0 and leaves the view VISIBLE; the listener is
                    // cleared when the fade has finished.
                    if (scrollToTopShown && !scrollToTopAnimating && scrollY / density < 750) {
                        ObjectAnimator animation = ObjectAnimator.ofFloat(scrollToTopButton, "alpha", 1f, 0f);
                        animation.setDuration(400);
                        animation.start();

                        scrollToTopShown = false;
                        scrollToTopAnimating = true;

                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollToTopAnimating = false;
                                scrollToTopButton.setOnClickListener(null);
                            }
                        }, 400);
                    }
                } catch (Exception ee) {

                }
            }
        });

        // After 10 seconds on screen, a back press may show the exit interstitial. The timer is
        // cancelled in onStop and never restarted, so if the activity stops earlier, timeExpired
        // stays false for this instance.
        exitTimer = new CountDownTimer(10000L, 1000L) {

            @Override
            public void onFinish() {
                timeExpired = true;
            }

            @Override
            public void onTick(long millisUntilFinished) {

            }
        }.start();

        // Clicking the tab that is already selected skips the fragment transaction and only
        // reapplies the style. Fragments are created once and cached in fields, so returning to a
        // tab reuses the same instance and its number from the intent.
        solrotecLayout.setOnClickListener(v -> {
            if (1 != selectedIndex) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // The slide direction compares the old and new indices. For example, going from
                // birthday (4) to solrotec (1) gives -1, while going from index 0 (no style
                // applied yet) to any tab gives 1.
                applyTransitionAnimation(getSlideDirection(selectedIndex, 1), transaction);
                if (solrotecFragment == null) {
                    solrotecFragment = SolrotecFragment.newInstance(solrotecNumber);
                }
                transaction.replace(R.id.solrotec_fragment_layout, solrotecFragment);
                transaction.commit();
            }
            applyTabStyle("solrotec");
        });

        biorhythmLayout.setOnClickListener(v -> {
            if (2 != selectedIndex) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                applyTransitionAnimation(getSlideDirection(selectedIndex, 2), transaction);
                if (biorhythmFragment == null) {
                    biorhythmFragment = BiorhythmFragment.newInstance(biorhythmNumber);
                }
                transaction.replace(R.id.solrotec_fragment_layout, biorhythmFragment);
                transaction.commit();
            }
            applyTabStyle("biorhythm");
        });

        generationLayout.setOnClickListener(v -> {
            if (3 != selectedIndex) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                applyTransitionAnimation(getSlideDirection(selectedIndex, 3), transaction);
                if (generationFragment == null) {
                    generationFragment = GenerationFragment.newInstance(generationNumber);
                }
                transaction.replace(R.id.solrotec_fragment_layout, generationFragment);
                transaction.commit();
            }
            applyTabStyle("generation");
        });

        birthdayLayout.setOnClickListener(v -> {
            if (4 != selectedIndex) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

                applyTransitionAnimation(getSlideDirection(selectedIndex, 4), transaction);

                if (birthdayFragment == null) {
                    birthdayFragment = BirthdayFragment.newInstance(birthdayNumber);
                }

                transaction.replace(R.id.solrotec_fragment_layout, birthdayFragment);
                transaction.commit();
            }
            applyTabStyle("birthday");
        });

        // The header back arrow goes through the same ad-aware path as the system back button.
        backArrow.setOnClickListener(v -> onBackPressed());

        Intent intent = getIntent();

        // Missing int extras default to 0, and a missing tab extra is null, which applyTabStyle
        // ignores.
        if (intent != null) {
            String tab = intent.getStringExtra("solrotec_activity_intent");
            solrotecNumber = intent.getIntExtra("intent_extra_solrotec", 0);
            biorhythmNumber = intent.getIntExtra("intent_extra_bio", 0);
            generationNumber = intent.getIntExtra("intent_extra_gen", 0);
            birthdayNumber = intent.getIntExtra("intent_extra_day", 0);

            // Styling first sets selectedIndex, so a later click on the starting tab does not
            // replace the fragment shown on the next line.
            applyTabStyle(tab);
            showFragmentForTab(tab);
        }

        fragmentLayout = findViewById(R.id.solrotec_fragment_layout);

        scrollView.setFocusableInTouchMode(true); // ensure the view can take focus
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS); // deprioritize descendants
    }

    /**
     * Header values are bound on every start, so changes to the active profile made while the
     * activity was stopped are shown when it returns.
     */
    @Override
    public void onStart() {
        super.onStart();

        bindTopValues();

        // The same ad-free or pro check and ads status check as onBackPressed decide whether an
        // interstitial is prepared.
        if (!Prefs.isAdFreeOrPro(this)) {
            if (Prefs.getAdsStatus(this) == 1) {
                AdManager.getInstance(this).setupInterstitial();
                AdManager.getInstance(this).setFallbackCallback(this);
            }
        }
    }

    /**
     * Cancelling here means the exit timer no longer runs while the activity is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        exitTimer.cancel();
    }

    @Override
    public void onRelationshipRequested() {

    }

    /**
     * Returns null unless requestNotificationPermission registered a launcher during onCreate.
     */
    public ActivityResultLauncher<String> getPermissionLauncher() {
        return permissionLauncher;
    }

    /**
     * Equal indices give 1, although the tab clicks never call this when the index is unchanged.
     */
    public int getSlideDirection(int oldIndex, int newIndex) {
        if (newIndex < oldIndex) return -1;
        else return 1;
    }

    /**
     * Always builds a fresh fragment, which is not stored in the cached fields the tab clicks
     * reuse. Unknown names fall back to solrotec. The tab must not be null, because switching on a
     * null String throws.
     */
    public void showFragmentForTab(String selectedTab) {
        switch (selectedTab) {
            case "birthday":
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.solrotec_fragment_layout, BirthdayFragment.newInstance(birthdayNumber));
                transaction.commit();
                break;
            case "solrotec":
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.solrotec_fragment_layout, SolrotecFragment.newInstance(solrotecNumber));
                transaction.commit();
                break;
            case "biorhythm":
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.solrotec_fragment_layout, BiorhythmFragment.newInstance(biorhythmNumber));
                transaction.commit();
                break;
            case "generation":
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.solrotec_fragment_layout, GenerationFragment.newInstance(generationNumber));
                transaction.commit();
                break;
            default:
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.solrotec_fragment_layout, SolrotecFragment.newInstance(solrotecNumber));
                transaction.commit();
        }
    }

    public void setSelectedTab(String selectedTab) {
        this.selectedTab = selectedTab;
    }

    /**
     * Does nothing when the device class is 0, so the replace runs without custom animations. The
     * last setCustomAnimations call on a transaction sets the animations that are used, and the
     * order of the enter and exit animations depends on the slide direction.
     */
    public void applyTransitionAnimation(int slideDirection, FragmentTransaction transaction) {
        int deviceClass = Prefs.getDeviceClass(this);
        if (deviceClass != 0) {
            transaction.setCustomAnimations(R.anim.enter_y_animation,
                    R.anim.exit_y_animation);

            if (slideDirection == -1) {
                transaction.setCustomAnimations(R.anim.enter_y_animation,
                        R.anim.exit_y_animation);
            } else {
                transaction.setCustomAnimations(R.anim.exit_y_animation,
                        R.anim.enter_y_animation);
            }
        }
    }

    /**
     * Highlights one tab with a white gradient and purple2 text, paints the other three with the
     * purple gradient and white text, swaps the header image and records the tab's index in
     * selectedIndex.
     */
    public void applyTabStyle(String selectedTab) {

        // A null name leaves the styling and selectedIndex unchanged, which lets onCreate pass
        // through a missing intent extra.
        if (selectedTab == null) return;

        switch (selectedTab) {
            case "birthday":
                //solrotec layout
                solrotecLayout.setBackground(getResources().getDrawable(R.drawable.gradient_purple));
                solrotecNumberText.setTextColor(getResources().getColor(R.color.white));
                solrotecText.setTextColor(getResources().getColor(R.color.white));

                //biorhythm layout
                biorhythmLayout.setBackground(getResources().getDrawable(R.drawable.gradient_purple));
                biorhythmNumberText.setTextColor(getResources().getColor(R.color.white));
                biorhythmText.setTextColor(getResources().getColor(R.color.white));

                //generation layout
                generationLayout.setBackground(getResources().getDrawable(R.drawable.gradient_purple));
                generationNumberText.setTextColor(getResources().getColor(R.color.white));
                generationText.setTextColor(getResources().getColor(R.color.white));

                //birthday layout
                birthdayLayout.setBackground(getResources().getDrawable(R.drawable.gradient_white_2));
                birthdayNumberText.setTextColor(getResources().getColor(R.color.purple2));
                birthdayText.setTextColor(getResources().getColor(R.color.purple2));

                solrotecImage.setImageResource(R.drawable.header_birthday);

                selectedIndex = 4;
                break;
            case "solrotec":
                //solrotec layout
                solrotecLayout.setBackground(getResources().getDrawable(R.drawable.gradient_white_2));
                solrotecNumberText.setTextColor(getResources().getColor(R.color.purple2));
                solrotecText.setTextColor(getResources().getColor(R.color.purple2));

                //biorhythm layout
                biorhythmLayout.setBackground(getResources().getDrawable(R.drawable.gradient_purple));
                biorhythmNumberText.setTextColor(getResources().getColor(R.color.white));
                biorhythmText.setTextColor(getResources().getColor(R.color.white));

                //generation layout
                generationLayout.setBackground(getResources().getDrawable(R.drawable.gradient_purple));
                generationNumberText.setTextColor(getResources().getColor(R.color.white));
                generationText.setTextColor(getResources().getColor(R.color.white));

                //birthday layout
                birthdayLayout.setBackground(getResources().getDrawable(R.drawable.gradient_purple));
                birthdayNumberText.setTextColor(getResources().getColor(R.color.white));
                birthdayText.setTextColor(getResources().getColor(R.color.white));

                solrotecImage.setImageResource(R.drawable.header_solrotec);

                selectedIndex = 1;
                break;
            case "biorhythm":
                //solrotec layout
                solrotecLayout.setBackground(getResources().getDrawable(R.drawable.gradient_purple));
                solrotecNumberText.setTextColor(getResources().getColor(R.color.white));
                solrotecText.setTextColor(getResources().getColor(R.color.white));

                //biorhythm layout
                biorhythmLayout.setBackground(getResources().getDrawable(R.drawable.gradient_white_2));
                biorhythmNumberText.setTextColor(getResources().getColor(R.color.purple2));
                biorhythmText.setTextColor(getResources().getColor(R.color.purple2));

                //generation layout
                generationLayout.setBackground(getResources().getDrawable(R.drawable.gradient_purple));
                generationNumberText.setTextColor(getResources().getColor(R.color.white));
                generationText.setTextColor(getResources().getColor(R.color.white));

                //birthday layout
                birthdayLayout.setBackground(getResources().getDrawable(R.drawable.gradient_purple));
                birthdayNumberText.setTextColor(getResources().getColor(R.color.white));
                birthdayText.setTextColor(getResources().getColor(R.color.white));

                solrotecImage.setImageResource(R.drawable.header_biorhythm);

                selectedIndex = 2;
                break;
            case "generation":
                //solrotec layout
                solrotecLayout.setBackground(getResources().getDrawable(R.drawable.gradient_purple));
                solrotecNumberText.setTextColor(getResources().getColor(R.color.white));
                solrotecText.setTextColor(getResources().getColor(R.color.white));

                //biorhythm layout
                biorhythmLayout.setBackground(getResources().getDrawable(R.drawable.gradient_purple));
                biorhythmNumberText.setTextColor(getResources().getColor(R.color.white));
                biorhythmText.setTextColor(getResources().getColor(R.color.white));

                //generation layout
                generationLayout.setBackground(getResources().getDrawable(R.drawable.gradient_white_2));
                generationNumberText.setTextColor(getResources().getColor(R.color.purple2));
                generationText.setTextColor(getResources().getColor(R.color.purple2));

                //birthday layout
                birthdayLayout.setBackground(getResources().getDrawable(R.drawable.gradient_purple));
                birthdayNumberText.setTextColor(getResources().getColor(R.color.white));
                birthdayText.setTextColor(getResources().getColor(R.color.white));

                solrotecImage.setImageResource(R.drawable.header_generation);

                selectedIndex = 3;
                break;
            // Unknown names color every tab purple2_dark but still set index 1. A later solrotec
            // click then skips the fragment swap and only restyles.
            default:
                //solrotec layout
                solrotecLayout.setBackgroundColor(getResources().getColor(R.color.purple2_dark));
                solrotecNumberText.setTextColor(getResources().getColor(R.color.white));
                solrotecText.setTextColor(getResources().getColor(R.color.white));

                //biorhythm layout
                biorhythmLayout.setBackgroundColor(getResources().getColor(R.color.purple2_dark));
                biorhythmNumberText.setTextColor(getResources().getColor(R.color.white));
                biorhythmText.setTextColor(getResources().getColor(R.color.white));

                //generation layout
                generationLayout.setBackgroundColor(getResources().getColor(R.color.purple2_dark));
                generationNumberText.setTextColor(getResources().getColor(R.color.white));
                generationText.setTextColor(getResources().getColor(R.color.white));

                //birthday layout
                birthdayLayout.setBackgroundColor(getResources().getColor(R.color.purple2_dark));
                birthdayNumberText.setTextColor(getResources().getColor(R.color.white));
                birthdayText.setTextColor(getResources().getColor(R.color.white));

                solrotecImage.setImageResource(R.drawable.header_solrotec);

                selectedIndex = 1;
                break;
        }
    }

}
