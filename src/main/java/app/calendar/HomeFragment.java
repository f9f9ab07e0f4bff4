/*
 * Drives the home screen of a numerology app. onCreateView looks up the views, wires fixed taps,
 * and calls refreshHomepage, which fills every value from the active profile held by
 * ProfileManager and rebinds the taps that depend on profile or preferences. onStart reloads the
 * manager and redraws. refreshLocks and setComparativeMode hide name numbers behind lock icons and
 * set comparativeMode, which the tap handlers read to choose between an ads-or-pro dialog and the
 * real screen. The relationship flow adds or selects a second profile, links it to the active one
 * and opens the analysis. Popup results return through resultLauncher, other screen results
 * through onActivityResult.
 */
package app.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.talvivan.numerologija.R;
import com.talvivan.numerologija.activities.BirthNameNumbersActivity;
import com.talvivan.numerologija.activities.CalendarActivity;
import com.talvivan.numerologija.activities.CrystalsListActivity;
import com.talvivan.numerologija.activities.CurrentNameNumbersActivity;
import com.talvivan.numerologija.activities.DOBNameActivity;
import com.talvivan.numerologija.activities.FAQActivity;
import com.talvivan.numerologija.activities.KarmicNumbersActivity;
import com.talvivan.numerologija.activities.SolrotecActivity;
import com.talvivan.numerologija.activities.MaturityActivity;
import com.talvivan.numerologija.activities.NumbersRelationshipActivity;
import com.talvivan.numerologija.activities.ProAcessActivity;
import com.talvivan.numerologija.activities.ProfilesActivity;
import com.talvivan.numerologija.activities.PurchaseActivity;
import com.talvivan.numerologija.activities.RelationshipAnalysisActivity;
import com.talvivan.numerologija.activities.SettingsActivity;

import app.data.Prefs;
import app.data.BirthDate;
import app.data.Profile;
import app.data.NumerologyHelper;
import app.data.AppUtils;
import app.data.ProfileStore;
import app.data.ProfileManager;

import java.util.ArrayList;

/**
 * The view fields are bound once in onCreateView and reused by refreshHomepage and the lock
 * methods, so those methods must not run before onCreateView has bound them.
 */
public class HomeFragment extends Fragment  {
    private String firstArgument;
    private String secondArgument;
    /**
     * Set from the host in onAttach and cleared in onDetach; the prediction tiles, the affirmation
     * card and the enable-ads option call through it.
     */
    private HomeListener listener;
    /**
     * Request codes for startActivityForResult; onActivityResult compares results against them, an
     * edited profile redrawing the page and an added one opening the relationship analysis.
     */
    private static int requestEditProfile = 101;
    private static int requestAddProfile = 102;
    private NumerologyHelper helper;
    /**
     * Reassigned from ProfileManager.getInstance by most methods that read it;
     * openRelationshipAnalysis, setComparativeMode, showProfileOptions, karmicNumbersCheck and the
     * select-list taps use it as it stands, so they rely on refreshHomepage or onStart having set
     * it first.
     */
    private ProfileManager profileManager;
    private View predictionDay;
    private View predictionMonth;
    private View predictionYear;
    private TextView predictionBarText;
    private TextView predictionDayNumber;
    private TextView predictionMonthNumber;
    private TextView predictionYearNumber;
    private TextView affirmationText;
    /**
     * One listener instance shared by the day tile and the prediction bar text, so both open the
     * day prediction.
     */
    private View.OnClickListener predictionClickListener;
    private ImageView predictionImage;
    private View affirmationLayout;
    private ImageView solrotecImage;
    private TextView destinyNumber;
    private TextView soulNumber;
    private TextView personalityNumber;
    private View destinyLockIcon;
    private View destinyAdsLockIcon;
    private View soulLockIcon;
    private View soulAdsLockIcon;
    private View personalityLockIcon;
    private View personalityAdsLockIcon;
    private ImageView nameNumbersImage;
    private View nameNumbersLabel;
    private View nameNumbersDestiny;
    private View nameNumbersSoul;
    private View nameNumbersPersonality;
    private TextView destinyNumberC;
    private TextView soulNumberC;
    private TextView personalityNumberC;
    private View destinyCLockIcon;
    private View destinyCAdsLockIcon;
    private View soulCLockIcon;
    private View soulCAdsLockIcon;
    private View personalityCLockIcon;
    private View personalityCAdsLockIcon;
    private ImageView nameNumbersImageCurrentName;
    private View nameNumbersLabelC;
    private View nameNumbersLabelBirth;
    private View nameNumbersLabelCurrent;
    private View nameNumbersDestinyC;
    private View nameNumbersSoulC;
    private View nameNumbersPersonalityC;
    private TextView destinyCurrentNameNumber;
    private TextView soulCurrentNameNumber;
    private TextView personalityCurrentNameNumber;
    private View maturityLayout;
    private View maturityLabel;
    private TextView maturityNumber;
    private View maturityLockIcon;
    private View maturityAdsLockIcon;
    private TextView bioNumber;
    private TextView genNumber;
    private TextView birthdayNumber;
    private View aboutNumerology;
    private View relationshipsNumber;
    private View relationshipAnalysisEmpty;
    private View relationshipAnalysis;
    private TextView solrotecNumber;
    private View harmonyBottomNum1;
    private View harmonyBottomNum2;
    private View harmonyBottomNum3;
    private View harmonyBottomNum4;
    private View harmonyBottomNum5;
    private View harmonyBottomNum6;
    private View harmonyBottomNum7;
    private View harmonyBottomNum8;
    private View harmonyBottomNum9;
    private String deviceModel;
    private TextView harmonyTitle;
    private View newToNumLayout;
    private View newToNum;
    private View closeIcon;
    private View closeIconLpMaster;
    private View expectedMasterLayout;
    private View lpMethods;
    private LinearLayout suggestionsLayout;
    private View redDotCalendar;
    private View redDotCrystals;
    private View calendarLayout;
    private View calendarLockIcon;
    private View crystalsLayout;
    private View crystalsLockIcon;
    private View proLayout;
    private View nameAnalysis;
    private LinearLayout nameAnalysisCurrentName;
    private LinearLayout updateNameNumbers;
    private View updateNameNumbersLabel;
    private View updateNameNumbersText;
    private View updateNameNumbersIcon;
    private View removeAdsLayout;
    private View dateAnalysis;
    private View solrotecSolrotec;
    private View solrotecBiorhythm;
    private View solrotecGeneration;
    private View solrotecDayOfBirth;
    private View comparativeEndLayout;
    private View comparativeEmptyEndLayout;
    private TextView yearlySaveLine;
    /**
     * Reloaded by showProfileOptions from the manager; the insert dialog appends new profiles to
     * it and the select lists build their rows from its active entries.
     */
    private ArrayList profileList;
    private TextView relationshipMainName;
    private TextView relationshipMainSolrotec;
    private TextView relationshipSecondName;
    private TextView relationshipSecondSolrotec;
    private FirebaseRemoteConfig remoteConfig;
    /**
     * True while the name numbers and relationship analysis are locked. Tap handlers read it when
     * tapped, not when bound, so setComparativeMode changes their behaviour without rebinding
     * them.
     */
    private boolean comparativeMode;
    /**
     * Set when a row is tapped in a select list; applySelectedProfile reads its guid, so it must
     * not be called before a row has been picked.
     */
    private Profile selectedProfile;
    private View karmicDebtLayout;
    private View karmicLessonsLayout;
    private View karmicNumbers;
    private TextView karmicDebtNumber;
    private TextView karmicLessonsNumber;
    private View karmicDebtLockIcon;
    private View karmicLessonsLockIcon;
    private ConstraintLayout topNameLayout;
    private TextView topProfileName;
    private TextView topProfileDate;

    /**
     * Registered as a field initializer, so registration happens while the fragment is being
     * created, as the Activity Result API requires. The callback reads activity_request from the
     * returned Intent; the strings it matches are the ones this class passes to AppUtils.showPopup
     * and AppUtils.openProActivity. Only RESULT_OK is acted on, and an unmatched string does
     * nothing.
     */
    ActivityResultLauncher resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // There are no request codes
                        Intent data = result.getData();
                        String request = data.getStringExtra("activity_request");
                        if (request.equals("calendar_homepage_request")) {
                            startActivity(new Intent(getContext(), CalendarActivity.class));

                        } else if (request.equals("crystals_homepage_request")) {
                            startActivity(new Intent(getContext(), CrystalsListActivity.class));

                        } else if (request.equals("karmic_debt_request")) {
                            AppUtils.openKarmicNumbersActivity(getContext(), "karmic_debt_request");

                        } else if (request.equals("karmic_lessons_request")) {
                            AppUtils.openKarmicNumbersActivity(getContext(), "karmic_lessons_request");
                        }
                    }
                }
            });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; with none, both fields stay null.
        if (getArguments() != null) {
            firstArgument = getArguments().getString("param1");
            secondArgument = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_homepage, container, false);

        initRemoteConfig();

        deviceModel = Build.MODEL;

        predictionDay = view.findViewById(R.id.prediction_day);
        predictionMonth = view.findViewById(R.id.prediction_month);
        predictionYear = view.findViewById(R.id.prediction_year);
        predictionImage = (ImageView)view.findViewById(R.id.prediction_image);
        predictionBarText = (TextView)view.findViewById(R.id.prediction_bar_textview);
        topNameLayout = (ConstraintLayout) view.findViewById(R.id.top_name_layout);
        topProfileName = (TextView) view.findViewById(R.id.top_profile_name);
        topProfileDate = (TextView) view.findViewById(R.id.top_profile_date);
        affirmationLayout = view.findViewById(R.id.affirmation_layout);
        dateAnalysis = view.findViewById(R.id.date_analysis);
        solrotecSolrotec = view.findViewById(R.id.solrotec_solrotec);
        solrotecBiorhythm = view.findViewById(R.id.solrotec_biorythm);
        solrotecGeneration = view.findViewById(R.id.solrotec_generation);
        solrotecDayOfBirth = view.findViewById(R.id.solrotec_day_of_birth);
        solrotecImage = (ImageView)view.findViewById(R.id.solrotec_image);
        removeAdsLayout = view.findViewById(R.id.remove_ads_layout);
        relationshipsNumber = view.findViewById(R.id.relationships_number);
        harmonyTitle = (TextView) view.findViewById(R.id.harmony_title);
        relationshipAnalysisEmpty = view.findViewById(R.id.relationship_analysis_empty);
        relationshipAnalysis = view.findViewById(R.id.relationship_analysis);
        solrotecNumber = (TextView) view.findViewById(R.id.solrotec_number);
        bioNumber = (TextView) view.findViewById(R.id.bio_number);
        genNumber = (TextView) view.findViewById(R.id.gen_number);
        birthdayNumber = (TextView) view.findViewById(R.id.birthday_number);
        predictionDayNumber = (TextView) view.findViewById(R.id.prediction_day_number);
        predictionMonthNumber = (TextView) view.findViewById(R.id.prediction_month_number);
        predictionYearNumber = (TextView) view.findViewById(R.id.prediction_year_number);
        affirmationText = (TextView) view.findViewById(R.id.affirmation_layout_text);
        harmonyBottomNum1 = view.findViewById(R.id.harmony_bottom_view_num1);
        harmonyBottomNum2 = view.findViewById(R.id.harmony_bottom_view_num2);
        harmonyBottomNum3 = view.findViewById(R.id.harmony_bottom_view_num3);
        harmonyBottomNum4 = view.findViewById(R.id.harmony_bottom_view_num4);
        harmonyBottomNum5 = view.findViewById(R.id.harmony_bottom_view_num5);
        harmonyBottomNum6 = view.findViewById(R.id.harmony_bottom_view_num6);
        harmonyBottomNum7 = view.findViewById(R.id.harmony_bottom_view_num7);
        harmonyBottomNum8 = view.findViewById(R.id.harmony_bottom_view_num8);
        harmonyBottomNum9 = view.findViewById(R.id.harmony_bottom_view_num9);
        newToNumLayout = view.findViewById(R.id.new_to_num_layout);
        newToNum = view.findViewById(R.id.new_to_num);
        closeIcon = view.findViewById(R.id.close_icon);
        expectedMasterLayout = view.findViewById(R.id.expected_master_layout);
        lpMethods = view.findViewById(R.id.lp_methods);
        closeIconLpMaster = view.findViewById(R.id.close_icon_lp_master);
        redDotCalendar = view.findViewById(R.id.red_dot_calendar);
        redDotCrystals = view.findViewById(R.id.red_dot_crystals);
        suggestionsLayout = (LinearLayout)view.findViewById(R.id.suggestions_layout);
        nameAnalysis = view.findViewById(R.id.name_analysis);
        nameAnalysisCurrentName = (LinearLayout)view.findViewById(R.id.name_analysis_current_name);
        updateNameNumbers = (LinearLayout)view.findViewById(R.id.update_name_numbers);
        updateNameNumbersLabel = view.findViewById(R.id.update_name_numbers_label);
        updateNameNumbersText = view.findViewById(R.id.update_name_numbers_text);
        updateNameNumbersIcon = view.findViewById(R.id.update_name_numbers_icon);
        destinyNumber = (TextView) view.findViewById(R.id.destiny_number);
        soulNumber = (TextView) view.findViewById(R.id.soul_number);
        personalityNumber = (TextView) view.findViewById(R.id.personality_number);
        nameNumbersImage = (ImageView)view.findViewById(R.id.name_numbers_image);
        destinyNumberC = (TextView) view.findViewById(R.id.destiny_number_c);
        soulNumberC = (TextView) view.findViewById(R.id.soul_number_c);
        personalityNumberC = (TextView) view.findViewById(R.id.personality_number_c);
        nameNumbersImageCurrentName = (ImageView)view.findViewById(R.id.name_numbers_image_current_name);
        nameNumbersLabelC = view.findViewById(R.id.name_numbers_label_c);
        nameNumbersLabelBirth = view.findViewById(R.id.name_numbers_label_birth);
        nameNumbersLabelCurrent = view.findViewById(R.id.name_numbers_label_current);
        nameNumbersDestinyC = view.findViewById(R.id.name_numbers_destiny_c);
        nameNumbersSoulC = view.findViewById(R.id.name_numbers_soul_c);
        nameNumbersPersonalityC = view.findViewById(R.id.name_numbers_personality_c);
        destinyCurrentNameNumber = (TextView) view.findViewById(R.id.destiny_current_name_number);
        soulCurrentNameNumber = (TextView) view.findViewById(R.id.soul_current_name_number);
        personalityCurrentNameNumber = (TextView) view.findViewById(R.id.personality_current_name_number);
        maturityLayout = view.findViewById(R.id.maturity_layout);
        maturityLabel = view.findViewById(R.id.maturity_label);
        maturityNumber = (TextView) view.findViewById(R.id.maturity_number);
        nameNumbersLabel = view.findViewById(R.id.name_numbers_label);
        nameNumbersDestiny = view.findViewById(R.id.name_numbers_destiny);
        nameNumbersSoul = view.findViewById(R.id.name_numbers_soul);
        nameNumbersPersonality = view.findViewById(R.id.name_numbers_personality);
        destinyLockIcon = view.findViewById(R.id.destiny_lock_icon);
        destinyAdsLockIcon = view.findViewById(R.id.destiny_ads_lock_icon);
        soulLockIcon = view.findViewById(R.id.soul_lock_icon);
        soulAdsLockIcon = view.findViewById(R.id.soul_ads_lock_icon);
        personalityLockIcon = view.findViewById(R.id.personality_lock_icon);
        personalityAdsLockIcon = view.findViewById(R.id.personality_ads_lock_icon);
        destinyCLockIcon = view.findViewById(R.id.destiny_c_lock_icon);
        destinyCAdsLockIcon = view.findViewById(R.id.destiny_c_ads_lock_icon);
        soulCLockIcon = view.findViewById(R.id.soul_c_lock_icon);
        soulCAdsLockIcon = view.findViewById(R.id.soul_c_ads_lock_icon);
        personalityCLockIcon = view.findViewById(R.id.personality_c_lock_icon);
        personalityCAdsLockIcon = view.findViewById(R.id.personality_c_ads_lock_icon);
        maturityLockIcon = view.findViewById(R.id.maturity_lock_icon);
        maturityAdsLockIcon = view.findViewById(R.id.maturity_ads_lock_icon);
        comparativeEndLayout = view.findViewById(R.id.comparative_end_layout);
        comparativeEmptyEndLayout = view.findViewById(R.id.comparative_empty_end_layout);
        karmicNumbers = view.findViewById(R.id.karmic_numbers);
        karmicLessonsLayout = view.findViewById(R.id.karmic_lessons_layout);
        karmicDebtLayout = view.findViewById(R.id.karmic_debt_layout);
        karmicDebtLockIcon = view.findViewById(R.id.karmic_debt_lock_icon);
        karmicLessonsLockIcon = view.findViewById(R.id.karmic_lessons_lock_icon);
        karmicLessonsNumber = (TextView) view.findViewById(R.id.karmic_lessons_number);
        karmicDebtNumber = (TextView) view.findViewById(R.id.karmic_debt_number);

        // set red dots
        if (Prefs.isRedDotCalendarHomepageShown(getContext())) {
            redDotCalendar.setVisibility(View.VISIBLE);
        } else {
            redDotCalendar.setVisibility(View.GONE);
        }

        if (Prefs.isRedDotCrystalsHomepageShown(getContext())) {
            redDotCrystals.setVisibility(View.VISIBLE);
        } else {
            redDotCrystals.setVisibility(View.GONE);
        }

        // Opens a mail composer addressed to the app's support address; pro subscribers get a
        // different subject line from everyone else.
        suggestionsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent emailIntent;
                // The address and subject are passed through Uri.encode, so spaces and reserved
                // characters survive inside the mailto URI and its subject query.
                if (Prefs.isProSubscribed(getContext()))
                    emailIntent = new Intent(Intent.ACTION_SENDTO,
                            Uri.parse("mailto:" + Uri.encode(getString(R.string.email)) + "?subject=" +
                                    Uri.encode(getString(R.string.posalji_naslov_pro))));
                else
                    emailIntent = new Intent(Intent.ACTION_SENDTO,
                            Uri.parse("mailto:" + Uri.encode(getString(R.string.email)) + "?subject=" +
                                    Uri.encode(getString(R.string.posalji_naslov))));

                // The same address and subject are also put in as extras, alongside the values in
                // the URI.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.email)});

                if (Prefs.isProSubscribed(getContext()))
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.posalji_naslov_pro));
                else
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.posalji_naslov));

                // When no mail app resolves the intent, a toast is shown instead of starting it:
                // the chooser it is wrapped in always resolves and would open empty.
                boolean isIntentSafe = getContext().getPackageManager().queryIntentActivities(emailIntent, 0).size() > 0;

                emailIntent = Intent.createChooser(emailIntent, getString(R.string.posalji_pomocu));

                if (isIntentSafe) {
                    startActivity(emailIntent);
                } else {
                    Toast.makeText(getContext(), getString(R.string.ne_postoji_app), Toast.LENGTH_LONG).show();
                }
            }
        });

        aboutNumerology = view.findViewById(R.id.about_numerology);
        aboutNumerology.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getContext(), FAQActivity.class));
            }
        });

        relationshipMainName = (TextView) view.findViewById(R.id.relationship_analysis_profile_name_main_profile);
        relationshipMainSolrotec = (TextView) view.findViewById(R.id.relationship_analysis_solrotec_main_profile);
        relationshipSecondName = (TextView) view.findViewById(R.id.relationship_analysis_profile_name_second_profile);
        relationshipSecondSolrotec = (TextView) view.findViewById(R.id.relationship_analysis_solrotec_second_profile);

        // Created after the view lookups and before refreshHomepage at the end of this method,
        // which needs it for daily state, grid colours and karmic formatting.
        helper = new NumerologyHelper(getContext());

        // The relationships number and the harmony title open the same screen through
        // openRelationshipNumbers.
        relationshipsNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRelationshipNumbers();
            }
        });

        harmonyTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRelationshipNumbers();
            }
        });

        solrotecSolrotec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tile sets its own header image, then opens the matching tab: 0 solrotec, 1
                // biorhythm, 2 generation, 3 birthday.
                solrotecImage.setImageResource(R.drawable.header_solrotec);
                openSolrotec(0);
            }
        });

        solrotecBiorhythm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                solrotecImage.setImageResource(R.drawable.header_biorhythm);
                openSolrotec(1);
            }
        });

        solrotecGeneration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                solrotecImage.setImageResource(R.drawable.header_generation);
                openSolrotec(2);
            }
        });

        solrotecDayOfBirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                solrotecImage.setImageResource(R.drawable.header_birthday);
                openSolrotec(3);
            }
        });

        // Prediction and affirmation taps only forward to the host through listener; the host
        // decides what to open.
        predictionMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.openMonthPrediction();
            }
        });

        predictionYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.openYearPrediction();
            }
        });

        predictionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.openDayPrediction();
            }
        };

        predictionDay.setOnClickListener(predictionClickListener);
        predictionBarText.setOnClickListener(predictionClickListener);
        predictionImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // These views are looked up here, after the fixed listeners, and get their visibility and
        // listeners from refreshHomepage below, which depends on the active profile, language and
        // subscription.
        calendarLayout = view.findViewById(R.id.calendar_layout);
        calendarLockIcon = view.findViewById(R.id.calendar_lock_icon);
        crystalsLayout = view.findViewById(R.id.crystals_layout);
        crystalsLockIcon = view.findViewById(R.id.crystals_lock_icon);
        proLayout = view.findViewById(R.id.pro_layout);
        yearlySaveLine = (TextView) view.findViewById(R.id.yearly_save_line);

        affirmationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.openAffirmation();
            }
        });

        // First fill of every value from the active profile; onStart fills again after reloading
        // the manager.
        refreshHomepage();

        return view;
    }

    /**
     * Builds the confirm action for the inline insert dialog. The BirthDate is the instance the
     * date picker writes to, so the picked date is read when confirm is tapped. An empty name, an
     * empty date text, or both show the same prompt; only when both are filled is a profile built,
     * with month + 1 because BirthDate holds the picker's zero-based month (March is 2 there and 3
     * in the Profile).
     */
    private View.OnClickListener confirmProfileButtonListener(final EditText userName, final BirthDate birthDate, final AlertDialog dialog, final TextView dateOfBirthText, final ImageView confirmProfile) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View newView) {
                if (userName.getText().toString().equals("") && dateOfBirthText.getText().equals(""))
                    Toast.makeText(getContext(), getString(R.string.unesi_ime_i_datum), Toast.LENGTH_SHORT).show();
                else if (userName.getText().toString().equals("") && !dateOfBirthText.getText().equals("")) {
                    Toast.makeText(getContext(), getString(R.string.unesi_ime_i_datum), Toast.LENGTH_SHORT).show();
                } else if (!userName.getText().toString().equals("") && dateOfBirthText.getText().equals("")) {
                    Toast.makeText(getContext(), getString(R.string.unesi_ime_i_datum), Toast.LENGTH_SHORT).show();
                } else {
                    Profile newProfile = new Profile(getContext(), userName.getText().toString(), birthDate.getDay(), birthDate.getMonth() + 1, birthDate.getYear());
                    // The new profile's order is computed from the list before the profile is added
                    // to it.
                    newProfile.setOrder(helper.getNextOrder(profileList));
                    profileList.add(newProfile);
                    // The new profile is kept in the in-memory list and stored through
                    // ProfileStore, then linked to the active profile as its related profile, so
                    // the related id already points at it when openRelationshipAnalysis runs.
                    ProfileStore.getInstance(getContext()).insertRecord(newProfile);
                    dialog.dismiss();
                    new NumerologyHelper(getActivity());
                    saveAsRelatedProfile(newProfile);
                    openRelationshipAnalysis();
                }
            }
        };
    }

    /**
     * Wires the inline insert dialog: the date field opens the date picker and confirm saves and
     * links a new profile. With showSelect, the same layout also offers a select option that swaps
     * the add section for a list of active profiles; choosing one links that profile instead. The
     * layout must contain every id looked up here, including the select ids when showSelect is
     * true.
     */
    private void showInsertProfileDialog(View insertProfileView, boolean showSelect) {
        FrameLayout dateOfBirth = (FrameLayout) insertProfileView.findViewById(R.id.insert_date);
        TextView dateOfBirthText = (TextView) insertProfileView.findViewById(R.id.date_of_birth_text);
        ImageView confirmProfile = (ImageView) insertProfileView.findViewById(R.id.confirm_profile);
        EditText userName = (EditText) insertProfileView.findViewById(R.id.insert_profile_edittext);
        // One BirthDate instance is shared between the picker listeners and the confirm listener;
        // that sharing is how the chosen date reaches the confirm step.
        BirthDate birthDate = new BirthDate();

        dateOfBirth.setOnClickListener(new DatePickerClickListener(this, birthDate, userName, dateOfBirthText, confirmProfile));

        AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle)
                .setView(insertProfileView).show();

        // Making the background transparent and grey
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setDimAmount(0.95f);
        dialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);

        // The dialog is created before confirm is wired so the listener can dismiss this dialog.
        confirmProfile.setOnClickListener(confirmProfileButtonListener(userName, birthDate, dialog, dateOfBirthText, confirmProfile));

        if (showSelect) {
            LinearLayout selectProfileLayout = (LinearLayout) insertProfileView.findViewById(R.id.select_profile_layout);
            LinearLayout selectProfile = (LinearLayout) insertProfileView.findViewById(R.id.select_profile);
            LinearLayout addProfile = (LinearLayout) insertProfileView.findViewById(R.id.add_profile_layout);
            RecyclerView selectProfileRecyclerView = (RecyclerView) insertProfileView.findViewById(R.id.recycler_view_select_profile);

            selectProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping select hides the add section and shows the list; the list is rebuilt
                    // on every tap from the current profileList.
                    addProfile.setVisibility(View.GONE);
                    selectProfileLayout.setVisibility(View.VISIBLE);
                    selectProfileRecyclerView.setHasFixedSize(true);
                    // The local list shadows the field, so HomeFragment.this.profileList is needed
                    // to reach the field; the filtered list is sorted by the stored sort
                    // preference before the adapter gets it.
                    ArrayList profileList = helper.filterActive(HomeFragment.this.profileList);
                    helper.sortProfiles(Prefs.getSortProfiles(getContext()), profileList);

                    // Local adapter over the filtered list; each row shows the profile's display
                    // name, formatted date and solrotec using the profile_item_select_profile
                    // layout.
                    class ProfileAdapter extends RecyclerView.Adapter {
                        private ArrayList profiles;

                        public ProfileAdapter(ArrayList list) {
                            profiles = list;
                        }

                        @Override
                        public ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                            View itemView = LayoutInflater.from(parent.getContext())
                                    .inflate(R.layout.profile_item_select_profile, parent, false);
                            return new ProfileViewHolder(itemView);
                        }

                        @Override
                        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                            bindProfile((ProfileViewHolder) holder, position);
                        }

                        private void bindProfile(final ProfileViewHolder holder, int position) {
                            holder.nameText.setText(((Profile) profiles.get(position)).getDisplayName());
                            holder.dateText.setText(((Profile) profiles.get(position)).getFormattedDate());
                            holder.solrotecText.setText(String.valueOf(((Profile) profiles.get(position)).getSolrotec()));
                            // The row's position is read with getAdapterPosition when tapped, not
                            // the position it was bound at. The profile is kept in
                            // selectedProfile, its guid written into the active profile as the
                            // related id and stored, then the analysis opens before the dialog
                            // closes.
                            holder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View newView) {
                                    new NumerologyHelper(getActivity());
                                    selectedProfile = ProfileManager.getInstance(getContext()).getProfileById(((Profile) profiles.get(holder.getAdapterPosition())).getGuid());
                                    profileManager.getActiveProfile().setRelatedProfileId(((Profile) profiles.get(holder.getAdapterPosition())).getGuid());
                                    ProfileStore.getInstance(getContext()).updateRecord(profileManager.getActiveProfile());
                                    openRelationshipAnalysis();
                                    dialog.dismiss();
                                }
                            });
                        }

                        @Override
                        public int getItemCount() {
                            return profiles.size();
                        }

                        class ProfileViewHolder extends RecyclerView.ViewHolder {
                            public TextView nameText;
                            public TextView dateText;
                            public TextView solrotecText;

                            public ProfileViewHolder(View itemView) {
                                super(itemView);
                                solrotecText = (TextView) itemView.findViewById(R.id.profile_solrotec_number);
                                nameText = (TextView) itemView.findViewById(R.id.profile_name);
                                dateText = (TextView) itemView.findViewById(R.id.profile_date);
                            }
                        }
                    }
                    final ProfileAdapter profileAdapter = new ProfileAdapter(profileList);
                    selectProfileRecyclerView.setAdapter(profileAdapter);
                    return;
                }
            });
        }
    }

    /**
     * Extended-language counterpart of showInsertProfileDialog. Instead of an inline form, add
     * opens DOBNameActivity flagged for comparative analysis and closes this dialog; the result
     * comes back through onActivityResult under requestAddProfile. The select branch builds the
     * same list and row actions as in showInsertProfileDialog.
     */
    private void showAddOrSelectProfileDialog(View insertProfileView, boolean showSelect) {
        View addProfile = insertProfileView.findViewById(R.id.add_profile);
        AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle)
                .setView(insertProfileView).show();

        // Making the background transparent and grey
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setDimAmount(0.95f);
        dialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);

        addProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), DOBNameActivity.class);
                intent.putExtra("intent_extra_add_for_comparative_analysis", true);
                startActivityForResult(intent, requestAddProfile);
                dialog.dismiss();
            }
        });

        if (showSelect) {
            LinearLayout selectProfileLayout = (LinearLayout) insertProfileView.findViewById(R.id.select_profile_layout);
            LinearLayout selectProfile = (LinearLayout) insertProfileView.findViewById(R.id.select_profile);
            LinearLayout addProfileLayout = (LinearLayout) insertProfileView.findViewById(R.id.add_profile_layout);
            RecyclerView selectProfileRecyclerView = (RecyclerView) insertProfileView.findViewById(R.id.recycler_view_select_profile);

            selectProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addProfileLayout.setVisibility(View.GONE);
                    selectProfileLayout.setVisibility(View.VISIBLE);
                    selectProfileRecyclerView.setHasFixedSize(true);
                    // As in the inline dialog, only active profiles are listed, in the order of
                    // the stored sort preference.
                    ArrayList profileList = helper.filterActive(HomeFragment.this.profileList);
                    helper.sortProfiles(Prefs.getSortProfiles(getContext()), profileList);

                    class ProfileAdapter extends RecyclerView.Adapter {
                        private ArrayList profiles;

                        public ProfileAdapter(ArrayList list) {
                            profiles = list;
                        }

                        @Override
                        public ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                            View itemView = LayoutInflater.from(parent.getContext())
                                    .inflate(R.layout.profile_item_select_profile, parent, false);
                            return new ProfileViewHolder(itemView);
                        }

                        @Override
                        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                            bindProfile((ProfileViewHolder) holder, position);
                        }

                        private void bindProfile(final ProfileViewHolder holder, int position) {
                            holder.nameText.setText(((Profile) profiles.get(position)).getDisplayName());
                            holder.dateText.setText(((Profile) profiles.get(position)).getFormattedDate());
                            holder.solrotecText.setText(String.valueOf(((Profile) profiles.get(position)).getSolrotec()));
                            // A chosen row is linked and stored exactly as in the inline dialog,
                            // then the analysis opens and this dialog closes.
                            holder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View newView) {
                                    new NumerologyHelper(getActivity());
                                    selectedProfile = ProfileManager.getInstance(getContext()).getProfileById(((Profile) profiles.get(holder.getAdapterPosition())).getGuid());
                                    profileManager.getActiveProfile().setRelatedProfileId(((Profile) profiles.get(holder.getAdapterPosition())).getGuid());
                                    ProfileStore.getInstance(getContext()).updateRecord(profileManager.getActiveProfile());
                                    openRelationshipAnalysis();
                                    dialog.dismiss();
                                }
                            });
                        }

                        @Override
                        public int getItemCount() {
                            return profiles.size();
                        }

                        class ProfileViewHolder extends RecyclerView.ViewHolder {
                            public TextView nameText;
                            public TextView dateText;
                            public TextView solrotecText;

                            public ProfileViewHolder(View itemView) {
                                super(itemView);
                                solrotecText = (TextView) itemView.findViewById(R.id.profile_solrotec_number);
                                nameText = (TextView) itemView.findViewById(R.id.profile_name);
                                dateText = (TextView) itemView.findViewById(R.id.profile_date);
                            }
                        }
                    }
                    final ProfileAdapter profileAdapter = new ProfileAdapter(profileList);
                    selectProfileRecyclerView.setAdapter(profileAdapter);
                    return;
                }
            });
        }
    }

    /**
     * Fills the birth-name grid. For soul and personality, the "0" check runs on the plain number
     * even when the karmic debt label would be shown. Maturity is always the plain number.
     */
    private void bindNameNumbers() {
        // The same three-part condition that refreshHomepage uses picks a debt label; destiny has
        // no "0" check, so it is always set from the label or the plain number.
        if (AppUtils.isPromoLanguage(getContext()) && profileManager.getActiveProfile().hasKarmicDebt() && Prefs.isProSubscribed(getContext())) {
            if (profileManager.getActiveProfile().getDestinyDebtLabel() != null) {
                destinyNumber.setText(profileManager.getActiveProfile().getDestinyDebtLabel());
            } else {
                destinyNumber.setText(profileManager.getActiveProfile().getDestiny());
            }
        } else {
            destinyNumber.setText(profileManager.getActiveProfile().getDestiny());
        }

        if (profileManager.getActiveProfile().getSoul().equals("0")) {
            soulNumber.setText("-");
        } else {
            if (AppUtils.isPromoLanguage(getContext()) && profileManager.getActiveProfile().hasKarmicDebt() && Prefs.isProSubscribed(getContext())) {
                if (profileManager.getActiveProfile().getSoulDebtLabel() != null) {
                    soulNumber.setText(profileManager.getActiveProfile().getSoulDebtLabel());
                } else {
                    soulNumber.setText(profileManager.getActiveProfile().getSoul());
                }
            } else {
                soulNumber.setText(profileManager.getActiveProfile().getSoul());
            }
        }

        if (profileManager.getActiveProfile().getPersonality().equals("0")) {
            personalityNumber.setText("-");
        } else {
            if (AppUtils.isPromoLanguage(getContext()) && profileManager.getActiveProfile().hasKarmicDebt() && Prefs.isProSubscribed(getContext())) {
                if (profileManager.getActiveProfile().getPersonalityDebtLabel() != null) {
                    personalityNumber.setText(profileManager.getActiveProfile().getPersonalityDebtLabel());
                } else {
                    personalityNumber.setText(profileManager.getActiveProfile().getPersonality());
                }
            } else {
                personalityNumber.setText(profileManager.getActiveProfile().getPersonality());
            }
        }

        maturityNumber.setText(profileManager.getActiveProfile().getMaturity());
    }

    /**
     * Fills the current-name layout. The birth-name column follows the same debt-label and "0"
     * rules as bindNameNumbers. The current-name column never uses debt labels.
     */
    private void bindCurrentNameNumbers() {
        if (AppUtils.isPromoLanguage(getContext()) && profileManager.getActiveProfile().hasKarmicDebt() && Prefs.isProSubscribed(getContext())) {
            if (profileManager.getActiveProfile().getDestinyDebtLabel() != null) {
                destinyNumberC.setText(profileManager.getActiveProfile().getDestinyDebtLabel());
            } else {
                destinyNumberC.setText(profileManager.getActiveProfile().getDestiny());
            }
        } else {
            destinyNumberC.setText(profileManager.getActiveProfile().getDestiny());
        }

        if (profileManager.getActiveProfile().getSoul().equals("0")) {
            soulNumberC.setText("-");
        } else {
            if (AppUtils.isPromoLanguage(getContext()) && profileManager.getActiveProfile().hasKarmicDebt() && Prefs.isProSubscribed(getContext())) {
                if (profileManager.getActiveProfile().getSoulDebtLabel() != null) {
                    soulNumberC.setText(profileManager.getActiveProfile().getSoulDebtLabel());
                } else {
                    soulNumberC.setText(profileManager.getActiveProfile().getSoul());
                }
            } else {
                soulNumberC.setText(profileManager.getActiveProfile().getSoul());
            }
        }

        if (profileManager.getActiveProfile().getPersonality().equals("0")) {
            personalityNumberC.setText("-");
        } else {
            if (AppUtils.isPromoLanguage(getContext()) && profileManager.getActiveProfile().hasKarmicDebt() && Prefs.isProSubscribed(getContext())) {
                if (profileManager.getActiveProfile().getPersonalityDebtLabel() != null) {
                    personalityNumberC.setText(profileManager.getActiveProfile().getPersonalityDebtLabel());
                } else {
                    personalityNumberC.setText(profileManager.getActiveProfile().getPersonality());
                }
            } else {
                personalityNumberC.setText(profileManager.getActiveProfile().getPersonality());
            }
        }

        // The current-name destiny has no "0" check; current soul and personality show "-" when
        // their value is "0".
        destinyCurrentNameNumber.setText(profileManager.getActiveProfile().getCurrentDestiny());

        if (profileManager.getActiveProfile().getCurrentSoul().equals("0")) {
            soulCurrentNameNumber.setText("-");
        } else {
            soulCurrentNameNumber.setText(profileManager.getActiveProfile().getCurrentSoul());
        }

        if (profileManager.getActiveProfile().getCurrentPersonality().equals("0")) {
            personalityCurrentNameNumber.setText("-");
        } else {
            personalityCurrentNameNumber.setText(profileManager.getActiveProfile().getCurrentPersonality());
        }

        // maturityNumber is one view used by both the birth-only and current-name grids, so both
        // bind methods set it.
        maturityNumber.setText(profileManager.getActiveProfile().getMaturity());
    }

    /**
     * Each call refetches the manager and sends all four of the active profile's values; tabIndex
     * only picks the name put under solrotec_activity_intent.
     */
    private void openSolrotec(int tabIndex) {
        profileManager = ProfileManager.getInstance(getContext());
        Intent intent = new Intent(getContext(), SolrotecActivity.class);
        intent.putExtra("intent_extra_solrotec", profileManager.getActiveProfile().getSolrotec());
        intent.putExtra("intent_extra_bio", profileManager.getActiveProfile().getBiorhythm());
        intent.putExtra("intent_extra_gen", profileManager.getActiveProfile().getGeneration());
        intent.putExtra("intent_extra_day", profileManager.getActiveProfile().getBirthdayNumber());
        // Any index outside 0..3 falls back to the solrotec tab.
        switch (tabIndex) {
            case 0:
                intent.putExtra("solrotec_activity_intent", "solrotec");
                break;
            case 1:
                intent.putExtra("solrotec_activity_intent", "biorhythm");
                break;
            case 2:
                intent.putExtra("solrotec_activity_intent", "generation");
                break;
            case 3:
                intent.putExtra("solrotec_activity_intent", "birthday");
                break;
            default:
                intent.putExtra("solrotec_activity_intent", "solrotec");
                break;
        }
        startActivity(intent);
    }

    /**
     * tab is destiny, soul or personality. Plain numbers are sent even when the home grid shows
     * karmic debt labels.
     */
    private void openBirthNameNumbers(String tab) {
        profileManager = ProfileManager.getInstance(getContext());
        Intent intent = new Intent(getContext(), BirthNameNumbersActivity.class);
        intent.putExtra("intent_extra_destiny", profileManager.getActiveProfile().getDestiny());
        intent.putExtra("intent_extra_soul", profileManager.getActiveProfile().getSoul());
        intent.putExtra("intent_extra_personality", profileManager.getActiveProfile().getPersonality());
        intent.putExtra("name_numbers_activity_intent", tab);
        startActivity(intent);
    }

    /**
     * Sends the plain birth-name and current-name numbers plus a tab name: destiny, soul,
     * personality, or their _c forms from the current-name taps.
     */
    private void openCurrentNameNumbers(String tab) {
        profileManager = ProfileManager.getInstance(getContext());
        Intent intent = new Intent(getContext(), CurrentNameNumbersActivity.class);
        intent.putExtra("intent_extra_destiny", profileManager.getActiveProfile().getDestiny());
        intent.putExtra("intent_extra_soul", profileManager.getActiveProfile().getSoul());
        intent.putExtra("intent_extra_personality", profileManager.getActiveProfile().getPersonality());
        intent.putExtra("intent_extra_destiny_c", profileManager.getActiveProfile().getCurrentDestiny());
        intent.putExtra("intent_extra_soul_c", profileManager.getActiveProfile().getCurrentSoul());
        intent.putExtra("intent_extra_personality_c", profileManager.getActiveProfile().getCurrentPersonality());
        intent.putExtra("name_numbers_activity_intent", tab);
        startActivity(intent);
    }

    /**
     * Only the active profile's solrotec is sent; no related profile is needed.
     */
    private void openRelationshipNumbers() {
        profileManager = ProfileManager.getInstance(getContext());
        Intent intent = new Intent(getContext(), NumbersRelationshipActivity.class);
        intent.putExtra("intent_extra_solrotec", profileManager.getActiveProfile().getSolrotec());
        startActivity(intent);
    }

    /**
     * Sends both profiles' solrotec, bio, gen and display name. Any exception, including one from
     * a null related profile, is printed and nothing opens. The profileManager field is used as it
     * is and is not fetched again here.
     */
    private void openRelationshipAnalysis() {
        try {
            Intent intent = new Intent(getContext(), RelationshipAnalysisActivity.class);

            intent.putExtra("intent_extra_solrotec_main_profile", profileManager.getActiveProfile().getSolrotec());
            intent.putExtra("intent_extra_bio_main_profile", profileManager.getActiveProfile().getBiorhythm());
            intent.putExtra("intent_extra_gen_main_profile", profileManager.getActiveProfile().getGeneration());
            intent.putExtra("intent_extra_profile_name_main_profile", profileManager.getActiveProfile().getDisplayName());

            intent.putExtra("intent_extra_solrotec_second_profile", profileManager.getRelatedProfile().getSolrotec());
            intent.putExtra("intent_extra_bio_second_profile", profileManager.getRelatedProfile().getBiorhythm());
            intent.putExtra("intent_extra_gen_second_profile", profileManager.getRelatedProfile().getGeneration());
            intent.putExtra("intent_extra_profile_name_second_profile", profileManager.getRelatedProfile().getDisplayName());

            // The related profile goes to helper.storeProfileChange after the extras are filled
            // and before the activity starts; an exception there also stops the start.
            helper.storeProfileChange(profileManager.getRelatedProfile());

            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does not replace the active profile: it writes the given profile's guid into the active
     * profile as its related profile and persists the active profile.
     */
    private void saveAsRelatedProfile(Profile profile) {
        profileManager = ProfileManager.getInstance(getContext());
        profileManager.getActiveProfile().setRelatedProfileId(profile.getGuid());
        ProfileStore.getInstance(getContext()).updateRecord(profileManager.getActiveProfile());
    }

    /**
     * Locks only when the user is neither ad-free nor pro and the ads status is not 1; for example
     * a non-pro user with ads status 0 gets setComparativeMode(true). Both other branches unlock.
     */
    public void refreshLocks() {
        if (Prefs.isAdFreeOrPro(getContext())) {
            setComparativeMode(false);
        } else if (Prefs.getAdsStatus(getContext()) == 1) {
            setComparativeMode(false);
        } else {
            setComparativeMode(true);
        }
    }

    /**
     * The else belongs to the inner if, so nothing changes while proLayout is hidden. With it
     * visible, an empty line hides the text and any other line is filled into the yearly_save_line
     * string as its argument.
     */
    public void showYearlySaveLine(String line) {
        if (proLayout.getVisibility() == View.VISIBLE)
            if (!line.equals("")) {
                yearlySaveLine.setVisibility(View.VISIBLE);
                yearlySaveLine.setText(getResources().getString(R.string.yearly_save_line, line));
            } else
                yearlySaveLine.setVisibility(View.GONE);
    }

    /**
     * Implemented by the host activity, which onAttach requires; the fragment calls it for the
     * three prediction tiles, the affirmation card and the enable-ads option.
     */
    public interface HomeListener {
        void openYearPrediction();
        void openMonthPrediction();
        void openDayPrediction();
        void openAffirmation();
        void unlockAds();
    }

    /**
     * Initialises Firebase with this fragment's context, takes the Remote Config singleton and
     * applies settings from an empty builder; no fetch or activation happens here.
     */
    public void initRemoteConfig() {
        FirebaseApp.initializeApp(getContext());
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);
    }

    /**
     * With locked true, shows the lock icons and hides the numbers of whichever name grid
     * refreshHomepage shows in extended languages; false reverses it. Outside extended languages,
     * or with no birth-name destiny, only the comparative end layouts change. Which end layout is
     * touched depends on whether a related profile exists at the time of the call. comparativeMode
     * is stored at the end whichever branch ran.
     */
    public void setComparativeMode(boolean locked) {

        if (locked) {
            if (AppUtils.isExtendedLanguage(getContext())) {
                // These conditions match the ones refreshHomepage uses to choose the current-name
                // grid or the birth-name grid, so the locks fall on the grid that is showing.
                if (profileManager.getActiveProfile().getDestiny() != null && profileManager.getActiveProfile().getCurrentDestiny() != null) {

                    destinyCLockIcon.setVisibility(View.VISIBLE);
                    destinyCAdsLockIcon.setVisibility(View.VISIBLE);
                    soulCLockIcon.setVisibility(View.VISIBLE);
                    soulCAdsLockIcon.setVisibility(View.VISIBLE);
                    personalityCLockIcon.setVisibility(View.VISIBLE);
                    personalityCAdsLockIcon.setVisibility(View.VISIBLE);
                    maturityLockIcon.setVisibility(View.VISIBLE);
                    maturityAdsLockIcon.setVisibility(View.VISIBLE);

                    // maturityNumber is hidden in both grid branches because the maturity layout
                    // is visible with either grid.
                    destinyNumberC.setVisibility(View.GONE);
                    destinyCurrentNameNumber.setVisibility(View.GONE);
                    soulCurrentNameNumber.setVisibility(View.GONE);
                    soulNumberC.setVisibility(View.GONE);
                    personalityNumberC.setVisibility(View.GONE);
                    personalityCurrentNameNumber.setVisibility(View.GONE);
                    maturityNumber.setVisibility(View.GONE);
                } else if (profileManager.getActiveProfile().getDestiny() != null) {
                    destinyLockIcon.setVisibility(View.VISIBLE);
                    destinyAdsLockIcon.setVisibility(View.VISIBLE);
                    soulLockIcon.setVisibility(View.VISIBLE);
                    soulAdsLockIcon.setVisibility(View.VISIBLE);
                    personalityLockIcon.setVisibility(View.VISIBLE);
                    personalityAdsLockIcon.setVisibility(View.VISIBLE);
                    maturityLockIcon.setVisibility(View.VISIBLE);
                    maturityAdsLockIcon.setVisibility(View.VISIBLE);
                    destinyNumber.setVisibility(View.GONE);
                    soulNumber.setVisibility(View.GONE);
                    personalityNumber.setVisibility(View.GONE);
                    maturityNumber.setVisibility(View.GONE);
                }
            }

            // A missing related profile uncovers the empty end layout, an existing one the filled
            // end layout.
            if (profileManager.getRelatedProfile() == null) {
                comparativeEmptyEndLayout.setVisibility(View.VISIBLE);
            } else {
                comparativeEndLayout.setVisibility(View.VISIBLE);
            }

        } else {
            if (AppUtils.isExtendedLanguage(getContext())) {
                if (profileManager.getActiveProfile().getDestiny() != null && profileManager.getActiveProfile().getCurrentDestiny() != null) {

                    destinyCLockIcon.setVisibility(View.GONE);
                    destinyCAdsLockIcon.setVisibility(View.GONE);
                    soulCLockIcon.setVisibility(View.GONE);
                    soulCAdsLockIcon.setVisibility(View.GONE);
                    personalityCLockIcon.setVisibility(View.GONE);
                    personalityCAdsLockIcon.setVisibility(View.GONE);
                    maturityLockIcon.setVisibility(View.GONE);
                    maturityAdsLockIcon.setVisibility(View.GONE);

                    destinyNumberC.setVisibility(View.VISIBLE);
                    destinyCurrentNameNumber.setVisibility(View.VISIBLE);
                    soulCurrentNameNumber.setVisibility(View.VISIBLE);
                    soulNumberC.setVisibility(View.VISIBLE);
                    personalityNumberC.setVisibility(View.VISIBLE);
                    personalityCurrentNameNumber.setVisibility(View.VISIBLE);
                    maturityNumber.setVisibility(View.VISIBLE);
                } else if (profileManager.getActiveProfile().getDestiny() != null) {
                    destinyLockIcon.setVisibility(View.GONE);
                    destinyAdsLockIcon.setVisibility(View.GONE);
                    soulLockIcon.setVisibility(View.GONE);
                    soulAdsLockIcon.setVisibility(View.GONE);
                    personalityLockIcon.setVisibility(View.GONE);
                    personalityAdsLockIcon.setVisibility(View.GONE);
                    maturityLockIcon.setVisibility(View.GONE);
                    maturityAdsLockIcon.setVisibility(View.GONE);
                    destinyNumber.setVisibility(View.VISIBLE);
                    soulNumber.setVisibility(View.VISIBLE);
                    personalityNumber.setVisibility(View.VISIBLE);
                    maturityNumber.setVisibility(View.VISIBLE);
                }
            }

            if (profileManager.getRelatedProfile() == null) {
                comparativeEmptyEndLayout.setVisibility(View.GONE);
            } else {
                comparativeEndLayout.setVisibility(View.GONE);
            }
        }
        comparativeMode = locked;
    }

    /**
     * Links the profile last chosen in a select list: writes its guid into the active profile as
     * the related id, stores the active profile and opens the analysis.
     */
    public void applySelectedProfile() {
        profileManager = ProfileManager.getInstance(getContext());
        profileManager.getActiveProfile().setRelatedProfileId(selectedProfile.getGuid());
        ProfileStore.getInstance(getContext()).updateRecord(profileManager.getActiveProfile());
        openRelationshipAnalysis();
    }

    /**
     * Redraws the whole page from the active profile and current preferences. Called at the end of
     * onCreateView, in onStart and after an edited profile returns; every run sets its click
     * listeners again, replacing the earlier ones. Locks and karmic numbers are applied last so
     * they override visibility set above.
     */
    public void refreshHomepage() {
        // Refetched first so every bind below reads the same manager; setComparativeMode and
        // karmicNumbersCheck, called at the end, use this assignment.
        profileManager = ProfileManager.getInstance(getContext());

        // Biorhythm and generation are ints, so String.valueOf turns them into text.
        bioNumber.setText(String.valueOf(profileManager.getActiveProfile().getBiorhythm()));
        genNumber.setText(String.valueOf(profileManager.getActiveProfile().getGeneration()));

        // Karmic debt labels replace the plain numbers only when all three hold: promo language, a
        // profile with a karmic debt, and a pro subscription. Each label falls back to the plain
        // number when it is null.
        if (AppUtils.isPromoLanguage(getContext()) && profileManager.getActiveProfile().hasKarmicDebt() && Prefs.isProSubscribed(getContext())) {
            if (profileManager.getActiveProfile().getSolrotecDebtLabel() != null) {
                solrotecNumber.setText(profileManager.getActiveProfile().getSolrotecDebtLabel());
            } else {
                solrotecNumber.setText(profileManager.getActiveProfile().getSolrotecText());
            }

            if (profileManager.getActiveProfile().getBirthdayDebtLabel() != null) {
                birthdayNumber.setText(profileManager.getActiveProfile().getBirthdayDebtLabel());
            } else {
                birthdayNumber.setText(String.valueOf(profileManager.getActiveProfile().getBirthdayNumber()));
            }
        } else {
            solrotecNumber.setText(profileManager.getActiveProfile().getSolrotecText());
            birthdayNumber.setText(String.valueOf(profileManager.getActiveProfile().getBirthdayNumber()));
        }

        // The two cards and the top name bar each read their own stored flags and profile fields.
        updateNewToNumCard();

        updateExpectedMasterCard();

        updateTopName();

        // Personal day, month and year numbers come from the active profile's personal cycles.
        predictionDayNumber.setText(String.valueOf(profileManager.getActiveProfile().getPersonalCycles().getTodayPersonal()));
        predictionMonthNumber.setText(String.valueOf(profileManager.getActiveProfile().getPersonalCycles().getMonthPersonal()));
        predictionYearNumber.setText(String.valueOf(profileManager.getActiveProfile().getPersonalCycles().getYearPersonal()));

        // A profile whose card is not revealed gets the scratch prompt; a revealed one gets the
        // view prompt.
        // On a new day the card is covered again first, as the affirmation page does.
        helper.refreshDailyState();
        if (!profileManager.getActiveProfile().isAffirmationCardRevealed()) {
            affirmationText.setText(R.string.scratch_affirmation_card);
        } else {
            affirmationText.setText(R.string.view_affirmation_card);
        }

        // All nine harmony cells are coloured from the solrotec value alone.
        helper.colorGridCells(profileManager.getActiveProfile().getSolrotec(), harmonyBottomNum1, harmonyBottomNum2, harmonyBottomNum3, harmonyBottomNum4, harmonyBottomNum5, harmonyBottomNum6, harmonyBottomNum7, harmonyBottomNum8, harmonyBottomNum9);

        // Without a related profile the empty card is shown; tapping it while locked offers ads or
        // pro, otherwise it starts the add or select flow through showProfileOptions.
        if (profileManager.getRelatedProfile() == null) {
            relationshipAnalysis.setVisibility(View.GONE);
            relationshipAnalysisEmpty.setVisibility(View.VISIBLE);
            relationshipAnalysisEmpty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (comparativeMode) {
                        showAdsOrProDialog();
                    } else {
                        showProfileOptions();
                    }
                }
            });
        } else {
            relationshipAnalysis.setVisibility(View.VISIBLE);
            relationshipAnalysisEmpty.setVisibility(View.GONE);
            // Only the first word of each name is shown: "Ana Maria" becomes "Ana", as substring
            // stops at the first space; a name without a space is shown whole.
            if (profileManager.getActiveProfile().getDisplayName().contains(" ")) {
                relationshipMainName.setText(profileManager.getActiveProfile().getDisplayName().substring(0, profileManager.getActiveProfile().getDisplayName().indexOf(" ")));
            } else {
                relationshipMainName.setText(profileManager.getActiveProfile().getDisplayName());
            }
            relationshipMainSolrotec.setText(profileManager.getActiveProfile().getReducedSolrotecText());
            if (profileManager.getRelatedProfile().getDisplayName().contains(" ")) {
                relationshipSecondName.setText(profileManager.getRelatedProfile().getDisplayName().substring(0, profileManager.getRelatedProfile().getDisplayName().indexOf(" ")));
            } else {
                relationshipSecondName.setText(profileManager.getRelatedProfile().getDisplayName());
            }
            relationshipSecondSolrotec.setText(profileManager.getRelatedProfile().getReducedSolrotecText());
            // While locked, tapping the filled card offers ads or pro; otherwise it opens the
            // analysis for the linked pair.
            relationshipAnalysis.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (comparativeMode) {
                        showAdsOrProDialog();
                    } else {
                        openRelationshipAnalysis();
                    }
                }
            });
        }

        // Name sections in extended languages: both birth and current names show the current-name
        // grid; a birth name alone shows the birth grid; a birth name with birth alphabet -1 hides
        // everything; any other case shows the update prompt.
        if (AppUtils.isExtendedLanguage(getContext())) {
            if (profileManager.getActiveProfile().getDestiny() != null && profileManager.getActiveProfile().getCurrentDestiny() != null) {
                nameAnalysis.setVisibility(View.GONE);
                nameAnalysisCurrentName.setVisibility(View.VISIBLE);
                maturityLayout.setVisibility(View.VISIBLE);
                bindCurrentNameNumbers();
                updateNameNumbers.setVisibility(View.GONE);

                // Every label and number in the current-name grid sets a header image and opens
                // CurrentNameNumbersActivity; birth-name views pass destiny, soul or personality
                // and current-name views the _c forms. Each checks comparativeMode when tapped.
                nameNumbersLabelC.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (comparativeMode)
                            showAdsOrProDialog();
                        else {
                            nameNumbersImageCurrentName.setImageResource(R.drawable.header_destiny);
                            openCurrentNameNumbers("destiny");
                        }
                    }
                });

                nameNumbersLabelBirth.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (comparativeMode)
                            showAdsOrProDialog();
                        else {
                            nameNumbersImageCurrentName.setImageResource(R.drawable.header_destiny);
                            openCurrentNameNumbers("destiny");
                        }

                    }
                });

                nameNumbersLabelCurrent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (comparativeMode)
                            showAdsOrProDialog();
                        else {
                            nameNumbersImageCurrentName.setImageResource(R.drawable.header_destiny);
                            openCurrentNameNumbers("destiny_c");
                        }
                    }
                });

                nameNumbersDestinyC.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (comparativeMode)
                            showAdsOrProDialog();
                        else {
                            nameNumbersImageCurrentName.setImageResource(R.drawable.header_destiny);
                            openCurrentNameNumbers("destiny");
                        }
                    }
                });

                nameNumbersSoulC.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (comparativeMode)
                            showAdsOrProDialog();
                        else {
                            nameNumbersImageCurrentName.setImageResource(R.drawable.header_soul);
                            openCurrentNameNumbers("soul");
                        }
                    }
                });

                nameNumbersPersonalityC.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (comparativeMode)
                            showAdsOrProDialog();
                        else {
                            nameNumbersImageCurrentName.setImageResource(R.drawable.header_personality);
                            openCurrentNameNumbers("personality");
                        }
                    }
                });

                destinyNumberC.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (comparativeMode)
                            showAdsOrProDialog();
                        else {
                            nameNumbersImageCurrentName.setImageResource(R.drawable.header_destiny);
                            openCurrentNameNumbers("destiny");
                        }
                    }
                });

                destinyCurrentNameNumber.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (comparativeMode)
                            showAdsOrProDialog();
                        else {
                            nameNumbersImageCurrentName.setImageResource(R.drawable.header_destiny);
                            openCurrentNameNumbers("destiny_c");
                        }
                    }
                });

                soulNumberC.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (comparativeMode)
                            showAdsOrProDialog();
                        else {
                            nameNumbersImageCurrentName.setImageResource(R.drawable.header_soul);
                            openCurrentNameNumbers("soul");
                        }
                    }
                });

                soulCurrentNameNumber.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (comparativeMode)
                            showAdsOrProDialog();
                        else {
                            nameNumbersImageCurrentName.setImageResource(R.drawable.header_soul);
                            openCurrentNameNumbers("soul_c");
                        }
                    }
                });

                personalityNumberC.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (comparativeMode)
                            showAdsOrProDialog();
                        else {
                            nameNumbersImageCurrentName.setImageResource(R.drawable.header_personality);
                            openCurrentNameNumbers("personality");
                        }
                    }
                });

                personalityCurrentNameNumber.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (comparativeMode)
                            showAdsOrProDialog();
                        else {
                            nameNumbersImageCurrentName.setImageResource(R.drawable.header_personality);
                            openCurrentNameNumbers("personality_c");
                        }
                    }
                });

                // The maturity tap reads profileManager when tapped, so it sends the maturity of
                // whichever profile is active then.
                maturityLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (comparativeMode)
                            showAdsOrProDialog();
                        else {
                            Intent intent = new Intent(getContext(), MaturityActivity.class);
                            intent.putExtra("maturity_number", profileManager.getActiveProfile().getMaturity());
                            startActivity(intent);
                        }
                    }
                });

            } else {
                // A birth name without a current name shows the birth grid; its taps open
                // BirthNameNumbersActivity with the matching tab, gated by comparativeMode.
                if (profileManager.getActiveProfile().getDestiny() != null) {
                    nameAnalysis.setVisibility(View.VISIBLE);
                    maturityLayout.setVisibility(View.VISIBLE);
                    nameAnalysisCurrentName.setVisibility(View.GONE);
                    bindNameNumbers();
                    updateNameNumbers.setVisibility(View.GONE);
                    nameNumbersLabel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (comparativeMode)
                                showAdsOrProDialog();
                            else {
                                nameNumbersImage.setImageResource(R.drawable.header_destiny);
                                openBirthNameNumbers("destiny");
                            }
                        }
                    });

                    nameNumbersDestiny.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (comparativeMode)
                                showAdsOrProDialog();
                            else {
                                nameNumbersImage.setImageResource(R.drawable.header_destiny);
                                openBirthNameNumbers("destiny");
                            }
                        }
                    });

                    nameNumbersSoul.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (comparativeMode)
                                showAdsOrProDialog();
                            else {
                                nameNumbersImage.setImageResource(R.drawable.header_soul);
                                openBirthNameNumbers("soul");
                            }
                        }
                    });

                    nameNumbersPersonality.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (comparativeMode)
                                showAdsOrProDialog();
                            else {
                                nameNumbersImage.setImageResource(R.drawable.header_personality);
                                openBirthNameNumbers("personality");
                            }
                        }
                    });

                    maturityLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (comparativeMode)
                                showAdsOrProDialog();
                            else {

                                Intent intent = new Intent(getContext(), MaturityActivity.class);
                                intent.putExtra("maturity_number", profileManager.getActiveProfile().getMaturity());
                                startActivity(intent);
                            }

                        }
                    });
                } else if (profileManager.getActiveProfile().getBirthNameDisplay() != null && profileManager.getActiveProfile().getBirthAlphabet() == -1) {
                    nameAnalysis.setVisibility(View.GONE);
                    nameAnalysisCurrentName.setVisibility(View.GONE);
                    maturityLayout.setVisibility(View.GONE);
                    updateNameNumbers.setVisibility(View.GONE);
                } else {
                    nameAnalysis.setVisibility(View.GONE);
                    nameAnalysisCurrentName.setVisibility(View.GONE);
                    maturityLayout.setVisibility(View.GONE);
                    updateNameNumbers.setVisibility(View.VISIBLE);
                    // One listener is shared by the prompt's label, icon and text; it opens
                    // DOBNameActivity for the active profile's guid under requestEditProfile, and
                    // an OK result redraws the page in onActivityResult.
                    View.OnClickListener updateNameNumbersListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getContext(), DOBNameActivity.class);
                            intent.putExtra("intent_extra_profile_id", ProfileManager.getInstance(getContext()).getActiveProfile().getGuid());
                            startActivityForResult(intent, requestEditProfile);
                        }
                    };

                    updateNameNumbersLabel.setOnClickListener(updateNameNumbersListener);
                    updateNameNumbersIcon.setOnClickListener(updateNameNumbersListener);
                    updateNameNumbersText.setOnClickListener(updateNameNumbersListener);
                }
            }
        } else {
            // Outside extended languages no name section is shown.
            nameAnalysis.setVisibility(View.GONE);
            nameAnalysisCurrentName.setVisibility(View.GONE);
            maturityLayout.setVisibility(View.GONE);
            updateNameNumbers.setVisibility(View.GONE);
        }

        // Basic languages show the calendar and crystals tiles instead of the remove-ads card. Pro
        // users open them directly; others see lock icons and the pro card, and a tap shows a
        // popup whose OK result resultLauncher turns into the same screen.
        if (AppUtils.isBasicLanguage(getContext())) {
            calendarLayout.setVisibility(View.VISIBLE);
            crystalsLayout.setVisibility(View.VISIBLE);
            removeAdsLayout.setVisibility(View.GONE);
            if (Prefs.isProSubscribed(getContext())) {
                crystalsLockIcon.setVisibility(View.GONE);
                calendarLockIcon.setVisibility(View.GONE);
                proLayout.setVisibility(View.GONE);

                calendarLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opening a tile clears its red dot flag, so the dot stays hidden on later
                        // refreshes and view creations.
                        Prefs.setRedDotCalendarHomepageShown(getContext(), false);
                        redDotCalendar.setVisibility(View.GONE);
                        startActivity(new Intent(getContext(), CalendarActivity.class));
                    }
                });

                crystalsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Prefs.setRedDotCrystalsHomepageShown(getContext(), false);
                        redDotCrystals.setVisibility(View.GONE);
                        startActivity(new Intent(getContext(), CrystalsListActivity.class));
                    }
                });
            } else {
                calendarLockIcon.setVisibility(View.VISIBLE);
                crystalsLockIcon.setVisibility(View.VISIBLE);
                proLayout.setVisibility(View.VISIBLE);

                calendarLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Prefs.setRedDotCalendarHomepageShown(getContext(), false);
                        redDotCalendar.setVisibility(View.GONE);
                        // Popup type 101 is the calendar popup, and this string travels with it. On
                        // RESULT_OK, resultLauncher maps the string back to the calendar screen.
                        AppUtils.showPopup(getActivity(), 101, "calendar_homepage_request", resultLauncher);
                    }
                });

                crystalsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Prefs.setRedDotCrystalsHomepageShown(getContext(), false);
                        redDotCrystals.setVisibility(View.GONE);
                        // Popup type 102 is the crystals popup; resultLauncher maps this string
                        // back to the crystals list.
                        AppUtils.showPopup(getActivity(), 102, "crystals_homepage_request", resultLauncher);
                    }
                });

                // The pro card opens ProAcessActivity with plain startActivity, so its result
                // never reaches resultLauncher.
                proLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), ProAcessActivity.class);
                        intent.putExtra("show_offer_page_intent", 0);
                        startActivity(intent);
                    }
                });
            }
        } else {
            // Other languages hide the three tiles; the remove-ads card shows unless the stored
            // removed count is exactly 1.
            calendarLayout.setVisibility(View.GONE);
            crystalsLayout.setVisibility(View.GONE);
            proLayout.setVisibility(View.GONE);

            if (Prefs.getAdsRemovedCount(getContext()) != 1) {
                removeAdsLayout.setVisibility(View.VISIBLE);

                removeAdsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getContext(), PurchaseActivity.class));
                    }
                });
            } else {
                removeAdsLayout.setVisibility(View.GONE);
            }
        }
        // Runs last: refreshLocks depends on the name grid chosen above, and karmicNumbersCheck
        // sets its own section's visibility.
        refreshLocks();
        karmicNumbersCheck();
    }

    /**
     * The current name is preferred, then the birth name. When neither exists, the bar is hidden
     * and its click listener removed.
     */
    private void updateTopName() {
        // Both name branches put the formatted birth date after a padded bullet and make the bar
        // open ProfilesActivity; requestLayout asks for a new measure pass after the name text
        // changes.
        profileManager = ProfileManager.getInstance(getContext());

        if (profileManager.getActiveProfile().getCurrentNameDisplay() != null) {
            topNameLayout.setVisibility(View.VISIBLE);
            topProfileName.setText(profileManager.getActiveProfile().getCurrentNameDisplay());
            topProfileDate.setText("    •    "+ profileManager.getActiveProfile().getFormattedDate());
            setTopNameClick();
            topProfileName.requestLayout();
        } else if (profileManager.getActiveProfile().getBirthNameDisplay() != null) {
            topNameLayout.setVisibility(View.VISIBLE);
            topProfileName.setText(profileManager.getActiveProfile().getBirthNameDisplay());
            topProfileDate.setText("    •    "+ profileManager.getActiveProfile().getFormattedDate());
            setTopNameClick();
            topProfileName.requestLayout();
        } else {
            topNameLayout.setOnClickListener(null);
            topNameLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads profileList from the manager: with more than one profile the user may add or select,
     * with one or none only add. The field set here is the list the insert dialog appends to and
     * the select lists filter.
     */
    private void showProfileOptions() {
        profileList = profileManager.getProfiles();
        if (profileList.size() > 1) {
            showInsertOrSelectProfile();
        } else {
            showInsertProfile();
        }
    }

    private void setTopNameClick() {
        topNameLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(getContext(), ProfilesActivity.class));
            }
        });
    }

    /**
     * Shown until closed: the close tap hides the card and stores the flag, so later refreshes
     * keep it hidden; tapping the card opens FAQActivity.
     */
    private void updateNewToNumCard() {
        if (!Prefs.isNewToNumClosed(getContext())) {
            newToNumLayout.setVisibility(View.VISIBLE);

            newToNum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getContext(), FAQActivity.class));
                }
            });

            closeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    newToNumLayout.setVisibility(View.GONE);
                    Prefs.setNewToNumClosed(getContext(), true);
                }
            });

        } else {
            newToNumLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Hidden when the solrotec is already a master number, when no other life path method gives
     * one, or once the user has closed the card.
     */
    private void updateExpectedMasterCard() {
        // check if we have a master number
        if (AppUtils.isMasterNumber(ProfileManager.getInstance(getContext()).getActiveProfile().getSolrotec())) {
            expectedMasterLayout.setVisibility(View.GONE);
        } else {
            // With a non-master solrotec the card shows only if AppUtils reports an expected
            // master number and the user has not closed it; the methods link opens
            // SettingsActivity and close stores the flag.
            if (!AppUtils.hasExpectedMasterNumber(getContext()) || Prefs.isExpectedMasterNumberClosed(getContext())) {
                expectedMasterLayout.setVisibility(View.GONE);
            } else {
                expectedMasterLayout.setVisibility(View.VISIBLE);

                lpMethods.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getContext(), SettingsActivity.class));
                    }
                });

                closeIconLpMaster.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        expectedMasterLayout.setVisibility(View.GONE);
                        Prefs.setExpectedMasterNumberClosed(getContext(), true);
                    }
                });
            }
        }
    }

    /**
     * Reloads the manager's data and redraws, so changes made in other screens show each time the
     * fragment starts; the null check covers a start before any method has set the field.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (profileManager == null) {
            profileManager = ProfileManager.getInstance(getContext());
        }
        profileManager.refresh();
        refreshHomepage();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The host context must implement HomeListener; otherwise the cast throws ClassCastException
     * when the fragment attaches.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (HomeListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Handles this class's startActivityForResult calls; popups return through resultLauncher
     * instead. An OK under requestEditProfile redraws the page, an OK under requestAddProfile
     * opens the relationship analysis with the related profile the manager holds then. Other codes
     * and results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == requestEditProfile) {
            if (resultCode == Activity.RESULT_OK) {
                refreshHomepage();
            }
        }
        if (requestCode == requestAddProfile) {
            if (resultCode == Activity.RESULT_OK) {
                openRelationshipAnalysis();
            }
        }
    }

    /**
     * Non-extended languages get the inline insert dialog without the select option; extended
     * languages add through DOBNameActivity and come back under requestAddProfile.
     */
    private void showInsertProfile() {
        if (!AppUtils.isExtendedLanguage(getContext())) {
            View insertProfileView = LayoutInflater.from(getContext()).inflate(R.layout.insert_profie, null);
            showInsertProfileDialog(insertProfileView, false);
        } else {
            Intent intent = new Intent(getContext(), DOBNameActivity.class);
            intent.putExtra("intent_extra_add_for_comparative_analysis", true);
            startActivityForResult(intent, requestAddProfile);
        }
    }

    /**
     * Each branch inflates its own layout, which must carry the ids its dialog method looks up.
     */
    private void showInsertOrSelectProfile() {
        if (!AppUtils.isExtendedLanguage(getContext())) {
            View insertProfileView = LayoutInflater.from(getContext()).inflate(R.layout.insert_or_select_profie, null);
            showInsertProfileDialog(insertProfileView, true);
        } else {
            View insertProfileView = LayoutInflater.from(getContext()).inflate(R.layout.add_or_select_profie, null);
            showAddOrSelectProfileDialog(insertProfileView, true);
        }
    }

    /**
     * Shown for any locked tap. Enable ads asks the host to unlock and closes the dialog only when
     * a host is attached. Go pro passes the crystals request string, so an OK result is handled by
     * resultLauncher's crystals branch and opens the crystals list.
     */
    private void showAdsOrProDialog() {
        View adsOrProView = LayoutInflater.from(getContext()).inflate(R.layout.ads_or_pro, null);
        AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle)
                .setView(adsOrProView).show();

        // Making the background transparent and grey
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.getWindow().setDimAmount(0.95f);
        dialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);

        View enableAdsOption = adsOrProView.findViewById(R.id.enable_ads);
        View goProOption = adsOrProView.findViewById(R.id.go_pro);

        enableAdsOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.unlockAds();
                    dialog.dismiss();
                }
            }
        });

        goProOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.openProActivity(getActivity(), "crystals_homepage_request", resultLauncher);
                dialog.dismiss();
            }
        });

    }

    /**
     * Karmic numbers appear only in promo languages for profiles that have birth-name numbers.
     * Non-pro taps share popup type 100 and are told apart only by the request string that
     * resultLauncher receives.
     */
    private void karmicNumbersCheck() {
        if (!AppUtils.isPromoLanguage(getContext()) || profileManager.getActiveProfile().getDestiny() == null) {
            karmicNumbers.setVisibility(View.GONE);
        } else {
            karmicNumbers.setVisibility(View.VISIBLE);
            if (Prefs.isProSubscribed(getContext())) {
                karmicLessonsNumber.setVisibility(View.VISIBLE);
                karmicDebtNumber.setVisibility(View.VISIBLE);
                karmicLessonsLockIcon.setVisibility(View.GONE);
                karmicDebtLockIcon.setVisibility(View.GONE);

                // Null karmic lessons show "-"; the debt text always comes from
                // helper.formatKarmicDebts for the active profile.
                String karmicLessons = ProfileManager.getInstance(getContext()).getActiveProfile().getKarmicLessons();
                if (karmicLessons != null) {
                    karmicLessonsNumber.setText(karmicLessons);
                } else {
                    karmicLessonsNumber.setText("-");
                }
                karmicDebtNumber.setText(helper.formatKarmicDebts(ProfileManager.getInstance(getContext()).getActiveProfile()));

                // Both pro taps open KarmicNumbersActivity with chart_type 9; only the lessons tap
                // also sends selected_header 6.
                karmicLessonsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), KarmicNumbersActivity.class);
                        intent.putExtra("chart_type", 9);
                        intent.putExtra("selected_header", 6);
                        startActivity(intent);
                    }
                });

                karmicDebtLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), KarmicNumbersActivity.class);
                        intent.putExtra("chart_type", 9);
                        startActivity(intent);
                    }
                });
            } else {
                // Non-pro users see lock icons in place of both values.
                karmicLessonsNumber.setVisibility(View.GONE);
                karmicDebtNumber.setVisibility(View.GONE);
                karmicLessonsLockIcon.setVisibility(View.VISIBLE);
                karmicDebtLockIcon.setVisibility(View.VISIBLE);

                // On an OK popup result, resultLauncher passes this same request string to
                // AppUtils.openKarmicNumbersActivity.
                karmicLessonsLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.showPopup(getActivity(), 100, "karmic_lessons_request", resultLauncher);
                    }
                });

                karmicDebtLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.showPopup(getActivity(), 100, "karmic_debt_request", resultLauncher);
                    }
                });
            }
        }
    }
}
