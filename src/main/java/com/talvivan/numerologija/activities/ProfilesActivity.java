/*
 * Lists the saved profiles, lets the user add, edit, sort, delete and choose a main profile, and
 * shows a banner ad to users who are neither ad-free nor pro. profileList comes from the
 * ProfileManager singleton and is sorted by the saved sort code. It is the shared state:
 * ProfileAdapter binds rows from it, and the row menu listeners change it and then notify adapter.
 * Extended languages add and edit through DOBNameActivity, whose result onActivityResult handles.
 * Other languages use the in-screen dialogs instead. Changes reach ProfileStore only after the
 * list and rows are updated.
 */
package com.talvivan.numerologija.activities;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.talvivan.numerologija.R;

import app.data.AppUtils;
import app.data.BirthDate;
import app.data.NumerologyHelper;
import app.data.Prefs;
import app.data.Profile;
import app.data.ProfileManager;
import app.data.ProfileStore;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import net.cachapa.expandablelayout.ExpandableLayout;

public class ProfilesActivity extends BaseActivity {
    private RecyclerView recyclerView;
    /**
     * Package-private, like profileList, so the row menu listeners can change the list and notify
     * the rows.
     */
    ProfileAdapter adapter;
    private LinearLayout addProfileLayout;
    /**
     * Raw list of Profile records, cast on every read; bindProfile and getItemViewType read it
     * directly.
     */
    ArrayList profileList;
    private ProfileManager profileManager;
    /**
     * View type codes that getItemViewType returns and onCreateViewHolder compares; they must stay
     * distinct.
     */
    private static int VIEW_TYPE_BASIC = 0;
    private static int VIEW_TYPE_UPDATE = 1;
    private static int VIEW_TYPE_NAME = 2;
    private static int VIEW_TYPE_CURRENT_NAME = 3;
    /**
     * Request code for DOBNameActivity launches from this screen and its row menu listeners;
     * onActivityResult reloads only for this code.
     */
    static int REQUEST_PROFILE = 100;
    private ImageView backArrow;
    private AdView adView;
    private FirebaseAnalytics firebaseAnalytics;
    private View menuMore;
    private NumerologyHelper numerologyHelper;
    /**
     * Set once in onCreate from AppUtils.isExtendedLanguage. The adapter uses it to choose layouts
     * and whether to fill name numbers.
     */
    private boolean nameMode;
    private RelativeLayout adContainer;
    /**
     * Keeps setupAdaptiveBanner from running on every global layout pass.
     */
    private boolean bannerInitialized = false;
    /**
     * Screen density, used to turn the dp row margins in bindProfile into pixels.
     */
    private float density;
    /**
     * True only when the user has a pro subscription and the language is a promo language. Rows
     * then prefer a non-null debt label over the plain number.
     */
    private boolean alternativeValues;
    /**
     * True for ad-free or pro users; bindProfile then leaves row margins as laid out.
     */
    private boolean premium;

    /**
     * Requests an ad for adView, which setupAds must have created and configured first. If loading
     * fails, both the view and its container are hidden so no empty strip stays.
     */
    private void loadBanner(){
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);

                if (adView != null) {
                    adView.setVisibility(View.GONE);
                    adContainer.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * Smoothly scrolls to every row whose guid matches the given profile. Any exception is
     * swallowed, so a null profile with a non-empty list simply scrolls nothing.
     */
    private void scrollToProfile(Profile profile){
        try {
            for (int i = 0; i < profileList.size(); i++) {

                if (profile.getGuid().equals(((Profile) profileList.get(i)).getGuid())) {
                    if (recyclerView != null) {
                        recyclerView.smoothScrollToPosition(i);
                    }
                }
            }
        } catch (Exception exception){
        }
    }

    /**
     * Clears the main flag on every profile the manager holds and marks the given one. It stores
     * that profile's guid as both the main and the active id, toasts its name, and rebinds all
     * rows so the highlight moves.
     */
    private void setMainProfile(Profile profile){
        for (Profile profileRecord : (ArrayList<Profile>) profileManager.getProfiles()) {
            profileRecord.setMain(false);
        }
        profile.setMain(true);
        profileManager.setMainProfileId(profile.getGuid());
        profileManager.setActiveProfileId(profile.getGuid());
        Toast.makeText(ProfilesActivity.this, getString(R.string.izabran_glavni_profil) + profile.getDisplayName(),
                Toast.LENGTH_SHORT).show();
        adapter.notifyDataSetChanged();
    }

    /**
     * Same steps as setMainProfile for the record at the holder's current adapter position. The
     * position is read again on each access, so the holder must stay bound until this returns.
     */
    final void selectMainProfile(ProfileAdapter.ProfileViewHolder holder){
        for (Profile profileRecord : (ArrayList<Profile>) profileManager.getProfiles()) {
            profileRecord.setMain(false);
        }
        ((Profile) profileList.get(holder.getAdapterPosition())).setMain(true);
        profileManager.setMainProfileId(((Profile) profileList.get(holder.getAdapterPosition())).getGuid());
        profileManager.setActiveProfileId(((Profile) profileList.get(holder.getAdapterPosition())).getGuid());
        Toast.makeText(ProfilesActivity.this, getString(R.string.izabran_glavni_profil) + ((Profile) profileList.get(holder.getAdapterPosition())).getDisplayName(),
                Toast.LENGTH_SHORT).show();
        adapter.notifyDataSetChanged();
    }

    final void onMainProfileClick(){
        // Intentionally empty.
    }


    /**
     * Runs once the ad container has its width. It reads the ad unit id from the Firebase Remote
     * Config key banner_id_and, applies the adaptive size, then loads.
     */
    private void setupAdaptiveBanner(){
        adView.setAdUnitId(FirebaseRemoteConfig.getInstance().getString("banner_id_and"));


        // Determine the width to use for the ad.
        AdSize adSize = getAdSize();

        // Dynamically set the size to the view.
        adView.setAdSize(adSize);


        // Load an ad into the AdView.
        loadBanner();

    }

    /**
     * Shows the screen's overflow menu from menuMore with two actions: sorting the list through a
     * radio-button dialog, and deleting all profiles after a confirmation.
     */
    private void showOptionsMenu(){

        PopupMenu popup = new PopupMenu(this, menuMore, R.style.PopupMenu);

        // Uses the same reflective lookup as the row menus to force icons; here a failure is only
        // logged, with no toast.
        try {
            Field[] fields = popup.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        popup.getMenuInflater().inflate(R.menu.profiles_options, popup.getMenu());
        popup.setGravity(Gravity.END);

        popup.show();

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()){


                    case R.id.sort_profiles:

                        // The sort dialog is built from a layout on each menu choice, so the radio
                        // state comes only from checkSortButton.
                        LayoutInflater factory = LayoutInflater.from(ProfilesActivity.this);
                        final View view = factory.inflate(R.layout.sort_profiles, null);
                        final View confirm = view.findViewById(R.id.confirm);
                        final RadioButton byName = (RadioButton) view.findViewById(R.id.by_name_button);
                        final RadioButton byDob = (RadioButton) view.findViewById(R.id.by_dob_button);
                        final RadioButton byTime = (RadioButton) view.findViewById(R.id.by_time_button);
                        final RadioButton bySolrotec = (RadioButton) view.findViewById(R.id.by_solrotec_button);
                        final RadioButton byAstrology = (RadioButton) view.findViewById(R.id.by_astrology_button);

                        // Preselects the button for the saved sort code before the dialog appears.
                        checkSortButton(byName, byTime, bySolrotec, byAstrology, byDob);

                        final AlertDialog sortDialog =  new AlertDialog.Builder(ProfilesActivity.this, R.style.AppCompatAlertDialogStyle)
                                .setView(view)
                                .create();
                        // Here the dialog is created first and its window set up before show();
                        // the other dialogs of this screen set their windows up after show().
                        sortDialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);
                        // get rid of background side margins
                        ColorDrawable back = new ColorDrawable(Color.TRANSPARENT);
                        InsetDrawable inset = new InsetDrawable(back, 0);
                        sortDialog.getWindow().setBackgroundDrawable(inset);


                        sortDialog.getWindow().setDimAmount(0.95f);
                        sortDialog.show();

                        confirm.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Sort codes are 0 name, 1 time, 2 solrotec, 3 astrology and 4
                                // date of birth. The same codes are saved to preferences, read
                                // back by checkSortButton, and passed to sortProfiles everywhere
                                // else in this screen.
                                if (byName.isChecked()) {
                                    numerologyHelper.sortProfiles(0, profileList);
                                    Prefs.setSortProfiles(ProfilesActivity.this, 0);
                                }
                                else if (byTime.isChecked()) {
                                    numerologyHelper.sortProfiles(1, profileList);
                                    Prefs.setSortProfiles(ProfilesActivity.this, 1);
                                }
                                else if (bySolrotec.isChecked()) {
                                    numerologyHelper.sortProfiles(2, profileList);
                                    Prefs.setSortProfiles(ProfilesActivity.this, 2);
                                }
                                else if (byAstrology.isChecked()) {
                                    numerologyHelper.sortProfiles(3, profileList);
                                    Prefs.setSortProfiles(ProfilesActivity.this, 3);
                                }
                                else if (byDob.isChecked()) {
                                    numerologyHelper.sortProfiles(4, profileList);
                                    Prefs.setSortProfiles(ProfilesActivity.this, 4);
                                }
                                else {
                                    // With no button checked, nothing is sorted or saved, and the
                                    // dialog just closes.
                                    sortDialog.dismiss();
                                    return;
                                }
                                // Any row may move after sorting, so every row is rebound.
                                adapter.notifyDataSetChanged();
                                sortDialog.dismiss();
                            }

                        });



                        break;

                    case R.id.delete_all_profiles:
                        AlertDialog.Builder builder = new AlertDialog.Builder(ProfilesActivity.this);
                        // Deleting everything runs only from the yes button; the no button has no
                        // listener and only closes the dialog.
                        builder.setMessage(R.string.delete_all_text)
                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // User clicked OK button
                                        deleteAllProfiles();
                                    }
                                })
                                .setNegativeButton(R.string.no, null);

                        builder.create().show();
                        break;

                    default:
                        return false;
                }
                return true;
            }
        });
    }

    /**
     * Builds the new-profile dialog when the language is not extended. The date field opens
     * DobPickerClickListener; the confirm icon checks the inputs, then adds, sorts, selects, shows
     * and stores the new record.
     */
    private void showInsertProfileDialog() {



        LayoutInflater factory = LayoutInflater.from(ProfilesActivity.this);
        final View insertView;

        insertView = factory.inflate(R.layout.insert_profie, null);

        final View insertDate = (android.widget.FrameLayout) insertView.findViewById(R.id.insert_date);
        final TextView dateText = (TextView) insertView.findViewById(R.id.date_of_birth_text);
        final ImageView confirmProfile = (ImageView) insertView.findViewById(R.id.confirm_profile);
        final EditText nameEditText = (EditText) insertView.findViewById(R.id.insert_profile_edittext);


        // Starts empty and is shared with DobPickerClickListener and its confirm listener, which
        // write the picked date into it; the save step reads it back.
        final BirthDate insertDatePicked = new BirthDate();

        final View.OnClickListener dobClick = new DobPickerClickListener(ProfilesActivity.this, insertDatePicked, nameEditText, dateText, confirmProfile);
        insertDate.setOnClickListener(dobClick);


        final AlertDialog insertProfileDialog =  new AlertDialog.Builder(ProfilesActivity.this, R.style.AppCompatAlertDialogStyle)
                .setView(insertView)
                .show();

        insertProfileDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        insertProfileDialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);

        insertProfileDialog.getWindow().setDimAmount(0.95f);

        confirmProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three empty-input cases each get their own toast. The date text stays empty
                // until the date confirm listener fills it, so an unpicked date blocks saving.
                if (nameEditText.getText().toString().equals("") && dateText.getText().equals(""))
                {
                    Toast.makeText(ProfilesActivity.this, getString(R.string.unesi_ime_i_datum),
                            Toast.LENGTH_SHORT).show();
                }

                else if (nameEditText.getText().toString().equals("") && !dateText.getText().equals(""))
                {
                    Toast.makeText(ProfilesActivity.this, getString(R.string.unesi_ime),
                            Toast.LENGTH_SHORT).show();
                }

                else if (!nameEditText.getText().toString().equals("") && dateText.getText().equals(""))
                {
                    Toast.makeText(ProfilesActivity.this, getString(R.string.unesi_datum),
                            Toast.LENGTH_SHORT).show();
                }

                else {
                    // BirthDate keeps the picker's 0-based month, so +1 gives the Profile month: a
                    // picked December (11) is stored as 12.
                    Profile profileRecord = new Profile(ProfilesActivity.this,
                            nameEditText.getText().toString(), insertDatePicked.getDay(), insertDatePicked.getMonth() + 1,
                            insertDatePicked.getYear());

                    // The next order is computed from the list before the new record joins it.
                    profileRecord.setOrder(numerologyHelper.getNextOrder(profileList));

                    profileList.add(profileRecord);

                    // Re-sorting with the saved code can put the new record at any index.
                    numerologyHelper.sortProfiles(Prefs.getSortProfiles(ProfilesActivity.this), profileList);

                    // setMainProfile also rebinds every row; the following notify repeats that.
                    setMainProfile(profileRecord); // sets profile as main after it is inserted

                    adapter.notifyDataSetChanged();

                    // The index is looked up after sorting because the record's position is only
                    // known then.
                    recyclerView.scrollToPosition(profileList.indexOf(profileRecord));

                    insertProfileDialog.dismiss();

                    // The record reaches the store only after the list, rows and dialog are
                    // updated.
                    ProfileStore.getInstance(ProfilesActivity.this).insertRecord(profileRecord);
                }
            }
        });
    }

    /**
     * Checks the radio button for the saved sort code so the dialog opens on the current choice.
     * -1 checks the time button, as 1 does. Any other unlisted value leaves all buttons unchecked,
     * and confirming then just closes the dialog.
     */
    private void checkSortButton(RadioButton byName, RadioButton byTime, RadioButton bySolrotec, RadioButton byAstrology, RadioButton byDob){
        int sortPosition = Prefs.getSortProfiles(this);

        if (sortPosition == -1 || sortPosition == 1) {
            byTime.setChecked(true);
        }
        else if (sortPosition == 0) {
            byName.setChecked(true);
        }
        else if (sortPosition == 2) {
            bySolrotec.setChecked(true);
        }
        else if (sortPosition == 3) {
            byAstrology.setChecked(true);
        }
        else if (sortPosition == 4){
            byDob.setChecked(true);
        }

    }

    /**
     * Resets all preferences, deletes every stored record and clears ProfileManager.instance. It
     * then starts SplashActivity with NEW_TASK and CLEAR_TASK, which finishes this screen and
     * every other activity in the task.
     */
    private void deleteAllProfiles(){
        // delete all profiles logic
        Prefs.resetAllPreferences(this);
        ProfileStore.getInstance(this).deleteAllRecords();
        ProfileManager.instance = null;

        Intent intent = new Intent(ProfilesActivity.this, SplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Reuses the insert layout to edit one record. The fields are prefilled from the record, and
     * the date field opens DobInsertClickListener on a BirthDate seeded from it. Confirming runs
     * the same empty-input checks as insert, then updates the record in place, re-sorts, rebinds,
     * closes, saves and logs.
     */
    final void showEditProfileDialog(Profile profileRecord) {
        LayoutInflater factory = LayoutInflater.from(ProfilesActivity.this);
        final View editView = factory.inflate(R.layout.insert_profie, null);
        final android.widget.FrameLayout insertDateUpdate = (android.widget.FrameLayout) editView.findViewById(R.id.insert_date);
        final TextView dateTextUpdate = (TextView) editView.findViewById(R.id.date_of_birth_text);
        final ImageView confirmProfileUpdate = (ImageView) editView.findViewById(R.id.confirm_profile);
        final EditText nameEditTextUpdate = (EditText) editView.findViewById(R.id.insert_profile_edittext);
        // Moves focus off the name field and onto the date text, the same focus state the date
        // confirm listeners leave.
        nameEditTextUpdate.clearFocus();

        dateTextUpdate.setFocusableInTouchMode(true);
        dateTextUpdate.setFocusable(true);
        dateTextUpdate.requestFocus();
        confirmProfileUpdate.setFocusable(true);

        // A null or empty display name leaves the name field blank, so the empty-name toast fires
        // until something is typed.
        if (profileRecord.getDisplayName() != null && !profileRecord.getDisplayName().equals("")) {
            nameEditTextUpdate.setText(profileRecord.getDisplayName());
        }

        final BirthDate insertDatePicked;
        // A date counts as set only if day, month and year are all non-zero. Profile months are
        // 1-based, so month-1 gives the picker's 0-based month: 3 becomes 2.
        if (!(profileRecord.getDay() == 0 || profileRecord.getMonth() == 0 || profileRecord.getYear() == 0)) {
            dateTextUpdate.setText(profileRecord.getFormattedDate());
            insertDatePicked = new BirthDate(profileRecord.getDay(), profileRecord.getMonth()-1, profileRecord.getYear());
        } else {
            insertDatePicked = new BirthDate();
        }
        final DobInsertClickListener dobClick = new DobInsertClickListener(this, insertDatePicked, nameEditTextUpdate, dateTextUpdate, confirmProfileUpdate);
        insertDateUpdate.setOnClickListener(dobClick);

        final AlertDialog insertProfileDialog = new AlertDialog.Builder(ProfilesActivity.this, R.style.AppCompatAlertDialogStyle)
                .setView(editView)
                .show();
        insertProfileDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        insertProfileDialog.getWindow().setDimAmount(0.95f);
        insertProfileDialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);

        confirmProfileUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if (nameEditTextUpdate.getText().toString().equals("") && dateTextUpdate.getText().equals("")) {
                Toast.makeText(ProfilesActivity.this, getString(R.string.unesi_ime_i_datum),
                        Toast.LENGTH_SHORT).show();
            }
            else if (nameEditTextUpdate.getText().toString().equals("") && !dateTextUpdate.getText().equals("")) {
                Toast.makeText(ProfilesActivity.this, getString(R.string.unesi_ime),
                        Toast.LENGTH_SHORT).show();
            }
            else if (!nameEditTextUpdate.getText().toString().equals("") && dateTextUpdate.getText().equals("")) {
                Toast.makeText(ProfilesActivity.this, getString(R.string.unesi_datum),
                        Toast.LENGTH_SHORT).show();
            } else {
                // This local helper shadows the field; the sort below reaches the activity's
                // helper through ProfilesActivity.this.
                NumerologyHelper numerologyHelper = new NumerologyHelper(ProfilesActivity.this);
                // Must run before update overwrites the date. A changed date clears the
                // affirmation card's revealed flag, while an unchanged date keeps it.
                if (!numerologyHelper.isSameDate(profileRecord, insertDatePicked.getDay(), insertDatePicked.getMonth() + 1, insertDatePicked.getYear()))
                    profileRecord.setAffirmationCardRevealed(false);
                profileRecord.update(nameEditTextUpdate.getText().toString(), insertDatePicked.getDay(), insertDatePicked.getMonth() + 1, insertDatePicked.getYear());
                ProfilesActivity.this.numerologyHelper.sortProfiles(Prefs.getSortProfiles(ProfilesActivity.this), profileList);
                // The re-sort may move rows, so every row is rebound.
                adapter.notifyDataSetChanged();
                insertProfileDialog.dismiss();

                // The store update and the analytics log run after the rows are rebound and the
                // dialog is closed.
                ProfileStore.getInstance(ProfilesActivity.this).updateRecord(profileRecord);
                numerologyHelper.logProfileUpdate(firebaseAnalytics, profileRecord);
            }
            }
        });
    }

    /**
     * Returns an anchored adaptive banner size for the current orientation, based on the
     * container's width in dp. getCurrentWindowMetrics needs API 30 (R), which setupAds checks
     * before this path runs.
     */
    private AdSize getAdSize(){
        Rect bounds = this.getWindowManager().getCurrentWindowMetrics().getBounds();

        float density = getResources().getDisplayMetrics().density;

        float adWidthPixels = adContainer.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = bounds.width();
        }

        // Adaptive sizes take dp: a 1080 px container at density 2.75 gives 392 dp, since 392.7 is
        // truncated by the cast.
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Finds the ad container and, for eligible users, adds a new AdView to it and sizes and loads
     * it. Which route it takes depends on the API level. Ineligible users get a hidden container.
     */
    private void setupAds(){
        adContainer = (RelativeLayout) findViewById(R.id.ad_container);

        // The banner is set up only when the user is neither ad-free nor pro and the ads status is
        // 1; in every other case the container is hidden.
        if (!(Prefs.isAdFreeOrPro(this)) && (Prefs.getAdsStatus(this) == 1)) {

            // Setup custom ad container
            adContainer.setVisibility(View.VISIBLE);

            adView = new AdView(this);

            adContainer.addView(adView);

            // Since we're loading the banner based on the adContainerView size, we need to wait until this
            // view is laid out before we can get the width.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                adContainer.getViewTreeObserver()
                        .addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        // Global layout fires on every layout pass; the flag makes
                                        // sizing and loading happen once.
                                        if (!bannerInitialized) {
                                            bannerInitialized = true;
                                            setupAdaptiveBanner();
                                        }
                                    }
                                });
            } else {
                // Below API 30 the size comes from AppUtils.getAdSize and NumerologyHelper sets up
                // the view, without waiting for layout.
                NumerologyHelper helper = new NumerologyHelper(this);
                helper.configureBanner(adView, FirebaseRemoteConfig.getInstance().getString("banner_id_and"), AppUtils.getAdSize(this));
                loadBanner();
            }
        } else {
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return under REQUEST_PROFILE reloads; cancelled returns leave the list
        // as it was.
        if (requestCode == REQUEST_PROFILE &&
                resultCode == RESULT_OK) {
            ProfileManager.getInstance(this).loadProfiles();
            // profileList and adapter.profiles are both repointed at the reloaded list, because
            // bindProfile reads the first and getItemCount reads the second.
            profileList = ProfileManager.getInstance(this).getProfiles();
            numerologyHelper.sortProfiles(Prefs.getSortProfiles(this), profileList);
            adapter.profiles = profileList;
            adapter.notifyDataSetChanged();

            // Scrolls to whichever profile the manager now reports as active.
            scrollToProfile(ProfileManager.getInstance(this).getActiveProfile());
        }
    }


    /**
     * Loads and sorts the profiles, builds the list and its adapter, and wires the add, back and
     * overflow controls. Ads are set up last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profiles);


        density = this.getResources().getDisplayMetrics().density;

        alternativeValues = (Prefs.isProSubscribed(this) && AppUtils.isPromoLanguage(this));
        premium = (Prefs.isAdFreeOrPro(this));
        profileManager = ProfileManager.getInstance(this);
        profileList = profileManager.getProfiles();

        // Every record starts collapsed when the screen opens, whatever expanded state it had
        // before.
        for (int i = 0; i < profileList.size(); i++) {
            ((Profile) profileList.get(i)).setExpanded(false);
        }

        nameMode = AppUtils.isExtendedLanguage(this);

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        numerologyHelper = new NumerologyHelper(this);

        // Sorting happens before the adapter is created, so the first layout already uses the
        // saved order.
        numerologyHelper.sortProfiles(Prefs.getSortProfiles(this), profileList);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        recyclerView.setLayoutManager(layoutManager);

        adapter = new ProfileAdapter(profileList);

        recyclerView.setAdapter(adapter);

        // Brings the active profile into view right after the adapter is attached.
        scrollToProfile(ProfileManager.getInstance(this).getActiveProfile());


        addProfileLayout = (LinearLayout) findViewById(R.id.add_profile);


        addProfileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-extended languages use the in-screen insert dialog. Extended languages open
                // DOBNameActivity without a profile id, and the result comes back under
                // REQUEST_PROFILE.
                if (!AppUtils.isExtendedLanguage(ProfilesActivity.this)) {
                    showInsertProfileDialog();
                }
                else
                {
                    Intent myIntent = new Intent(ProfilesActivity.this, DOBNameActivity.class);
                    startActivityForResult(myIntent, REQUEST_PROFILE);
                }
            }
        });


        backArrow = (ImageView) findViewById(R.id.solrotec_back_arrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        menuMore = findViewById(R.id.menu_more);
        menuMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOptionsMenu();
            }
        });

        setupAds();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The banner goes with the screen it was loaded in.
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * Rotates the arrow over 500 ms, from 0° to -180° when expanding and back when collapsing.
     * bindProfile sets the same angles with zero duration.
     */
    public void rotateExpandIcon(View view, boolean isExpanded) {
        if (isExpanded) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", 0f, -180f);
            animator.setDuration(500);
            animator.start();
        } else {
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", -180f, 0f);
            animator.setDuration(500);
            animator.start();
        }
    }

    /**
     * Binds profile rows; its profiles list gives only the item count, while row content comes
     * from the activity's profileList.
     */
    public class ProfileAdapter extends RecyclerView.Adapter {
        private ArrayList profiles;

        public ProfileAdapter(ArrayList profileRecords) {
            profiles = profileRecords;
        }

        @Override
        public ProfileViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            View view;

            // Outside name mode every row uses profile_item_2, whatever the view type.
            if(nameMode) {
                if (viewType == VIEW_TYPE_BASIC) {

                    LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                    view = inflater.inflate(R.layout.profile_item_2, viewGroup, false);
                } else if (viewType == VIEW_TYPE_UPDATE) {
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.profile_item_update, viewGroup, false);
                } else if (viewType == VIEW_TYPE_NAME) {
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.profile_item_3, viewGroup, false);
                } else {
                    view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.profile_item_3_current, viewGroup, false);
                }
            } else {
                LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
                view = inflater.inflate(R.layout.profile_item_2, viewGroup, false);
            }
            return new ProfileViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return profiles.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindProfile((ProfileViewHolder) holder, position);
        }

        /**
         * Fills every row with the name, date, solrotec, biorhythm, generation and personal cycle
         * numbers. It adds name-based numbers only in the name-mode branches that match the row's
         * view type. It then restores the expanded and main states and sets the click handlers for
         * the row.
         */
        public void bindProfile(final ProfileViewHolder holder, final int position) {

            holder.nameText.setText(((Profile) profileList.get(position)).getDisplayName());
            holder.dateText.setText(((Profile) profileList.get(position)).getFormattedDate());
            holder.solrotecNumber.setText(String.valueOf(((Profile) profileList.get(position)).getSolrotec()));
            holder.solrotecNumberSelected.setText(String.valueOf(((Profile) profileList.get(position)).getSolrotec()));

            holder.expandedBio.setText(String.valueOf(((Profile) profileList.get(position)).getBiorhythm()));
            holder.expandedGen.setText(String.valueOf(((Profile) profileList.get(position)).getGeneration()));

            // Without alternative values, rows show the plain solrotec text and birthday number.
            // With them, a non-null debt label replaces each value.
            if(!alternativeValues) {
                holder.expandedSolrotec.setText(String.valueOf(((Profile) profileList.get(position)).getSolrotecText()));
                holder.expandedBirthday.setText(String.valueOf(((Profile) profileList.get(position)).getBirthdayNumber()));
            } else {
                if(((Profile) profileList.get(position)).getSolrotecDebtLabel() != null) {
                    holder.expandedSolrotec.setText(String.valueOf(((Profile) profileList.get(position)).getSolrotecDebtLabel()));
                } else {
                    holder.expandedSolrotec.setText(String.valueOf(((Profile) profileList.get(position)).getSolrotecText()));
                }

                if(((Profile) profileList.get(position)).getBirthdayDebtLabel() != null) {
                    holder.expandedBirthday.setText(String.valueOf(((Profile) profileList.get(position)).getBirthdayDebtLabel()));
                } else {
                    holder.expandedBirthday.setText(String.valueOf(((Profile) profileList.get(position)).getBirthdayNumber()));
                }
            }


            // Matches rows of type VIEW_TYPE_NAME or VIEW_TYPE_CURRENT_NAME. The birth name
            // display replaces the name, maturity is set, and destiny, soul and personality follow
            // the same debt-label rule.
            if(nameMode) {

                if (((Profile) profileList.get(position)).getBirthNameDisplay() != null &&
                        ((Profile) profileList.get(position)).getBirthAlphabet() != -1) {
                    holder.nameText.setText(((Profile) profileList.get(position)).getBirthNameDisplay());
                    holder.expandedMaturity.setText(((Profile) profileList.get(position)).getMaturity());

                    if(!alternativeValues) {
                        holder.expandedDestiny.setText(((Profile) profileList.get(position)).getDestiny());
                        holder.expandedSoul.setText(((Profile) profileList.get(position)).getSoul());
                        holder.expandedPersonality.setText(((Profile) profileList.get(position)).getPersonality());
                    } else {
                        if(((Profile) profileList.get(position)).getDestinyDebtLabel() != null) {
                            holder.expandedDestiny.setText(((Profile) profileList.get(position)).getDestinyDebtLabel());
                        } else {
                            holder.expandedDestiny.setText(((Profile) profileList.get(position)).getDestiny());
                        }

                        if(((Profile) profileList.get(position)).getSoulDebtLabel() != null) {
                            holder.expandedSoul.setText(((Profile) profileList.get(position)).getSoulDebtLabel());
                        } else {
                            holder.expandedSoul.setText(((Profile) profileList.get(position)).getSoul());
                        }

                        if(((Profile) profileList.get(position)).getPersonalityDebtLabel() != null) {
                            holder.expandedPersonality.setText(((Profile) profileList.get(position)).getPersonalityDebtLabel());
                        } else {
                            holder.expandedPersonality.setText(((Profile) profileList.get(position)).getPersonality());
                        }


                    }



                    // The input name line appears only when AppUtils.containsMarker holds for the
                    // birth name, and it shows the raw birth name.
                    if (AppUtils.containsMarker(((Profile) profileList.get(position)).getBirthName())) {
                        holder.inputNameLayout.setVisibility(View.VISIBLE);
                        holder.inputName.setText(((Profile) profileList.get(position)).getBirthName());
                    }
                    else {
                        holder.inputNameLayout.setVisibility(View.GONE);
                    }
                }
                else if (((Profile) profileList.get(position)).getBirthNameDisplay() == null ||
                        ((Profile) profileList.get(position)).getBirthAlphabet() != -1) {
                    // Reached exactly when the birth name display is null, the VIEW_TYPE_UPDATE
                    // case. A record with a birth name but alphabet -1 takes neither branch. The
                    // update view opens DOBNameActivity for this record by guid.
                    holder.updateView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent myIntent = new Intent(ProfilesActivity.this, DOBNameActivity.class);
                            myIntent.putExtra("intent_extra_profile_id", ((Profile) profileList.get(holder.getAdapterPosition())).getGuid());
                            startActivityForResult(myIntent, REQUEST_PROFILE);
                        }
                    });
                }
            }

            if(nameMode) {
                // Same test as VIEW_TYPE_CURRENT_NAME. This block runs after the one above, so its
                // choices for the input name line win.
                if (((Profile) profileList.get(position)).getBirthNameDisplay() != null &&
                        ((Profile) profileList.get(position)).getCurrentNameDisplay() != null &&
                        ((Profile) profileList.get(position)).getBirthAlphabet() != -1 &&
                        ((Profile) profileList.get(position)).getCurrentAlphabet() != -1) {
                    holder.currentName.setText(((Profile) profileList.get(position)).getCurrentNameDisplay());

                    holder.expandedDestinyC.setText(((Profile) profileList.get(position)).getCurrentDestiny());
                    holder.expandedSoulC.setText(((Profile) profileList.get(position)).getCurrentSoul());

                    holder.expandedPersonalityC.setText(((Profile) profileList.get(position)).getCurrentPersonality());

                    // With birth names shown, the current name appears as a second line. Otherwise
                    // it replaces the birth name in nameText, and both extra lines are hidden.
                    if (Prefs.isBirthNameShown(ProfilesActivity.this)) {
                        holder.currentName.setVisibility(View.VISIBLE);
                        holder.currentName.setText(((Profile) profileList.get(position)).getCurrentNameDisplay());

                        if (AppUtils.containsMarker(((Profile) profileList.get(position)).getBirthName())) {
                            holder.inputNameLayout.setVisibility(View.VISIBLE);
                            holder.inputName.setText(((Profile) profileList.get(position)).getBirthName());
                        }
                        else {
                            holder.inputNameLayout.setVisibility(View.GONE);
                        }
                    }
                    else
                    {
                        holder.nameText.setText(((Profile) profileList.get(position)).getCurrentNameDisplay());
                        holder.currentName.setVisibility(View.GONE);
                        holder.inputNameLayout.setVisibility(View.GONE);
                    }

                    if (AppUtils.containsMarker(((Profile) profileList.get(position)).getCurrentName())) {
                        holder.inputCnameLayout.setVisibility(View.VISIBLE);
                        holder.inputCname.setText(((Profile) profileList.get(position)).getCurrentName());
                    }
                    else {
                        holder.inputCnameLayout.setVisibility(View.GONE);
                    }

                }
            }

            // With density 2.0 the last row's bottom margin is 128 px and every other margin is 12
            // px; premium users keep the layout's margins.
            if (!premium) {
                if (position == profileList.size() - 1){
                    ((RecyclerView.LayoutParams) holder.itemView.getLayoutParams()).setMargins((int) (6 * density), (int) (6 * density), (int) (6 * density), (int) (64 * density));
                }
                else {
                    ((RecyclerView.LayoutParams) holder.itemView.getLayoutParams()).setMargins((int) (6 * density), (int) (6 * density), (int) (6 * density), (int) (6 * density));
                }
            }


            // Personal day, month and year numbers are set for every row type.
            holder.expandedDay.setText(String.valueOf(((Profile) profileList.get(position)).getPersonalCycles().getTodayPersonal()));
            holder.expandedMonth.setText(String.valueOf(((Profile) profileList.get(position)).getPersonalCycles().getMonthPersonal()));
            holder.expandedYear.setText(String.valueOf(((Profile) profileList.get(position)).getPersonalCycles().getYearPersonal()));

            // The row menus read this to choose between the main and the plain item menu.
            holder.isMain = ((Profile) profileList.get(position)).isMain();

            // The layout, the holder's flag and, through a zero-duration animator, the arrow
            // rotation follow the record's stored expanded state at once; a recycled holder may
            // have shown another record.
            holder.isExpanded = ((Profile) profileList.get(position)).isExpanded();
            if (((Profile) profileList.get(position)).isExpanded()) {
                holder.expandLayout.expand(false);
                ObjectAnimator animator = ObjectAnimator.ofFloat(holder.expandIcon, "rotation", 0f, -180f);
                animator.setDuration(0);
                animator.start();
            }
            else {
                holder.expandLayout.collapse(false);
                ObjectAnimator animator = ObjectAnimator.ofFloat(holder.expandIcon, "rotation", -180f, 0f);
                animator.setDuration(0);
                animator.start();
            }

            // Only the main profile's highlighted number frame is opaque.
            if (((Profile) profileList.get(position)).isMain()) {
                holder.solrotecSelectedFrame.setAlpha(1f);
            } else {
                holder.solrotecSelectedFrame.setAlpha(0f);
            }

            holder.profileLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Tapping the main row toggles its details; tapping any other row only
                        // makes it main. The holder flag and the record flag are flipped
                        // separately and stay in step because bindProfile copies one into the
                        // other.
                        if (((Profile) profileList.get(holder.getAdapterPosition())).isMain()) {
                            holder.isExpanded = !holder.isExpanded;
                            holder.expandLayout.setExpanded(holder.isExpanded);
                            rotateExpandIcon(holder.expandIcon, holder.isExpanded);
                            ((Profile) profileList.get(holder.getAdapterPosition())).setExpanded(!((Profile) profileList.get(holder.getAdapterPosition())).isExpanded());
                        } else {
                            onMainProfileClick();
                            selectMainProfile(holder);
                        }
                    } catch (Exception e) {
                        // A failed lookup ends in this toast rather than a crash, for example when
                        // getAdapterPosition returns NO_POSITION (-1) for a row being removed.
                        Toast.makeText(ProfilesActivity.this, R.string.oops_wrong, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Unlike a row tap, the arrow toggles details for any row, main or not.
            holder.expandIcon.setOnClickListener(new View.OnClickListener() {
              @Override
                public void onClick(View v) {
                    try {
                        holder.isExpanded = !holder.isExpanded;
                        holder.expandLayout.setExpanded(holder.isExpanded);
                        rotateExpandIcon(holder.expandIcon, holder.isExpanded);
                        ((Profile) profileList.get(holder.getAdapterPosition())).setExpanded(
                                !((Profile) profileList.get(holder.getAdapterPosition())).isExpanded());
                    } catch (Exception e) {
                     Toast.makeText(ProfilesActivity.this, R.string.oops_wrong, Toast.LENGTH_SHORT).show();

                    }
                }
            });

            // A long press and a tap on the menu icon open the same menu choice through separate
            // listener classes.
            holder.profileLayout.setOnLongClickListener(new ItemLongClickListener(ProfilesActivity.this, holder));

            holder.contextMenuIcon.setOnClickListener(new MenuButtonClickListener(ProfilesActivity.this, holder));

        }

        /**
         * In name mode, picks one of four layouts from the record's name data, testing the
         * strictest case first. Both names with their alphabets set gives VIEW_TYPE_CURRENT_NAME.
         * A birth name with its alphabet set gives VIEW_TYPE_NAME, a birth name with alphabet -1
         * gives VIEW_TYPE_BASIC, and no birth name display gives VIEW_TYPE_UPDATE. For example,
         * birth name set, alphabet 2 and current name null gives VIEW_TYPE_NAME.
         */
        @Override
        public int getItemViewType(int position) {

            if (nameMode) {
                if ((((Profile) profileList.get(position)).getBirthNameDisplay() != null &&
                        ((Profile) profileList.get(position)).getCurrentNameDisplay() != null &&
                        ((Profile) profileList.get(position)).getBirthAlphabet() != -1 &&
                        ((Profile) profileList.get(position)).getCurrentAlphabet() != -1)) {
                    return VIEW_TYPE_CURRENT_NAME;
                } else if (
                        ((Profile) profileList.get(position)).getBirthNameDisplay() != null &&
                                ((Profile) profileList.get(position)).getBirthAlphabet() != -1) {
                    return VIEW_TYPE_NAME;
                } else if (((Profile) profileList.get(position)).getBirthNameDisplay() != null &&
                        ((Profile) profileList.get(position)).getBirthAlphabet() == -1) {
                    return VIEW_TYPE_BASIC;
                } else {
                    return VIEW_TYPE_UPDATE;
                }
            } else {
                return VIEW_TYPE_BASIC;
            }
        }

        /**
         * Holds the views of one row for every layout type. findViewById returns null for ids a
         * layout lacks, so name fields are touched only in branches that match the row's view
         * type.
         */
        public class ProfileViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
            /**
             * Mirrors the bound record's expanded flag so the tap handlers can flip it without
             * rereading the record.
             */
            public boolean isExpanded = false;
            public boolean isMain = false;

            public TextView solrotecNumber;
            public TextView solrotecNumberSelected;
            public TextView nameText;
            public TextView dateText;
            public TextView expandedSolrotec;
            public TextView expandedBio;
            public TextView expandedGen;
            public TextView expandedBirthday;
            public TextView expandedDay;
            public TextView expandedMonth;
            public TextView expandedYear;

            public LinearLayout profileLayout;
            public ImageView expandIcon;
            public ImageView contextMenuIcon;
            public ExpandableLayout expandLayout;

            public FrameLayout solrotecFrame;
            public FrameLayout solrotecSelectedFrame;

            public TextView expandedDestiny;
            public TextView expandedSoul;
            public TextView expandedPersonality;
            public TextView expandedMaturity;

            public TextView expandedDestinyC;
            public TextView expandedSoulC;
            public TextView expandedPersonalityC;

            public View updateView;
            public TextView currentName;
            public View inputNameLayout;
            public TextView inputName;
            public View inputCnameLayout;
            public TextView inputCname;

            /**
             * Looks up every possible view once, when the holder is created; a recycled holder
             * keeps these references.
             */
            public ProfileViewHolder(View profileView) {
                super(profileView);
                solrotecNumber = (TextView) profileView.findViewById(R.id.profile_solrotec_number);
                solrotecNumberSelected = (TextView) profileView.findViewById(R.id.profile_solrotec_number_selected);
                nameText = (TextView) profileView.findViewById(R.id.profile_name);
                dateText = (TextView) profileView.findViewById(R.id.profile_date);
                expandedSolrotec = (TextView) profileView.findViewById(R.id.expanded_solrotec_number);
                expandedBio = (TextView) profileView.findViewById(R.id.expanded_bio_number);
                expandedGen = (TextView) profileView.findViewById(R.id.expanded_gen_number);
                expandedBirthday = (TextView) profileView.findViewById(R.id.expanded_birthday_number);
                expandedDay = (TextView) profileView.findViewById(R.id.expanded_day_number);
                expandedMonth = (TextView) profileView.findViewById(R.id.expanded_month_number);
                expandedYear = (TextView) profileView.findViewById(R.id.expanded_year_number);
                profileLayout = (LinearLayout) profileView.findViewById(R.id.profile_layout);
                expandIcon = (ImageView) profileView.findViewById(R.id.expand_icon);
                contextMenuIcon = (ImageView) profileView.findViewById(R.id.context_menu_icon);
                expandLayout = (ExpandableLayout) profileView.findViewById(R.id.expand_part);
                solrotecFrame = (FrameLayout) profileView.findViewById(R.id.profile_solrotec_number_frame);
                solrotecSelectedFrame = (FrameLayout) profileView.findViewById(R.id.profile_solrotec_number_selected_frame);

                expandedDestiny = (TextView) profileView.findViewById(R.id.expanded_destiny_number);
                expandedSoul = (TextView) profileView.findViewById(R.id.expanded_soul_number);
                expandedPersonality = (TextView) profileView.findViewById(R.id.expanded_personality_number);
                expandedMaturity = (TextView) profileView.findViewById(R.id.expanded_maturity_number);

                expandedDestinyC = (TextView) profileView.findViewById(R.id.expanded_destiny_number_c);
                expandedSoulC = (TextView) profileView.findViewById(R.id.expanded_soul_number_c);
                expandedPersonalityC = (TextView) profileView.findViewById(R.id.expanded_personality_number_c);

                updateView = profileView.findViewById(R.id.update);
                currentName = (TextView) profileView.findViewById(R.id.profile_current_name);
                inputNameLayout = profileView.findViewById(R.id.input_name_layout);
                inputName = (TextView) profileView.findViewById(R.id.input_name);
                inputCnameLayout = profileView.findViewById(R.id.input_cname_layout);
                inputCname = (TextView) profileView.findViewById(R.id.input_cname);
            }

            /**
             * Inflates the plain profile item menu into a context menu; the row popups use their
             * own listeners instead.
             */
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                MenuInflater inflater = ProfilesActivity.this.getMenuInflater();
                inflater.inflate(R.menu.profile_item_context, menu);
            }
        }
    }


}
