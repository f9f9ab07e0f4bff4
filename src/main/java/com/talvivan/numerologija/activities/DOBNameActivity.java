/*
 * DobFragment reports through onDobSubmitted (add) or onProfileUpdated (edit), and either opens
 * the birth-name step. That step reports through onNameEntered, which opens the current-name step,
 * or through onNameOnly and onRouteCheck, which end the flow. The current-name step ends it
 * through onNameCreated, onNameUpdated or onSkipped. In add mode the values gathered in the fields
 * are combined into a new profile only in saveAndFinish. In edit mode each step writes to the
 * stored profile and sets RESULT_OK. Every step is put on the back stack, so back returns to the
 * previous step.
 */
package com.talvivan.numerologija.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.talvivan.numerologija.R;

import app.data.Profile;
import app.data.ProfileManager;
import app.data.ProfileStore;
import app.profile.CurrentNameFragment;
import app.profile.DobFragment;
import app.profile.NameDateFragment;

/**
 * Adds a profile, or edits one, in name mode (extended languages), with the onboarding steps:
 * date of birth and gender, birth name, current name. Without a profile ID the steps collect a
 * new profile, saved at the end; it becomes the main profile, or, for a comparative analysis
 * (intent_extra_add_for_comparative_analysis), the main profile's related profile. With
 * intent_extra_profile_id each step writes its part into that profile. RESULT_OK tells the
 * caller that something was saved; the profiles are reloaded before it returns.
 */
public class DOBNameActivity extends BaseActivity implements DobFragment.DobListener, NameDateFragment.NameDateListener, CurrentNameFragment.CurrentNameListener {

    private static final String EXTRA_PROFILE_ID = "intent_extra_profile_id";
    private static final String EXTRA_COMPARATIVE = "intent_extra_add_for_comparative_analysis";

    // ID of the profile being edited; null when a new profile is being added
    private String profileId;
    private boolean comparativeAnalysis;

    // The new profile, gathered step by step (add mode)
    private String profileName;
    private int day;
    private int month;
    private int year;
    private int gender;
    private String birthName;
    /**
     * -1 means no alphabet or language; onNameOnly stores a name this way.
     */
    private int birthAlphabet = -1;
    private int birthLanguage = -1;
    private String currentName;
    private int currentAlphabet = -1;
    private int currentLanguage = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dob_name);

        profileId = getIntent().getStringExtra(EXTRA_PROFILE_ID);
        comparativeAnalysis = getIntent().getBooleanExtra(EXTRA_COMPARATIVE, false);

        // Only on a first creation. After recreation the fragment manager restores the current
        // step and its back stack.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, DobFragment.newInstance(false, profileId))
                    .commit();
        }
    }

    /**
     * The back stack entry lets system back pop to the previous step with the pop animations.
     */
    private void showStep(Fragment fragment, String name) {
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.enter_animation, R.anim.exit_animation, R.anim.pop_enter, R.anim.pop_exit)
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(name)
                .commit();
    }

    private Profile editedProfile() {
        return ProfileManager.getInstance(this).getProfileById(profileId);
    }

    @Override
    public void onDobSubmitted(String profileName, int day, int month, int year, int genderCode) {
        this.profileName = profileName;
        this.day = day;
        this.month = month;
        this.year = year;
        this.gender = genderCode;
        // A null profile ID puts the name step in add mode. The year just entered is passed along.
        showStep(NameDateFragment.newInstance(null, year), "BirthName");
    }

    @Override
    public void onProfileUpdated() {
        // DobFragment has written the date and gender of the edited profile.
        setResult(RESULT_OK);
        // Copies the stored birth name so that isNameTaken can compare the current name against it
        // in edit mode too.
        Profile profile = editedProfile();
        birthName = profile.getBirthName();
        birthAlphabet = profile.getBirthAlphabet();
        birthLanguage = profile.getBirthLanguage();
        showStep(NameDateFragment.newInstance(profileId, profile.getYear()), "BirthName");
    }

    @Override
    public void onNameEntered(String birthName, int alphabetId, int languageId) {
        setBirthName(birthName, alphabetId, languageId);
        // The year comes from the date just entered in add mode, and from the stored profile in
        // edit mode.
        showStep(CurrentNameFragment.newInstance(profileId, profileId == null ? year : editedProfile().getYear()), "CurrentName");
    }

    @Override
    public void onNameOnly(String birthName) {
        // No letters table for the language: the name is kept, with no alphabet or language.
        setBirthName(birthName, -1, -1);
        saveAndFinish();
    }

    @Override
    public void onRouteCheck() {
        // Saved without a current name: it stays null with alphabet and language -1.
        saveAndFinish();
    }

    @Override
    public void onSkipped() {
        saveAndFinish();
    }

    @Override
    public void onNameCreated(String currentName, int alphabetId, int languageId) {
        this.currentName = currentName;
        this.currentAlphabet = alphabetId;
        this.currentLanguage = languageId;
        saveAndFinish();
    }

    @Override
    public void onNameUpdated() {
        // CurrentNameFragment has written the current name of the edited profile.
        setResult(RESULT_OK);
        saveAndFinish();
    }

    @Override
    public boolean isNameTaken(String name, int alphabetId, int languageId) {
        // Example: with birth name "Ana", alphabet 2 and language 5, a current name "Ana" with 2
        // and 5 is taken, while "Ana" with alphabet 3 is allowed.
        return name.equals(birthName) && birthAlphabet == alphabetId && birthLanguage == languageId;
    }

    /**
     * Keeps the birth name; an edited profile gets it written at once.
     */
    private void setBirthName(String name, int alphabetId, int languageId) {
        birthName = name;
        birthAlphabet = alphabetId;
        birthLanguage = languageId;
        // Edit mode only. In add mode the values wait for saveAndFinish.
        if (profileId != null) {
            Profile profile = editedProfile();
            profile.setBirthName(name);
            profile.setBirthAlphabet(alphabetId);
            profile.setBirthLanguage(languageId);
            ProfileStore.getInstance(this).updateRecord(profile);
            setResult(RESULT_OK);
        }
    }

    /**
     * Saves a new profile (an edited one is already saved), reloads the profiles so the callers
     * see the change, and returns.
     */
    private void saveAndFinish() {
        ProfileManager profileManager = ProfileManager.getInstance(this);
        if (profileId == null) {
            // Only called in add mode, from the values gathered by the earlier callbacks. Any step
            // that was not reached leaves its field at the initial value.
            Profile profile = new Profile(this, profileName, day, month, year,
                    birthName, birthAlphabet, currentName, currentAlphabet);
            profile.setBirthLanguage(birthLanguage);
            profile.setCurrentLanguage(currentLanguage);
            profile.setGender(gender);
            ProfileStore.getInstance(this).insertRecord(profile);

            if (comparativeAnalysis) {
                // The new profile is the one the main profile is compared with.
                profileManager.loadProfiles();
                profileManager.setRelationshipsProfile(profile.getGuid());
                // The link is stored on the active profile's record.
                ProfileStore.getInstance(this).updateRecord(profileManager.getActiveProfile());
            } else {
                ProfileManager.saveMainProfileId(this, profile.getGuid());
            }
            setResult(RESULT_OK);
        }
        // Runs in both modes, so callers see the reloaded profiles even after an edit.
        profileManager.loadProfiles();
        profileManager.refresh();
        finish();
    }
}
