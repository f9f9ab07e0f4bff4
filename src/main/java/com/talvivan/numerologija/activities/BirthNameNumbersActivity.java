/*
 * Shows a profile's destiny, soul and personality numbers as a row of three tabs above a fragment
 * container. Tapping a tab swaps in that tab's fragment and restyles the row. onCreate reads the
 * three numbers and the starting tab from the Intent, highlights that tab and shows its fragment.
 * onStart fills the tab labels from the active profile and, when ads are on, prepares an exit
 * interstitial. Back first jumps to the top and then, 300 ms later, either leaves normally or goes
 * through AdManager once a 10-second timer has run out. A notification-permission launcher is
 * registered during creation, and its result is passed to the fragment that selectedTab names.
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
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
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
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.talvivan.numerologija.R;

import app.data.AdManager;
import app.data.AppUtils;
import app.data.Prefs;
import app.data.ProfileManager;

import app.fragments.DestinyFragment;
import app.fragments.PersonalityFragment;
import app.fragments.SoulFragment;

/**
 * Implements AdManager.AdCallback so it can be handed to AdManager as a callback target;
 * onSolrotecExit is the only callback here with a body.
 */
public class BirthNameNumbersActivity extends BaseActivity implements AdManager.AdCallback {


    private ScrollView scrollView;
    private ImageView backArrow;

    /**
     * The button's state flags are read and written by the scroll listener and by the delayed
     * runnables it posts, all on the main looper.
     */
    private View scrollToTopButton;
    private boolean scrollToTopShown, scrollToTopAnimating;

    private ImageView wallpaper;
    /**
     * Index of the highlighted tab, set by highlightTab: 1 is destiny, 2 is soul and 3 is
     * personality. 0 means none yet, so the first tab click always runs a transaction, and
     * getSlideDirection(0, n) returns 1.
     */
    private int selectedIndex = 0;

    /**
     * Raw numbers from the Intent extras, passed to each fragment's newInstance. updateNumbers
     * compares the soul and personality values with "0", so those two must be non-null by the time
     * onStart runs.
     */
    private String destinyNumber;
    private String soulNumber;
    private String personalityNumber;

    private RelativeLayout destinyLayout, soulLayout, personalityLayout;
    private TextView destinyNumberText, soulNumberText, personalityNumberText;
    private TextView destinyTextView, soulTextView, personalityTextView;
    private ImageView numbersImage;

    /**
     * One cached instance per tab, created on the first click on that tab and reused by later
     * clicks; showFragment does not fill these.
     */
    private DestinyFragment destinyFragment;
    private SoulFragment soulFragment;
    private PersonalityFragment personalityFragment;

    private FrameLayout fragmentContainer;

    // -------------- Osnovni exit logika ---------------
    private CountDownTimer exitTimer;
    /**
     * Set only by exitTimer's onFinish, 10 s after onCreate; until then back never goes through
     * the exit ad.
     */
    private boolean timeExpired;

    @Override
    public void onBackPressed() {
        // Jumps to the top at once; the exit decision below runs 300 ms later on a Handler bound
        // to the calling thread's Looper.
        scrollView.scrollTo(0, 0);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Ads are skipped when the user is ad-free or pro, or when the ads status is
                    // anything but 1; either case gives plain back navigation.
                    if (Prefs.isAdFreeOrPro(BirthNameNumbersActivity.this) || Prefs.getAdsStatus(BirthNameNumbersActivity.this) != 1) {
                        BirthNameNumbersActivity.super.onBackPressed();
                    } else {
                        // With ads on, back is plain until the timer expires. After that, a loaded
                        // interstitial is shown under the "solrotec_exit" key with this activity
                        // as callback; with none loaded, the activity simply finishes.
                        if (timeExpired) {
                            if (AdManager.getInstance(BirthNameNumbersActivity.this).getInterstitialAd() != null) {
                                AdManager.getInstance(BirthNameNumbersActivity.this).showAd("solrotec_exit", BirthNameNumbersActivity.this);

                            } else finish();
                        } else BirthNameNumbersActivity.super.onBackPressed();
                    }
                } catch (Exception e) {}
            }
        }, 300);
    }

    // -------------- Notifikacije ---------------
    private ActivityResultLauncher permissionLauncher;
    /**
     * Key of the tab whose fragment receives the permission result; it is set only through
     * setSelectedTab.
     */
    private String selectedTab;

    /**
     * Result handler for the launcher registered in requestNotificationPermission. A grant
     * schedules all alarms. A denial adds one to the stored denial count, and
     * requestNotificationPermission stops registering once that count reaches 2. Either way the
     * current fragment is asked to update its prompt.
     */
    private void onPermissionResult(Boolean isGranted) {
        if (isGranted) AppUtils.scheduleAllAlarms(this);
        else Prefs.setNotificationsDeniedCount(this, Prefs.getNotificationsDeniedCount(this) + 1);
        refreshCurrentFragment();
    }

    /**
     * selectedTab must be non-null, because a switch on a null String throws NullPointerException.
     * It must also match the fragment in fragment_container, since the lookup result is cast to
     * that tab's type. Any value other than "soul" or "personality" is treated as destiny.
     */
    private void refreshCurrentFragment() {
        switch (selectedTab) {
            case "soul":
                SoulFragment soulFragment = (SoulFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (soulFragment != null) soulFragment.showNotificationPrompt();
                break;
            case "personality":
                PersonalityFragment personalityFragment = (PersonalityFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (personalityFragment != null) personalityFragment.showNotificationPrompt();
                break;
            default:
                DestinyFragment destinyFragment = (DestinyFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                if (destinyFragment!=null){
                    destinyFragment.showNotificationPrompt();
                }
        }
    }

    /**
     * Only registers the launcher and never launches it; registerForActivityResult must run before
     * the activity is started, which is why this is called from onCreate. Registration is skipped
     * below API 33, where notifications need no runtime permission. It is also skipped when
     * notifications are already enabled, after two denials, or when the user chose to be asked
     * later; each skip leaves permissionLauncher null.
     */
    private void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return;
        if (NotificationManagerCompat.from(this).areNotificationsEnabled()) return;
        if (Prefs.getNotificationsDeniedCount(this) >= 2) return;
        if (Prefs.isLaterNotificationsRequest(this)) return;
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onPermissionResult);
    }

    /**
     * Fills the three tab labels from the active profile, not from the Intent extras. A debt label
     * replaces the plain number only when the promo language is active, the profile has karmic
     * debt and the user has a pro subscription, and only if that label is non-null.
     */
    private void updateNumbers() {
        if (AppUtils.isPromoLanguage(this) && ProfileManager.getInstance(this).getActiveProfile().hasKarmicDebt() && Prefs.isProSubscribed(this)) {
            if (ProfileManager.getInstance(this).getActiveProfile().getDestinyDebtLabel() == null)
                destinyNumberText.setText(ProfileManager.getInstance(this).getActiveProfile().getDestiny());
            else destinyNumberText.setText(ProfileManager.getInstance(this).getActiveProfile().getDestinyDebtLabel());
        } else
            destinyNumberText.setText(ProfileManager.getInstance(this).getActiveProfile().getDestiny());
        // A soul or personality extra of "0" shows "-" in place of a number, while destiny has no
        // such case. For example, soulNumber "0" gives "-" whatever the profile's soul value is.
        if (soulNumber.equals("0"))
            soulNumberText.setText("-");
        else if (AppUtils.isPromoLanguage(this) && ProfileManager.getInstance(this).getActiveProfile().hasKarmicDebt() && Prefs.isProSubscribed(this)) {
            if (ProfileManager.getInstance(this).getActiveProfile().getSoulDebtLabel() == null)
                soulNumberText.setText(ProfileManager.getInstance(this).getActiveProfile().getSoul());
            else soulNumberText.setText(ProfileManager.getInstance(this).getActiveProfile().getSoulDebtLabel());
        } else
            soulNumberText.setText(ProfileManager.getInstance(this).getActiveProfile().getSoul());
        if (personalityNumber.equals("0"))
            personalityNumberText.setText("-");
        else if (AppUtils.isPromoLanguage(this) && ProfileManager.getInstance(this).getActiveProfile().hasKarmicDebt() && Prefs.isProSubscribed(this)) {
            if (ProfileManager.getInstance(this).getActiveProfile().getPersonalityDebtLabel() == null)
                personalityNumberText.setText(ProfileManager.getInstance(this).getActiveProfile().getPersonality());
            else personalityNumberText.setText(ProfileManager.getInstance(this).getActiveProfile().getPersonalityDebtLabel());
        } else personalityNumberText.setText(ProfileManager.getInstance(this).getActiveProfile().getPersonality());
    }

    // -------------- Osnovni lifecycle ---------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_birth_name_numbers);

        Window window = getWindow();
        // Lets the window draw an opaque status bar in this screen's top-bar colour.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.name_numbers_top_bar));

        requestNotificationPermission();

        numbersImage = findViewById(R.id.name_numbers_image);
        scrollToTopButton = findViewById(R.id.scroll_to_top);
        destinyLayout = findViewById(R.id.destiny_top_layout);
        destinyNumberText = findViewById(R.id.destiny_top_number);
        destinyTextView = findViewById(R.id.destiny_top_text);
        soulLayout = findViewById(R.id.soul_top_layout);
        soulNumberText = findViewById(R.id.soul_top_number);
        soulTextView = findViewById(R.id.soul_top_text);
        personalityLayout = findViewById(R.id.personality_top_layout);
        personalityNumberText = findViewById(R.id.personality_top_number);
        personalityTextView = findViewById(R.id.personality_top_text);
        backArrow = findViewById(R.id.solrotec_back_arrow);
        scrollView = findViewById(R.id.scroll_view);
        wallpaper = findViewById(R.id.wallpaper);

        // On device class 0 the wallpaper is hidden. Otherwise a drawable is looked up by the name
        // "wallpaper_" plus the background counter (counter 3 gives wallpaper_3) and loaded
        // center-cropped with Glide.
        if (Prefs.getDeviceClass(this) != 0) {
            int res = getResources().getIdentifier(getPackageName() + ":drawable/" + "wallpaper_" + Prefs.getBackgroundCounter(this), "id", getPackageName());
            BaseRequestOptions requestOptions = new RequestOptions();
            requestOptions.centerCrop();
            Glide.with(this).load(res).apply(requestOptions).into(wallpaper);
        } else
            wallpaper.setVisibility(View.GONE);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);
        // Converts scroll pixels to dp in the listener below; for example, at density 2.0 a
        // scrollY of 1500 px is 750 dp, which is exactly the show threshold.
        float density = displayMetrics.density;

        // Show the scroll-to-top button once the content is scrolled past 750dp
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                try {
                    int scrollY = scrollView.getScrollY();
                    float dp = scrollY / density;
                    // scrollToTopShown holds the target state, and scrollToTopAnimating blocks any
                    // change during the 400 ms fade. Scrolling back and forth across 750 dp
                    // therefore cannot start a fade-in and a fade-out at the same time.
                    if (!scrollToTopShown && !scrollToTopAnimating && dp >= 750) {
                        scrollToTopShown = true;
                        scrollToTopAnimating = true;
                        scrollToTopButton.setVisibility(View.VISIBLE);

                        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(scrollToTopButton, "alpha", 0f, 1f);
                        fadeIn.setDuration(400);
                        fadeIn.start();

                        // Clears the animating flag when the 400 ms fade-in ends, matching the
                        // animator's duration.
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollToTopAnimating = false;
                            }
                        }, 400);

                        // The click listener is attached only while the button is shown; the hide
                        // branch removes it once its fade ends.
                        scrollToTopButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                scrollView.smoothScrollTo(0, 0);
                            }
                        });
                    }
                    // Hiding only fades alpha to 0 and leaves visibility VISIBLE. The click
                    // listener is dropped after the 400 ms fade, so a tap on the transparent
                    // button no longer scrolls.
                    if (scrollToTopShown && !scrollToTopAnimating && dp < 750) {
                        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(scrollToTopButton, "alpha", 1f, 0f);
                        fadeOut.setDuration(400);
                        fadeOut.start();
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
                } catch (Exception e) {}
            }
        });

        // Runs 10 s with 1 s ticks that do nothing; only onFinish has an effect.
        exitTimer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long l) {}

            @Override
            public void onFinish() {
                timeExpired = true;
            }
        };
        exitTimer.start();

        destinyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Index 1 is destiny. Tapping the tab that is already selected skips the
                // transaction but still re-applies the highlight.
                if (1 != selectedIndex) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    // getSlideDirection gives -1 when moving to an earlier tab, which flips the
                    // animation order.
                    applyTabAnimation(getSlideDirection(selectedIndex, 1), transaction);
                    if (destinyFragment == null)
                        destinyFragment = DestinyFragment.newInstance(destinyNumber, false);
                    transaction.replace(R.id.fragment_container, destinyFragment);
                    transaction.commit();
                }
                highlightTab("destiny");
            }
        });

        soulLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (2 != selectedIndex) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    // Example: going from personality (3) to soul (2), getSlideDirection(3, 2)
                    // returns -1.
                    applyTabAnimation(getSlideDirection(selectedIndex, 2), transaction);
                    if (soulFragment == null)
                        soulFragment = SoulFragment.newInstance(soulNumber, false);
                    transaction.replace(R.id.fragment_container, soulFragment);
                    transaction.commit();
                }
                highlightTab("soul");
            }
        });

        personalityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (3 != selectedIndex) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    applyTabAnimation(getSlideDirection(selectedIndex, 3), transaction);
                    if (personalityFragment == null)
                        personalityFragment = PersonalityFragment.newInstance(personalityNumber, false);
                    transaction.replace(R.id.fragment_container, personalityFragment);
                    transaction.commit();
                }
                highlightTab("personality");
            }
        });

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // A null starting key leaves the highlight untouched, so selectedIndex stays 0, while
        // showFragment still shows destiny.
        Intent intent = getIntent();
        if (intent != null) {
            String fragmentKey = intent.getStringExtra("name_numbers_activity_intent");
            destinyNumber = intent.getStringExtra("intent_extra_destiny");
            soulNumber = intent.getStringExtra("intent_extra_soul");
            personalityNumber = intent.getStringExtra("intent_extra_personality");
            highlightTab(fragmentKey);
            showFragment(fragmentKey);
        }

        fragmentContainer = findViewById(R.id.fragment_container);
        // With touch focusability and FOCUS_BEFORE_DESCENDANTS, the ScrollView itself can take
        // focus before any of its children is offered it.
        scrollView.setFocusableInTouchMode(true);
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
    }

    @Override
    public void onResume() {
        super.onResume();
        // An invalid session sends the user to MainActivity. NEW_TASK with CLEAR_TASK replaces the
        // whole task, including this activity.
        if (!AppUtils.isSessionValid(this)) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the tab labels follow whichever profile is active at that
        // moment.
        updateNumbers();
        // The same ads-on test as in onBackPressed: the interstitial is prepared, and this
        // activity set as the fallback callback, only when the exit path would show an ad.
        if (!(Prefs.isAdFreeOrPro(this) || Prefs.getAdsStatus(this) != 1)) {
            AdManager.getInstance(this).setupInterstitial();
            AdManager.getInstance(this).setFallbackCallback(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // exitTimer is started only in onCreate, so a stop within the first 10 s leaves
        // timeExpired false for the rest of this instance.
        exitTimer.cancel();
    }

    /**
     * Null whenever requestNotificationPermission returned before registering.
     */
    public ActivityResultLauncher getPermissionLauncher() {
        return permissionLauncher;
    }

    // -1 when the target tab lies before the current one, 1 otherwise
    public int getSlideDirection(int currentIndex, int newIndex) {
        // Equal indices also give 1.
        if (newIndex < currentIndex) return -1;
        return 1;
    }

    /**
     * Builds fresh instances instead of using the cached fragment fields. The first click on a tab
     * therefore creates that tab's own instance. Unknown names and a missing name fall back to
     * destiny.
     */
    public void showFragment(String fragmentName) {
        FragmentTransaction transaction;
        // A null name is mapped to "destiny" before the switch, since a switch on a null String
        // would throw.
        switch (fragmentName == null ? "destiny" : fragmentName) {
            case "soul":
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container, SoulFragment.newInstance(soulNumber, false));
                transaction.commit();
                break;
            case "personality":
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container, PersonalityFragment.newInstance(personalityNumber, false));
                transaction.commit();
                break;
            case "destiny":
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container, DestinyFragment.newInstance(destinyNumber, false));
                transaction.commit();
                break;
            default:
                transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container, DestinyFragment.newInstance(destinyNumber, false));
                transaction.commit();
        }
    }

    public void setSelectedTab(String tabName){
        selectedTab = tabName;
    }

    /**
     * The chosen tab gets the gradient_white_2 background with indigo text, and the other two get
     * gradient_indigo with white text. The header image and selectedIndex follow the choice, and a
     * null tab changes nothing.
     */
    public void highlightTab(String tab) {
        if (tab==null) return;
        switch (tab) {
            case "personality":
                destinyLayout.setBackground(getResources().getDrawable(R.drawable.gradient_indigo));
                destinyNumberText.setTextColor(getResources().getColor(R.color.white));
                destinyTextView.setTextColor(getResources().getColor(R.color.white));
                soulLayout.setBackground(getResources().getDrawable(R.drawable.gradient_indigo));
                soulNumberText.setTextColor(getResources().getColor(R.color.white));
                soulTextView.setTextColor(getResources().getColor(R.color.white));
                personalityLayout.setBackground(getResources().getDrawable(R.drawable.gradient_white_2));
                personalityNumberText.setTextColor(getResources().getColor(R.color.indigo));
                personalityTextView.setTextColor(getResources().getColor(R.color.indigo));
                numbersImage.setImageResource(R.drawable.personality_numbers);
                selectedIndex = 3;
                break;
            case "soul":
                destinyLayout.setBackground(getResources().getDrawable(R.drawable.gradient_indigo));
                destinyNumberText.setTextColor(getResources().getColor(R.color.white));
                destinyTextView.setTextColor(getResources().getColor(R.color.white));
                soulLayout.setBackground(getResources().getDrawable(R.drawable.gradient_white_2));
                soulNumberText.setTextColor(getResources().getColor(R.color.indigo));
                soulTextView.setTextColor(getResources().getColor(R.color.indigo));
                personalityLayout.setBackground(getResources().getDrawable(R.drawable.gradient_indigo));
                personalityNumberText.setTextColor(getResources().getColor(R.color.white));
                personalityTextView.setTextColor(getResources().getColor(R.color.white));
                numbersImage.setImageResource(R.drawable.soul_numbers);
                selectedIndex = 2;
                break;
            case "destiny":
                destinyLayout.setBackground(getResources().getDrawable(R.drawable.gradient_white_2));
                destinyNumberText.setTextColor(getResources().getColor(R.color.indigo));
                destinyTextView.setTextColor(getResources().getColor(R.color.indigo));
                soulLayout.setBackground(getResources().getDrawable(R.drawable.gradient_indigo));
                soulNumberText.setTextColor(getResources().getColor(R.color.white));
                soulTextView.setTextColor(getResources().getColor(R.color.white));
                personalityLayout.setBackground(getResources().getDrawable(R.drawable.gradient_indigo));
                personalityNumberText.setTextColor(getResources().getColor(R.color.white));
                personalityTextView.setTextColor(getResources().getColor(R.color.white));
                numbersImage.setImageResource(R.drawable.destiny_numbers);
                selectedIndex = 1;
                break;
            default:
                // Any other non-null name leaves all three tabs flat indigo with none highlighted,
                // yet it shows the destiny image and sets the index to 1.
                destinyLayout.setBackgroundColor(getResources().getColor(R.color.indigo));
                destinyNumberText.setTextColor(getResources().getColor(R.color.white));
                destinyTextView.setTextColor(getResources().getColor(R.color.white));
                soulLayout.setBackgroundColor(getResources().getColor(R.color.indigo));
                soulNumberText.setTextColor(getResources().getColor(R.color.white));
                soulTextView.setTextColor(getResources().getColor(R.color.white));
                personalityLayout.setBackgroundColor(getResources().getColor(R.color.indigo));
                personalityNumberText.setTextColor(getResources().getColor(R.color.white));
                personalityTextView.setTextColor(getResources().getColor(R.color.white));
                numbersImage.setImageResource(R.drawable.destiny_numbers);
                selectedIndex = 1;
                break;
        }
    }

    /**
     * AdCallback hook; this activity is handed to AdManager through showAd and
     * setFallbackCallback, and this hook closes the screen when it is invoked.
     */
    @Override
    public void onSolrotecExit() {
        finish();
    }

    /**
     * Left empty: this screen acts on no AdCallback method except onSolrotecExit.
     */
    @Override
    public void onNumeroscopeRequested() {
    }

    @Override
    public void onAdLoaded() {
    }

    /**
     * Custom animations apply only when the theme mode is not 0. Direction -1 (an earlier tab) uses
     * the enter animation then the exit animation; any other value swaps them.
     */
    public void applyTabAnimation(int direction, FragmentTransaction transaction) {
        // On device class 0 no custom animations are set, so the tab switch appears without them.
        if (Prefs.getDeviceClass(this) != 0) {
            transaction.setCustomAnimations(R.anim.enter_y_animation, R.anim.exit_y_animation);
            if (direction == -1)
                transaction.setCustomAnimations(R.anim.enter_y_animation, R.anim.exit_y_animation);
            else
                transaction.setCustomAnimations(R.anim.exit_y_animation, R.anim.enter_y_animation);
        }
    }

}
