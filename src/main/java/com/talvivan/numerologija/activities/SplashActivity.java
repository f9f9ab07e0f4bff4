/*
 * Runs the app's first launch; on any later launch it goes straight to MainActivity. On the first
 * launch it plays a splash animation and, after 2.3 seconds, starts one of two onboarding paths.
 * When AppUtils.isExtendedLanguage holds, a chain of fragments collects the birth date, birth name
 * and current name. Each callback stores its values in fields and replaces the fragment with the
 * next one, and the last steps may show a subscription offer or an ads-consent screen before the
 * main screen. Otherwise a single form takes a name and a date picked through
 * DatePickerClickListener, then writes or updates the first stored profile. Consent status arrives
 * from ConsentManager and shapes both the ads-consent step and the stored ads status.
 */
package com.talvivan.numerologija.activities;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.ump.ConsentInformation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.talvivan.numerologija.R;
import com.talvivan.numerologija.purchases.PurchaseHelper;

import app.calendar.AdsConsentFragment;
import app.calendar.SubscriptionFragment;
import app.data.AppUtils;
import app.data.BirthDate;
import app.data.ConsentManager;
import app.data.LanguageRepository;
import app.data.NumerologyHelper;
import app.data.Prefs;
import app.data.Profile;
import app.data.ProfileManager;
import app.data.ProfileStore;

import app.profile.CurrentNameFragment;
import app.profile.DobFragment;
import app.profile.NameDateFragment;

import java.util.ArrayList;
import java.util.UUID;

import jp.wasabeef.blurry.Blurry;

public class SplashActivity extends BaseActivity implements DobFragment.DobListener, NameDateFragment.NameDateListener, CurrentNameFragment.CurrentNameListener, SubscriptionFragment.OfferListener, AdsConsentFragment.AdsConsentListener, ConsentManager.ConsentListener {

    /**
     * Its offers decide whether the subscription screen appears; setupRemoteConfig requests offer
     * SKUs only after a successful fetch.
     */
    private PurchaseHelper purchaseHelper;

    private Spinner languageSpinner;

    private NumerologyHelper numerologyHelper;
    private TextView whatIsNumView;
    private TextView faqView;
    private TextView howCanHelpView;
    private View languageLayout;
    /**
     * Created only on the first-start path, so it stays null otherwise; onPause and onResume check
     * for that.
     */
    private ConsentManager consentHelper;
    /**
     * Set by the first onConsentFormRequested call, so the first toggle opens the privacy form and
     * every later toggle opens the privacy options.
     */
    private boolean privacyFormShown;

    private FirebaseAnalytics analytics;
    private FirebaseRemoteConfig remoteConfig;

    private DobFragment dobFragment;
    private SubscriptionFragment offerFragment;
    private AdsConsentFragment adsConsentFragment;
    private NameDateFragment nameDateFragment;
    private CurrentNameFragment currentNameFragment;

    /**
     * Assigned only when the delayed fragment flow creates dobFragment, and every later
     * transaction in the chain uses it; the transaction field is simply overwritten for each new
     * step.
     */
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    /**
     * Values gathered across the fragment steps, which saveDefaultProfile turns into the first
     * profile when openMainScreen runs on first start.
     */
    private String dobName;
    private int dobDay;
    private int dobMonth;
    private int dobYear;
    private int dobGender;
    private String birthName;
    private int birthAlphabet;
    private int birthLanguage;
    private String currentName;
    private int currentAlphabet;
    private int currentLanguage;
    /**
     * Last status received in onConsentStatusChanged. It stays 0 until a callback arrives, and
     * proceedAfterConsent shows the ads-consent screen only when it is REQUIRED.
     */
    private int consentStatus;

    /**
     * True when setupProfileForm found a stored profile, which makes confirm rewrite that record
     * instead of inserting a new one.
     */
    private boolean profileExists;

    private FrameLayout fragmentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseCrashlytics.getInstance();

        FirebaseApp.initializeApp(this);
        analytics = FirebaseAnalytics.getInstance(this);
        setupRemoteConfig();
        purchaseHelper = PurchaseHelper.getInstance(this);

        // Store the device class if none is saved yet
        if (Prefs.getDeviceClass(this) == -1) {
            Prefs.setDeviceClass(this, AppUtils.getPerformanceTier(this));
        }

        // Analytics consent is switched on before either branch, on every launch.
        AppUtils.setAnalyticsConsent(analytics, true);

        // Only the first start builds the onboarding UI. Every later start leaves through
        // openMainScreen, where the first-start check is then false, so no profile is written.
        if (Prefs.isAppFirstStart(this)) {

            setContentView(R.layout.activity_splash);
            View splashBackgrCardFront = findViewById(R.id.splash_gradient);
            View splashLogo = findViewById(R.id.splash_logo);
            FrameLayout splashBackgr = findViewById(R.id.splash_root);
            fragmentContainer = findViewById(R.id.fragment_container);
            consentHelper = new ConsentManager(this);
            // Starts the consent check while the splash plays; its results come back to
            // onConsentStatusChanged through the listener registered in onResume.
            consentHelper.checkConsentStatus();

            FrameLayout nameAndDate = findViewById(R.id.insert_name_and_date);
            ImageView confirmNewProfile = findViewById(R.id.confirm_profile);
            languageLayout = findViewById(R.id.language_layout);
            languageSpinner = findViewById(R.id.spinner);
            howCanHelpView = findViewById(R.id.how_can_num_help);
            whatIsNumView = findViewById(R.id.what_is_num);
            faqView = findViewById(R.id.faq);

            LanguageRepository.getInstance(this);
            numerologyHelper = new NumerologyHelper(this);


            Animation enterAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.enter_splash);
            // Starts 300 ms late and keeps its end state through setFillAfter, so the logo and
            // gradient stay where the animation leaves them. One instance drives both views.
            enterAnim.setStartOffset(300);
            enterAnim.setFillAfter(true);
            enterAnim.setInterpolator(new AnticipateOvershootInterpolator());

            splashLogo.startAnimation(enterAnim);
            splashBackgrCardFront.startAnimation(enterAnim);

            // Show the onboarding UI after the splash animation has played
            new Handler().postDelayed(new Runnable() {
                // Fires 2300 ms after onCreate, well after the 300 ms start offset of the splash
                // animation.
                @Override
                public void run() {
                    if (AppUtils.isExtendedLanguage(SplashActivity.this)) {
                        // Both branches blur the splash root asynchronously over 500 ms, behind
                        // the onboarding UI.
                        Blurry.with(SplashActivity.this).radius(10).sampling(4).async().animate(500).onto(splashBackgr);
                        Animation enterAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.enter_splash);
                        enterAnim.setFillAfter(true);
                        enterAnim.setInterpolator(new AnticipateOvershootInterpolator());
                        // The container fades from invisible to opaque over 1600 ms after a 200 ms
                        // delay, revealing the first fragment as it slides in.
                        ObjectAnimator fadeInFrag1 = ObjectAnimator.ofFloat(fragmentContainer, "alpha", 0f, 1f);
                        fadeInFrag1.setDuration(1600);
                        fadeInFrag1.setStartDelay(200);
                        fadeInFrag1.start();
                        // The null check adds the DobFragment only if none has been created yet.
                        if (dobFragment == null) {
                            fragmentManager = getSupportFragmentManager();
                            dobFragment = DobFragment.newInstance(true, null);
                            fragmentTransaction = fragmentManager.beginTransaction();
                            // commitAllowingStateLoss lets the transaction go through even if this
                            // delayed runnable fires after the activity has saved its state, where
                            // commit would throw. This first fragment is not put on the back
                            // stack, so there is no earlier step to pop back to.
                            fragmentTransaction.setCustomAnimations(R.anim.enter_y_animation_splash, R.anim.exit_y_animation, R.anim.pop_enter, R.anim.pop_exit)
                                    .replace(R.id.fragment_container, dobFragment)
                                    .commitAllowingStateLoss();
                        }
                    } else {
                        Blurry.with(SplashActivity.this).radius(10).sampling(4).async().animate(500).onto(splashBackgr);
                        Animation enterAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.enter_splash);
                        enterAnim.setStartOffset(300);
                        enterAnim.setFillAfter(true);
                        enterAnim.setInterpolator(new AnticipateOvershootInterpolator());
                        // The form waits hidden in the layout while the fragment flow may take its place.
                        nameAndDate.setVisibility(View.VISIBLE);
                        nameAndDate.startAnimation(enterAnim);
                        // Prefills the first stored profile, if any, and hooks up the date picker
                        // and the confirm button.
                        setupProfileForm();
                        languageLayout.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // Tapping anywhere on the language row opens the spinner's
                                // dropdown.
                                languageSpinner.performClick();
                            }
                        });

                        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                // Android reports the initial selection, normally position 0, once
                                // the spinner is laid out. Skipping index 0 stops that report from
                                // changing the locale and treats the first entry as no choice.
                                if (i == 0) return;
                                // The displayed language name is converted to a code before it is
                                // saved as the app locale.
                                Prefs.setAppLocale(SplashActivity.this, AppUtils.languageCodeFromName(languageSpinner.getItemAtPosition(i).toString()));
                            }

                            public void onNothingSelected(AdapterView<?> adapterView) {
                            }
                        });
                        // Opens an info dialog on top of the form, with one OK button that only
                        // closes it.
                        whatIsNumView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                LayoutInflater factory = LayoutInflater.from(SplashActivity.this);
                                final View numInfoView = factory.inflate(R.layout.what_is_num_info, null);
                                final Dialog numInfoDialog = new AlertDialog.Builder(SplashActivity.this, R.style.AppCompatAlertDialogStyle)
                                        .setView(numInfoView)
                                        .setPositiveButton(getString(R.string.ok), null)
                                        .create();
                                numInfoDialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);
                                // A transparent colour hides the dialog's default
                                // frame, and the inflated layout draws its own
                                // background. A dim of 0.95 darkens almost everything behind it.
                                ColorDrawable backgr = new ColorDrawable(Color.TRANSPARENT);
                                InsetDrawable inset = new InsetDrawable(backgr, 0);
                                numInfoDialog.getWindow().setBackgroundDrawable(inset);
                                numInfoDialog.getWindow().setDimAmount(0.95f);
                                numInfoDialog.show();
                            }
                        });

                        // Same dialog setup as above, using the how-it-helps layout.
                        howCanHelpView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                LayoutInflater factory = LayoutInflater.from(SplashActivity.this);
                                final View numInfoView = factory.inflate(R.layout.how_can_num_help, null);
                                final Dialog numInfoDialog = new AlertDialog.Builder(SplashActivity.this, R.style.AppCompatAlertDialogStyle)
                                        .setView(numInfoView)
                                        .setPositiveButton(getString(R.string.ok), null)
                                        .create();
                                numInfoDialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);
                                ColorDrawable backgr = new ColorDrawable(Color.TRANSPARENT);
                                InsetDrawable inset = new InsetDrawable(backgr, 0);
                                numInfoDialog.getWindow().setBackgroundDrawable(inset);
                                numInfoDialog.getWindow().setDimAmount(0.95f);
                                numInfoDialog.show();
                            }
                        });
                    }

                    // The FAQ link is wired on both paths, after the branch.
                    faqView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(SplashActivity.this, FAQActivity.class);
                            startActivity(intent);
                        }
                    });
                }
            }, 2300);
        } else {
            openMainScreen();
        }
    }

    /**
     * Starts MainActivity with NEW_TASK and CLEAR_TASK, which clears the existing task so Back
     * cannot return to onboarding. While the first-start flag is still set, the fragment-flow
     * profile is saved first and the flag is cleared.
     */
    private void openMainScreen() {
        if (Prefs.isAppFirstStart(SplashActivity.this)) {
            saveDefaultProfile();
            Prefs.setAppFirstStart(SplashActivity.this, false);
        }

        Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainIntent);
    }

    private void setupProfileForm() {
        FrameLayout insertProfile = findViewById(R.id.insert_date);
        TextView dateOfBirth = findViewById(R.id.date_of_birth_text);
        ImageView confirmNewProfile = findViewById(R.id.confirm_profile);
        EditText profileName = findViewById(R.id.insert_profile_edittext);

        // Filled by the date picker with the picker's 0-based month, which is why confirm adds 1. For
        // example, picking March leaves getMonth() = 2 and the record gets 3.
        BirthDate birthDate = new BirthDate();

        FrameLayout rootLayout = findViewById(R.id.activity_splash);

        // When more than one record exists, only the first one is used.
        ArrayList<Profile> profiles = new ProfileStore(SplashActivity.this).getAllRecords();
        if (profiles.size() > 0) {
            profileExists = true;
            profileName.setText(profiles.get(0).getDisplayName());
            // Stored records hold months 1-12, so they go to formatDate unchanged.
            dateOfBirth.setText(AppUtils.formatDate(Prefs.getDateFormat(SplashActivity.this), profiles.get(0).getDay(), profiles.get(0).getMonth(), profiles.get(0).getYear()));
            // The picker opens at the stored date; records keep the month 1-12, the picker 0-11.
            birthDate.setDay(profiles.get(0).getDay());
            birthDate.setMonth(profiles.get(0).getMonth() - 1);
            birthDate.setYear(profiles.get(0).getYear());
        }

        // The listener shares this birthDate instance, so a date confirmed in the picker is the
        // one that confirm reads below.
        insertProfile.setOnClickListener(new DatePickerClickListener(SplashActivity.this, birthDate, profileName, dateOfBirth, confirmNewProfile));

        confirmNewProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                profileName.getText().toString();

                // A toast names the missing input: name and date, name only, or date only.
                // Otherwise the profile is saved.
                if (profileName.getText().toString().equals("") && dateOfBirth.getText().equals("")) {
                    Toast.makeText(SplashActivity.this, getString(R.string.unesi_ime_i_datum), Toast.LENGTH_SHORT).show();
                } else if (profileName.getText().toString().equals("") && !dateOfBirth.getText().equals("")) {
                    Toast.makeText(SplashActivity.this, getString(R.string.unesi_ime), Toast.LENGTH_SHORT).show();
                } else if (!profileName.getText().toString().equals("") && dateOfBirth.getText().equals("")) {
                    Toast.makeText(SplashActivity.this, getString(R.string.unesi_datum), Toast.LENGTH_SHORT).show();
                } else {
                    if (!profileExists) {
                        // A new record takes the picker's 0-based month plus 1 and becomes the
                        // main profile. trackProfile then reports it to analytics.
                        Profile rec = new Profile(SplashActivity.this, profileName.getText().toString(), birthDate.getDay(), birthDate.getMonth() + 1, birthDate.getYear());
                        ProfileStore.getInstance(SplashActivity.this).insertRecord(rec);
                        ProfileManager.saveMainProfileId(SplashActivity.this, rec.getGuid());
                        new NumerologyHelper(SplashActivity.this).trackProfile(analytics, rec);
                    } else {
                        // This first update keeps the stored name so that updateRecordByIme can
                        // find the row, while it writes the new date and a fresh random GUID.
                        profiles.get(0).update(profiles.get(0).getDisplayName(), birthDate.getDay(), birthDate.getMonth() + 1, birthDate.getYear());
                        profiles.get(0).setGuid(UUID.randomUUID().toString());
                        ProfileStore.getInstance(SplashActivity.this).updateRecordByIme(profiles.get(0));
                        // The entered name is written through that new id, since the row is found
                        // by its stored name above.
                        profiles.get(0).update(profileName.getText().toString(), birthDate.getDay(), birthDate.getMonth() + 1, birthDate.getYear());
                        ProfileStore.getInstance(SplashActivity.this).updateRecord(profiles.get(0));
                        ProfileManager.saveMainProfileId(SplashActivity.this, profiles.get(0).getGuid());
                        new NumerologyHelper(SplashActivity.this).trackProfile(analytics, profiles.get(0));
                    }

                    // Clearing the flag before openMainScreen stops that method from also
                    // inserting the fragment-flow default profile.
                    Prefs.setAppFirstStart(SplashActivity.this, false);

                    openMainScreen();
                }
            }
        });
    }

    /**
     * Builds the record from the fragment callbacks' fields. A name in a language without a
     * letters table carries -1 for its alphabet and language ids.
     */
    private void saveDefaultProfile() {
        Profile rec = new Profile(this,
                dobName, dobDay, dobMonth, dobYear,
                birthName, birthAlphabet,
                currentName, currentAlphabet);
        // Languages and gender are not constructor arguments, so they are set afterwards, before
        // the insert.
        rec.setBirthLanguage(birthLanguage);
        rec.setCurrentLanguage(currentLanguage);
        rec.setGender(dobGender);

        ProfileStore.getInstance(this).insertRecord(rec);
        // The new record becomes the main profile through its GUID.
        ProfileManager.saveMainProfileId(this, rec.getGuid());
    }

    /**
     * Non-paying users see the ads-consent screen only when the last consent status was REQUIRED.
     * Every other case goes straight to the main screen.
     */
    private void proceedAfterConsent() {
        if (!Prefs.isAdFreeOrPro(this)) {
            if (consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                showAdsConsent();
            } else {
                openMainScreen();
            }
        } else {
            openMainScreen();
        }
    }

    /**
     * Left empty; nothing here reacts to a profile update.
     */
    @Override
    public void onProfileUpdated() {

    }

    /**
     * Replaces the current step with the ads-consent screen and puts it on the back stack under
     * ADS_CONSENT, so Back returns to the previous step. Relies on fragmentManager having been set
     * by the fragment flow.
     */
    private void showAdsConsent() {
        adsConsentFragment = new AdsConsentFragment();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction
                .setCustomAnimations(R.anim.enter_animation, R.anim.exit_animation, R.anim.pop_enter, R.anim.pop_exit)
                .replace(R.id.fragment_container, adsConsentFragment)
                .addToBackStack("ADS_CONSENT")
                .commit();
    }

    /**
     * Shows the subscription screen as the next step, on the back stack under OFFER.
     */
    private void showOffer() {
        offerFragment = SubscriptionFragment.newInstance(2, null);
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction
                .setCustomAnimations(R.anim.enter_animation, R.anim.exit_animation, R.anim.pop_enter, R.anim.pop_exit)
                .replace(R.id.fragment_container, offerFragment)
                .addToBackStack("OFFER")
                .commit();
    }

    /**
     * Accepting the offer skips the consent step entirely.
     */
    @Override
    public void onOfferAccepted() {
        openMainScreen();
    }

    /**
     * Declining the offer sends users without ad-free or pro through the consent check, and
     * everyone else straight to the main screen.
     */
    @Override
    public void onSkip() {
        if (!Prefs.isAdFreeOrPro(this)) {
            proceedAfterConsent();
        } else {
            openMainScreen();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaches from consent callbacks while paused and reattaches in onResume, so a paused
        // activity does not handle them; consentHelper is null on later launches.
        if (consentHelper != null) consentHelper.setListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reattaches on every resume, including the first one after onCreate.
        if (consentHelper != null) consentHelper.setListener(this);
    }

    /**
     * Agreeing on the consent screen goes straight on to the main screen.
     */
    @Override
    public void onConsentAccepted() {
        openMainScreen();
    }

    @Override
    public void onConsentPageShown() {

    }

    /**
     * Left empty, so a skipped consent neither navigates nor changes the stored status.
     */
    @Override
    public void onConsentSkipped() {
    }

    /**
     * Declining keeps the user on the consent screen: its loading state is cleared and ad consent
     * is turned off in analytics.
     */
    @Override
    public void onConsentDeclined() {
        if (adsConsentFragment != null) adsConsentFragment.setLoading(false);
        AppUtils.setAdConsent(analytics, false);
    }

    @Override
    public void onContinueWithoutAds() {
        // Ads status 2 is the same value that onConsentStatusChanged stores when consent was not
        // given, and here too it goes with ad consent off.
        Prefs.setAdsStatus(this, 2);
        AppUtils.setAdConsent(analytics, false);
        openMainScreen();
    }

    @Override
    public void onConsentFailed() {
        // On failure the user stays on the consent screen, with loading cleared so that it can be
        // tried again.
        Toast.makeText(this, R.string.no_connection, Toast.LENGTH_SHORT).show();
        if (adsConsentFragment != null) adsConsentFragment.setLoading(false);
    }

    @Override
    public void onConsentFormRequested() {
        if (!privacyFormShown) {
            consentHelper.showPrivacyForm();
            privacyFormShown = true;
        } else {
            consentHelper.showPrivacyOptions();
        }
    }

    /**
     * Routing shared with onNameCreated and onRouteCheck. Non-pro users in a basic language see
     * the offer when PurchaseHelper has offers, otherwise the consent check if they are not
     * ad-free, otherwise the main screen; pro users and other languages go straight to the main
     * screen. For example, a non-pro user with no offers loaded and no ad-free purchase reaches
     * proceedAfterConsent.
     */
    @Override
    public void onSkipped() {
        if (!Prefs.isProSubscribed(this) && AppUtils.isBasicLanguage(this)) {
            if (purchaseHelper.getOffers() != null)
                showOffer();
            else if (!Prefs.isAdFreeOrPro(this))
                proceedAfterConsent();
            else
                openMainScreen();
        } else {
            openMainScreen();
        }
    }

    /**
     * True only when the name, alphabet and language all match the birth name. For example, with
     * birth name "abc", alphabet 1 and language 2, the query ("abc", 1, 3) returns false.
     */
    @Override
    public boolean isNameTaken(String name, int alphabetId, int languageId) {
        // Requires birthName to have been set by onNameEntered or onNameOnly first.
        return birthName.equals(name) && (birthAlphabet == alphabetId) && (birthLanguage == languageId);
    }

    @Override
    public void onNameUpdated() {

    }

    /**
     * Ends the fragment flow at once, with no current-name step, offer or consent screen after it.
     * saveDefaultProfile then runs with the current-name fields left at their defaults.
     */
    @Override
    public void onNameOnly(String name) {
        birthName = name;
        // -1 marks a birth name without a letters table. The value is stored as-is by
        // saveDefaultProfile.
        birthAlphabet = -1;
        birthLanguage = -1;
        openMainScreen();
    }

    /**
     * Stores the birth name and moves on to the current-name step, passing the dobYear that
     * onDobSubmitted set earlier. The step goes on the back stack under FullName.
     */
    @Override
    public void onNameEntered(String name, int alphabetId, int languageId) {
        birthName = name;
        birthAlphabet = alphabetId;
        birthLanguage = languageId;
        currentNameFragment = CurrentNameFragment.newInstance(null, dobYear);
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction
                .setCustomAnimations(R.anim.enter_animation, R.anim.exit_animation, R.anim.pop_enter, R.anim.pop_exit)
                .replace(R.id.fragment_container, currentNameFragment)
                .addToBackStack("FullName")
                .commit();
    }

    /**
     * Final step of the fragment flow: stores the current name and routes the same way as
     * onSkipped.
     */
    @Override
    public void onNameCreated(String name, int alphabetId, int languageId) {
        currentName = name;
        currentAlphabet = alphabetId;
        currentLanguage = languageId;
        if (!Prefs.isProSubscribed(this) && AppUtils.isBasicLanguage(this)) {
            if (purchaseHelper.getOffers() != null)
                showOffer();
            else if (!Prefs.isAdFreeOrPro(this))
                proceedAfterConsent();
            else
                openMainScreen();
        } else {
            openMainScreen();
        }
    }

    private void setupRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Cached values younger than 12 * 60 * 60 = 43200 seconds, or 12 hours, are reused instead
        // of being fetched again.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(12 * 60 * 60)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        // A successful fetch loads offer SKUs before connecting billing. A failed
                        // one only connects, so no SKUs are requested from here.
                        if (task.isSuccessful()) {
                            if (purchaseHelper != null) {
                                purchaseHelper.loadOfferSkus();
                                purchaseHelper.startConnection();
                            }
                        } else {
                            purchaseHelper.startConnection();
                        }
                    }
                });
    }

    /**
     * Same routing as onSkipped.
     */
    @Override
    public void onRouteCheck() {
        if (!Prefs.isProSubscribed(this) && AppUtils.isBasicLanguage(this)) {
            if (purchaseHelper.getOffers() != null)
                showOffer();
            else if (!Prefs.isAdFreeOrPro(this))
                proceedAfterConsent();
            else
                openMainScreen();
        } else {
            openMainScreen();
        }
    }

    @Override
    public void onConsentStatusChanged(int status) {
        consentStatus = status;
        // NOT_REQUIRED always records ads status 1 and turns ad consent on.
        if (status == ConsentInformation.ConsentStatus.NOT_REQUIRED) {
            Prefs.setAdsStatus(this, 1);
            AppUtils.setAdConsent(analytics, true);
        }
        // OBTAINED decides only when no ads status is stored yet (0). Personalized or ads consent
        // gives 1, and anything else gives 2.
        if (status == ConsentInformation.ConsentStatus.OBTAINED && Prefs.getAdsStatus(this) == 0) {
            // A new ConsentManager is created here only to query the consent choices.
            ConsentManager manager = new ConsentManager(this);
            if (manager.hasPersonalizedConsent() || manager.hasAdsConsent()) {
                Prefs.setAdsStatus(this, 1);
                AppUtils.setAdConsent(analytics, true);
            } else {
                Prefs.setAdsStatus(this, 2);
                AppUtils.setAdConsent(analytics, false);
            }
        }
    }

    /**
     * First fragment step: keeps the date and gender for saveDefaultProfile, then opens
     * NameDateFragment with the birth year, on the back stack under DOB.
     */
    @Override
    public void onDobSubmitted(String profileName, int day, int month, int year, int genderCode) {
        dobName = profileName;
        dobDay = day;
        dobMonth = month;
        dobYear = year;
        dobGender = genderCode;
        nameDateFragment = NameDateFragment.newInstance(null, dobYear);
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction
                .setCustomAnimations(R.anim.enter_animation, R.anim.exit_animation, R.anim.pop_enter, R.anim.pop_exit)
                .replace(R.id.fragment_container, nameDateFragment)
                .addToBackStack("DOB")
                .commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
