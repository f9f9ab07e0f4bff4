/*
 * Hosts RelationshipAnalysisFragment and lets the user pick, add or unlink the second profile it
 * compares with the active one. Tapping the app bar opens a popup menu. Its edit item leads either
 * to an inline dialog (new name plus date, optionally a list to pick from) or to DOBNameActivity,
 * chosen by AppUtils.isExtendedLanguage. A chosen profile's guid is stored on the active profile
 * and passed to the fragment. The profiles list is reloaded from ProfileManager before dialogs and
 * after DOBNameActivity returns. A ten-second timer set up in onCreate decides whether a back
 * press may show an interstitial ad, which is prepared in onStart.
 */
package com.talvivan.numerologija.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.talvivan.numerologija.R;

import app.data.AdManager;
import app.data.AppUtils;
import app.data.BirthDate;
import app.data.Prefs;
import app.data.Profile;
import app.data.ProfileManager;
import app.data.ProfileStore;
import app.data.NumerologyHelper;

import app.calendar.RelationshipAnalysisFragment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Also serves as AdManager's callback, so ad events arrive here as onSolrotecExit and similar
 * calls.
 */
public class RelationshipAnalysisActivity extends BaseActivity implements AdManager.AdCallback {
    private View appbarView;
    private ImageView backArrow;
    private RelationshipAnalysisFragment analysisFragment;
    private CountDownTimer exitTimer;
    private ProfileManager profileManager;
    private ImageView wallpaper;
    /**
     * Raw list from ProfileManager. The inline dialog appends new profiles to it and computes
     * their order from it, and the select list is filtered from it.
     */
    private ArrayList  profiles;
    /**
     * Set only when a row in a select list is tapped. onRelationshipRequested reads it later, so
     * it keeps the last pick.
     */
    private Profile selectedProfile;
    /**
     * Stays false until exitTimer finishes. Until then, back presses never show an ad.
     */
    private boolean exitTimeout;
    /**
     * Used for both DOBNameActivity launches and matched again in onActivityResult.
     */
    private static int requestCodeAddProfile = 103;


    /**
     * The view must hold the insert_date, date_of_birth_text, confirm_profile and
     * insert_profile_edittext ids, plus the select ids when showSelectAction is true. One dialog
     * handles creating a new profile and, optionally, picking an existing one.
     */
    private void showInsertProfileDialog(View view, boolean showSelectAction) {

        final FrameLayout  insertDate = (FrameLayout ) view.findViewById(R.id.insert_date);
        final TextView dateOfBirthText = (TextView) view.findViewById(R.id.date_of_birth_text);
        final ImageView confirmProfile = (ImageView) view.findViewById(R.id.confirm_profile);
        EditText editText = (EditText) view.findViewById(R.id.insert_profile_edittext);
        // A fresh holder per dialog means the picker opens at its default date until a date is
        // confirmed in this dialog.
        BirthDate dateHolder = new BirthDate();

        // The date listener gets the name field and confirm button too, so it can clear the name's
        // focus and make the confirm button focusable after a date is chosen.
        insertDate.setOnClickListener(new InsertDateClickListener(this, dateHolder, editText, dateOfBirthText, confirmProfile));


        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                .setView(view);
        AlertDialog alertDialog = alert.show();


        // The transparent window background lets the layout draw its own shape, and a 0.95 dim
        // nearly hides the screen behind.
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.getWindow().setDimAmount(0.95f);
        alertDialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);

        confirmProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the three incomplete combinations shows its own toast and leaves the
                // dialog open. A profile is only built when both name and date text are non-empty.
                if (editText.getText().toString().equals("") && dateOfBirthText.getText().equals("")) {
                    Toast.makeText(RelationshipAnalysisActivity.this, getString(R.string.unesi_ime_i_datum), Toast.LENGTH_SHORT).show();
                } else if (editText.getText().toString().equals("") && !dateOfBirthText.getText().equals("")) {
                    Toast.makeText(RelationshipAnalysisActivity.this, getString(R.string.unesi_ime), Toast.LENGTH_SHORT).show();
                } else if (!editText.getText().toString().equals("") && dateOfBirthText.getText().equals("")) {
                    Toast.makeText(RelationshipAnalysisActivity.this, getString(R.string.unesi_datum), Toast.LENGTH_SHORT).show();
                } else {
                    //create new profile
                    Profile newProfile = new Profile(RelationshipAnalysisActivity.this,
                            editText.getText().toString(),
                            dateHolder.getDay(),
                            dateHolder.getMonth() + 1,
                            dateHolder.getYear());
                    // The profile above gets month + 1 because BirthDate keeps DatePicker's
                    // 0-based month (March is held as 2 and passed as 3). The group order is taken
                    // before the add, so it is computed from the existing profiles only.
                    newProfile.setOrder(new NumerologyHelper(RelationshipAnalysisActivity.this).getNextOrder(profiles));
                    //save in memory
                    profiles.add(newProfile);
                    //add to db
                    ProfileStore profileStore = ProfileStore.getInstance(RelationshipAnalysisActivity.this);
                    // The profile is added to the in-memory list before it is inserted into the
                    // store, so later dialogs in this session see it without a reload.
                    profileStore.insertRecord(newProfile);

                    alertDialog.dismiss();
                    // Storing the guid on the active profile comes before the fragment update, so
                    // the saved link and the shown profile match.
                    RelationshipAnalysisActivity.this.setRelationshipProfile(newProfile);
                    analysisFragment.updateSecondProfile(newProfile);
                }
            }
        });

        // With the select action, the same dialog also offers a list of existing profiles in place
        // of the add form.
        if (showSelectAction) {
            final LinearLayout selectProfileLayout = view.findViewById(R.id.select_profile_layout);
            final LinearLayout selectProfile = view.findViewById(R.id.select_profile);
            final LinearLayout addProfileLayout = view.findViewById(R.id.add_profile_layout);
            final RecyclerView recyclerView = view.findViewById(R.id.recycler_view_select_profile);

            selectProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the add form and shows the list in the same dialog window rather than
                    // opening a new one.
                    addProfileLayout.setVisibility(View.GONE);
                    selectProfileLayout.setVisibility(View.VISIBLE);
                    recyclerView.setHasFixedSize(true);
                    NumerologyHelper helper = new NumerologyHelper(RelationshipAnalysisActivity.this);
                    // The list is filtered and sorted again on every tap, using the sort choice
                    // stored in Prefs. It reflects profiles as currently held in the field.
                    final ArrayList filtered = helper.filterActive(profiles);
                    helper.sortProfiles(Prefs.getSortProfiles(RelationshipAnalysisActivity.this), filtered);

                    // A local adapter captures alertDialog and the activity, so a row tap can
                    // close this dialog and update the fragment directly.
                    class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ProfileViewHolder> {

                        private ArrayList<Profile> items;


                        public ProfileAdapter(ArrayList<Profile> items) {
                            this.items = items;
                        }


                        @Override
                        public ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                            View v = LayoutInflater.from(RelationshipAnalysisActivity.this).inflate(R.layout.profile_item_select_profile, parent, false);
                            return new ProfileViewHolder(v);
                        }


                        public void bindItem(final ProfileViewHolder holder, final int position) {
                            holder.nameText.setText(items.get(position).getDisplayName());
                            holder.dateText.setText(items.get(position).getFormattedDate());
                            holder.solrotecNumberText.setText(String.valueOf(items.get(position).getSolrotec()));
                            holder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // getAdapterPosition is read at tap time, not the bound
                                    // position, so the row's current place is used. The profile is
                                    // then fetched by guid from ProfileManager. This path only
                                    // remembers selectedProfile and updates the fragment; it does
                                    // not write the guid to the active profile.
                                    selectedProfile = ProfileManager.getInstance(RelationshipAnalysisActivity.this).getProfileById(items.get(holder.getAdapterPosition()).getGuid());
                                    analysisFragment.updateSecondProfile(selectedProfile);
                                    alertDialog.dismiss();
                                }
                            });
                        }


                        @Override
                        public void onBindViewHolder(ProfileViewHolder holder, int position) {
                            bindItem(holder, position);
                        }


                        @Override
                        public int getItemCount() {
                            return items.size();
                        }

                        class ProfileViewHolder extends RecyclerView.ViewHolder {

                            public TextView solrotecNumberText;
                            public TextView  nameText;
                            public TextView  dateText;

                            public ProfileViewHolder(View view) {
                                super(view);
                                solrotecNumberText = view.findViewById(R.id.profile_solrotec_number);
                                nameText = view.findViewById(R.id.profile_name);
                                dateText = view.findViewById(R.id.profile_date);
                            }
                        }
                    }

                    // The adapter wraps the filtered list itself, so it shows the sorted order.
                    recyclerView.setAdapter(new ProfileAdapter(filtered));

                }
            });
        }
    }

    /**
     * Same dialog style, but adding a profile hands off to DOBNameActivity instead of an inline
     * form. The new profile comes back through onActivityResult.
     */
    private void showAddOrSelectProfileDialog(View view, boolean showSelectAction) {

        final View addProfileButton = view.findViewById(R.id.add_profile);

        final AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle)
                .setView(view);
        final AlertDialog alertDialog = alert.show();

        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.getWindow().setDimAmount(0.95f);
        alertDialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);

        addProfileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RelationshipAnalysisActivity.this, DOBNameActivity.class);
                // Tells DOBNameActivity that it was opened to add a profile for this comparison.
                intent.putExtra("intent_extra_add_for_comparative_analysis", true);
                startActivityForResult(intent, requestCodeAddProfile);
                // The dialog closes right after the launch. Any update waits for the activity
                // result.
                alertDialog.dismiss();
            }
        });

        if (showSelectAction) {
            final LinearLayout selectProfileLayout = view.findViewById(R.id.select_profile_layout);
            final LinearLayout selectProfile = view.findViewById(R.id.select_profile);
            final LinearLayout addProfileLayout = view.findViewById(R.id.add_profile_layout);
            final RecyclerView recyclerView = view.findViewById(R.id.recycler_view_select_profile);

            // Same pick flow as in showInsertProfileDialog. A row tap sets selectedProfile,
            // updates the fragment and closes this dialog.
            selectProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addProfileLayout.setVisibility(View.GONE);
                    selectProfileLayout.setVisibility(View.VISIBLE);
                    recyclerView.setHasFixedSize(true);
                    NumerologyHelper helper = new NumerologyHelper(RelationshipAnalysisActivity.this);
                    final ArrayList filtered = helper.filterActive(profiles);
                    helper.sortProfiles(Prefs.getSortProfiles(RelationshipAnalysisActivity.this), filtered);

                    class ProfileAdapter extends RecyclerView.Adapter<ProfileAdapter.ProfileViewHolder> {

                        private ArrayList<Profile> items;


                        public ProfileAdapter(ArrayList<Profile> items) {
                            this.items = items;
                        }


                        @Override
                        public ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                            View v = LayoutInflater.from(RelationshipAnalysisActivity.this).inflate(R.layout.profile_item_select_profile, parent, false);
                            return new ProfileViewHolder(v);
                        }


                        public void bindItem(final ProfileViewHolder holder, final int position) {
                            holder.nameText.setText(items.get(position).getDisplayName());
                            holder.dateText.setText(items.get(position).getFormattedDate());
                            holder.solrotecNumberText.setText(String.valueOf(items.get(position).getSolrotec()));
                            holder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The profile is re-fetched by guid at the row's current
                                    // adapter position, and only kept in selectedProfile.
                                    selectedProfile = ProfileManager.getInstance(RelationshipAnalysisActivity.this).getProfileById(items.get(holder.getAdapterPosition()).getGuid());
                                    analysisFragment.updateSecondProfile(selectedProfile);
                                    alertDialog.dismiss();
                                }
                            });
                        }


                        @Override
                        public void onBindViewHolder(ProfileViewHolder holder, int position) {
                            bindItem(holder, position);
                        }


                        @Override
                        public int getItemCount() {
                            return items.size();
                        }

                        class ProfileViewHolder extends RecyclerView.ViewHolder {

                            public TextView solrotecNumberText;
                            public TextView  nameText;
                            public TextView  dateText;

                            public ProfileViewHolder(View view) {
                                super(view);
                                solrotecNumberText = view.findViewById(R.id.profile_solrotec_number);
                                nameText = view.findViewById(R.id.profile_name);
                                dateText = view.findViewById(R.id.profile_date);
                            }
                        }
                    }

                    recyclerView.setAdapter(new ProfileAdapter(filtered));

                }
            });
        }
    }

    /**
     * Builds the app bar popup anchored to appbarView. Its two actions, edit and unlink, drive the
     * rest of this screen.
     */
    private void showOptionsMenu() {
        // SHOW OVERFLOW MENU
        PopupMenu popupMenu = new PopupMenu(this, appbarView, R.style.PopupMenu);
        // force the popup to show item icons through its hidden helper
        try {
            // The popup's internal mPopup helper is found by field name, and its
            // setForceShowIcon(true) is called through reflection. If any step fails, the trace is
            // printed and the menu still shows, only without forced icons.
            Field[] fields = PopupMenu.class.getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper
                            .getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod(
                            "setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    // Stops at the first field named mPopup, so setForceShowIcon is called at most
                    // once.
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        popupMenu.getMenuInflater().inflate(R.menu.relationship_analysus_options_menu, popupMenu.getMenu());
        popupMenu.setGravity(Gravity.END);
        popupMenu.show();
        // The listener is attached after show, but it is only consulted when an item is tapped, so
        // it still receives every click.
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.edit_profile:
                        // With three or more stored profiles, the pick-or-add dialog is offered;
                        // with two or fewer, only adding is offered.
                        if (profiles.size() > 2) {
                            openInsertOrSelectProfile();
                        } else {
                            openAddProfile();
                        }
                        return true;
                    case R.id.unlink_profile:
                        // Unlinking clears the relationship profile on ProfileManager and writes
                        // the active profile back. It sets the relationships-update preference to
                        // a single space and closes the screen.
                        profileManager = ProfileManager.getInstance(RelationshipAnalysisActivity.this);
                        profileManager.setRelationshipsProfile(null);
                        ProfileStore store = new ProfileStore(RelationshipAnalysisActivity.this);
                        store.updateRecord(profileManager.getActiveProfile());
                        Prefs.setRelationshipsUpdate(RelationshipAnalysisActivity.this, " ");
                        RelationshipAnalysisActivity.this.finish();
                        return true;
                    default:
                        return false;
                }
            }
        });

    }

    /**
     * Reloads profiles before the inline dialog, so the order given to a new profile counts every
     * stored one.
     */
    private void openAddProfile() {
        if (!AppUtils.isExtendedLanguage(this)) {
            View view = LayoutInflater.from(this).inflate(R.layout.insert_profie, null);
            profiles = ProfileManager.getInstance(this).getProfiles();
            showInsertProfileDialog(view, false);
        } else {
            // For extended languages, no inline form is shown; DOBNameActivity is launched and its
            // result arrives in onActivityResult.
            Intent intent = new Intent(this, DOBNameActivity.class);
            intent.putExtra("intent_extra_add_for_comparative_analysis", true);
            startActivityForResult(intent, requestCodeAddProfile);
        }
    }

    private void openInsertOrSelectProfile() {
        if (!AppUtils.isExtendedLanguage(this)) {
            // Inline path: insert form plus list, over a freshly loaded profiles list.
            View view = LayoutInflater.from(this).inflate(R.layout.insert_or_select_profie, null);
            profiles = ProfileManager.getInstance(this).getProfiles();
            showInsertProfileDialog(view, true);
        } else {
            // Extended path: profiles is not reloaded here, so the pick list uses the list as last
            // loaded.
            View view = LayoutInflater.from(this).inflate(R.layout.add_or_select_profie, null);
            showAddOrSelectProfileDialog(view, true);
        }

    }

    /**
     * Stores the chosen profile's guid on the active profile and writes that profile back. The
     * profileManager field must have been set by onCreate.
     */
    private void setRelationshipProfile(Profile profile) {

        profileManager.getActiveProfile().setRelatedProfileId(profile.getGuid());
        ProfileStore.getInstance(this).updateRecord(profileManager.getActiveProfile());

    }

    @Override
    public void onSolrotecExit() {
        finish();
    }

    @Override
    public void onRelationshipRequested() {
        // selectedProfile must already hold a pick from a list tap, because setRelationshipProfile
        // reads its guid. Here the link is stored, which the list tap itself does not do.
        setRelationshipProfile(selectedProfile);
        analysisFragment.updateSecondProfile(selectedProfile);
    }

    @Override
    public void onNumeroscopeRequested() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == requestCodeAddProfile && resultCode == RESULT_OK) {
            // DOBNameActivity reloaded the profiles into a new list, which holds the added one.
            profiles = ProfileManager.getInstance(this).getProfiles();
            // The fragment gets ProfileManager's related profile, not a profile taken from the
            // returned Intent.
            analysisFragment.updateSecondProfile(ProfileManager.getInstance(this).getRelatedProfile());
        }

    }

    @Override
    public void onBackPressed() {
        // The interstitial is tried only for non-ad-free, non-pro users with ads status 1, and
        // only after the ten-second timer has run. If no ad is loaded the screen just finishes. If
        // an ad is shown, finishing waits for onSolrotecExit. Any exception is swallowed, and the
        // press then has no effect.
        try {
            if (!Prefs.isAdFreeOrPro(this) && Prefs.getAdsStatus(this) == 1) {
                if (exitTimeout) {
                    if (AdManager.getInstance(this).getInterstitialAd() != null) {
                        AdManager.getInstance(this).showAd("solrotec_exit", this);
                    } else {
                        finish();
                    }
                } else {
                    // Before the timer has finished, back behaves like a normal back press with no
                    // ad.
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {

        }

    }


    /**
     * Sets up, in order: the layout, bar colors, back and menu taps, the wallpaper, the profiles
     * and ProfileManager, the fragment and the exit timer.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_relationship_analysis);

        Window window = this.getWindow();

        // Android only applies setStatusBarColor when the window draws its own system bar
        // backgrounds and the status bar is not translucent, so these two flags come first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.comparative_top_bar));

        window.setNavigationBarColor(ContextCompat.getColor(this, R.color.comparative_top_bar));

        //Overflow menu
        appbarView = findViewById(R.id.appbar_view_tab_2_touch);

        backArrow = findViewById(R.id.back_arrow);
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrow goes through onBackPressed, so the same ad rules apply to it as to the
                // system back key.
                RelationshipAnalysisActivity.this.onBackPressed();
            }
        });


        appbarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RelationshipAnalysisActivity.this.showOptionsMenu();
            }
        });

        //Wallpaper
        wallpaper = findViewById(R.id.wallpaper);

        // Device class 0 gets no wallpaper at all; any other class loads one with Glide.
        if (Prefs.getDeviceClass(this) != 0) {
            // The name is fully qualified, so for background counter 3 it reads
            // package:drawable/wallpaper_3 and resolves the drawable of that name.
            String wallpaperName = getPackageName() + ":drawable/wallpaper_" + Prefs.getBackgroundCounter(this);
            int wallpaperId = getResources().getIdentifier(wallpaperName, "id", getPackageName());
            BaseRequestOptions requestOptions = new RequestOptions();
            // The options are configured before they are handed to the Glide chain.
            requestOptions.centerCrop();
            Glide.with(this).load(wallpaperId).apply(requestOptions).into(wallpaper);
        } else {
            wallpaper.setVisibility(View.GONE);
        }
        profiles = ProfileManager.getInstance(this).getProfiles();
        profileManager = ProfileManager.getInstance(this);
        FragmentManager fm = this.getSupportFragmentManager();
        // After a recreation, the fragment restored by the FragmentManager is reused, so a second
        // one is not added to the container.
        analysisFragment = (RelationshipAnalysisFragment) fm.findFragmentById(R.id.fragment_container);

        if (analysisFragment == null) {
            analysisFragment = new RelationshipAnalysisFragment();
            fm.beginTransaction()
                    .add(R.id.fragment_container, analysisFragment)
                    .commit();
        }
        // after ten seconds, going back may show an interstitial ad
        exitTimer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {

                // Once set, this stays true for the rest of this activity's life.
                exitTimeout = true;
            }
        };
        exitTimer.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps onFinish from running after the activity is gone.
        exitTimer.cancel();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Same ad condition as in onBackPressed. The interstitial is prepared each time the screen
        // starts, so one may be loaded by the time back is pressed.
        if (!Prefs.isAdFreeOrPro(this) && Prefs.getAdsStatus(this) == 1) {
            AdManager.getInstance(this).setupInterstitial();
            AdManager.getInstance(this).setFallbackCallback(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }


}
