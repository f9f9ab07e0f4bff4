/*
 * Collects a date of birth and gender, then either passes them to the host activity with a
 * generated profile name or writes them into an existing profile. The host must implement
 * DobListener. A splash flag adds an info section with two pop-up dialogs, an FAQ screen and
 * browser links for the privacy policy and terms. The instance is retained across recreation, and
 * onDestroyView saves the picker date into fields so a rebuilt view shows the same date. A loaded
 * profile instead sets the picker and radio buttons from its stored values.
 */
package app.profile;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.talvivan.numerologija.R;
import com.talvivan.numerologija.activities.FAQActivity;

import java.util.List;

import app.data.BirthDate;
import app.data.Profile;
import app.data.ProfileStore;
import app.data.ProfileManager;
import app.data.NumerologyHelper;

public class DobFragment extends Fragment {

    /**
     * Bundle keys that newInstance writes and onCreate reads.
     */
    private static final String ARG_PROFILE_ID = "arg_profile_id";
    private static final String ARG_SPLASH_SCREEN = "arg_splash_screen";

    // Layouts
    private View languageLayout;
    private View numInfoView;
    private View numHelpView;
    private View whatIsNumView;
    private TextView faqLink;
    private TextView termsLink;
    private TextView privacyLink;
    private View languageLabel;

    // A reference to exact profile, fetched by ID, if another user is being created
    private Profile profile;

    // Contains profile ID if another user is being created
    private String profileId;

    /**
     * When true, the submit handler takes the new-profile path even if a profile ID was also
     * given, and the view ignores the loaded profile.
     */
    private boolean splashScreen;

    /**
     * True only until a view without a profile sets the default date. Because the instance is
     * retained, onCreate does not run again for a rebuilt view, so later views use the saved date
     * instead.
     */
    private boolean firstLaunch;

    private RadioButton femaleRadio;
    private RadioButton maleRadio;
    private RadioButton otherRadio;

    private DatePicker datePicker;
    private View checkButton;
    private DobListener dobListener;
    private BirthDate birthDate = new BirthDate();
    /**
     * The picker date as last read, in DatePicker form with months 0 to 11. It is filled on submit
     * and in onDestroyView.
     */
    private int dayOfMonth;
    private int monthOfYear;
    private int yearOfBirth;

    /**
     * The profile ID goes into the arguments only when it is non-null, so onCreate otherwise reads
     * null.
     */
    public static DobFragment newInstance(boolean splashScreen, String profileId) {
        DobFragment fragment = new DobFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SPLASH_SCREEN, splashScreen);
        if (profileId != null)
            args.putString(ARG_PROFILE_ID, profileId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement DobListener.
        dobListener = (DobListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its date fields and firstLaunch flag, across activity
        // recreation.
        setRetainInstance(true);
        if (getArguments() != null) {

            splashScreen = getArguments().getBoolean(ARG_SPLASH_SCREEN);

            profileId = getArguments().getString(ARG_PROFILE_ID, null);
            if (profileId != null)
                profile = ProfileManager.getInstance(getContext()).getProfileById(profileId);
        }
        firstLaunch = true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_dob, container, false);

        languageLayout = view.findViewById(R.id.language_layout);
        numInfoView = view.findViewById(R.id.num_info);
        languageLabel = view.findViewById(R.id.language_label);
        femaleRadio = view.findViewById(R.id.radio_female);
        maleRadio = view.findViewById(R.id.radio_male);
        otherRadio = view.findViewById(R.id.radio_other);
        datePicker = view.findViewById(R.id.datePicker);
        checkButton = view.findViewById(R.id.check);

        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Later checks override earlier ones, and with no button checked the code is 2.
                // Female gives 0, male 1 and other 2.
                int genderCode;
                genderCode = femaleRadio.isChecked() ? 0 : 2;
                genderCode = maleRadio.isChecked() ? 1 : genderCode;
                genderCode = otherRadio.isChecked() ? 2 : genderCode;

                // Stored in picker form; the values sent to the listener below add 1 to the month.
                dayOfMonth = datePicker.getDayOfMonth();
                monthOfYear = datePicker.getMonth();
                yearOfBirth = datePicker.getYear();

                if (splashScreen)
                {
                    NumerologyHelper numerologyHelper = new NumerologyHelper(getContext());
                    // Both new-profile paths send a month from 1 to 12, so a picker month of 1 is
                    // sent as 2. The name comes from createUniqueProfileName, given true on the
                    // splash path and false otherwise.
                    dobListener.onDobSubmitted(numerologyHelper.createUniqueProfileName(splashScreen), datePicker.getDayOfMonth(), datePicker.getMonth() + 1, datePicker.getYear(), genderCode);
                }

                else if (profile == null) {
                    NumerologyHelper numerologyHelper = new NumerologyHelper(getContext());
                    dobListener.onDobSubmitted(numerologyHelper.createUniqueProfileName(false), datePicker.getDayOfMonth(), datePicker.getMonth() + 1, datePicker.getYear(), genderCode);
                }
                else {
                    // The month is stored 1 to 12; the reading code below relies on the same
                    // mapping.
                    profile.setDay(datePicker.getDayOfMonth());
                    profile.setMonth(datePicker.getMonth() + 1);
                    profile.setYear(datePicker.getYear());
                    profile.setGender(genderCode);
                    ProfileStore.getInstance(getContext()).updateRecord(profile);
                    dobListener.onProfileUpdated();
                }
            }
        });

        if (splashScreen) {
            numInfoView.setVisibility(View.VISIBLE);
            numHelpView = view.findViewById(R.id.how_can_num_help);
            whatIsNumView = view.findViewById(R.id.what_is_num);
            faqLink = view.findViewById(R.id.faq);
            privacyLink = view.findViewById(R.id.privacy);
            termsLink = view.findViewById(R.id.terms);

            // DatePicker months start at 0, so the month index 1 here is the second month.
            datePicker.init(1981, 1, 12, null);
            // Shows the inflated layout in an AlertDialog whose window gets a fade animation, a
            // transparent background and a 0.95 dim amount, so only the layout shows over an
            // almost dark screen.
            whatIsNumView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                    View dialogView = layoutInflater.inflate(R.layout.what_is_num_info, null);
                    Dialog dialog = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle)
                            .setView(dialogView)
                            .setPositiveButton(getString(R.string.ok), null)
                            .create();

                    // Setting Window animation
                    dialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);
                    ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
                    InsetDrawable inset = new InsetDrawable(colorDrawable, 0);
                    dialog.getWindow().setBackgroundDrawable(inset);
                    dialog.getWindow().setDimAmount(0.95f);
                    dialog.show();
                }
            });

            // Builds the same style of dialog as above with the other info layout.
            numHelpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                    View dialogView = layoutInflater.inflate(R.layout.how_can_num_help, null);
                    Dialog dialog = new AlertDialog.Builder(getContext(), R.style.AppCompatAlertDialogStyle)
                            .setView(dialogView)
                            .setPositiveButton(getString(R.string.ok), null)
                            .create();

                    // Setting Window animation
                    dialog.getWindow().setWindowAnimations(R.style.dialog_animation_fade);
                    ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
                    InsetDrawable inset = new InsetDrawable(colorDrawable, 0);
                    dialog.getWindow().setBackgroundDrawable(inset);
                    dialog.getWindow().setDimAmount(0.95f);
                    dialog.show();
                }
            });

            faqLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), FAQActivity.class);
                    startActivity(intent);
                }
            });

            privacyLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Opens a chooser only when at least one installed activity resolves the VIEW
                    // intent. Otherwise the URL string is shown in a toast.
                    Intent viewIntent = new Intent("android.intent.action.VIEW",
                            Uri.parse(getString(R.string.privacy_policy_url)));
                    PackageManager packageManager = getContext().getPackageManager();
                    List<ResolveInfo> list = packageManager.queryIntentActivities(viewIntent, 0);

                    boolean isIntentSafe = (list.size() > 0);

                    if (isIntentSafe) {
                        startActivity(Intent.createChooser(viewIntent, " "));

                    } else {
                        Toast.makeText(getContext(), R.string.privacy_policy_url, Toast.LENGTH_LONG).show();
                    }

                }

            });

            termsLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Same resolve check and toast fallback as the privacy link, using the terms
                    // URL.
                    Intent viewIntent = new Intent("android.intent.action.VIEW",
                            Uri.parse(getString(R.string.terms_of_url)));
                    PackageManager packageManager = getContext().getPackageManager();
                    List<ResolveInfo> list = packageManager.queryIntentActivities(viewIntent, 0);

                    boolean isIntentSafe = (list.size() > 0);

                    if (isIntentSafe) {
                        startActivity(Intent.createChooser(viewIntent, " "));

                    } else {
                        Toast.makeText(getContext(), R.string.terms_of_url, Toast.LENGTH_LONG).show();
                    }

                }

            });

            // The first view shows the default date; later recreations restore the date the last
            // view showed (saved in onDestroyView).
            if (firstLaunch) {
                datePicker.init(1981, 1, 12, null);
                firstLaunch = false;
            } else {
                datePicker.init(yearOfBirth, monthOfYear, dayOfMonth, null);
            }

        }

        // Not shown from the splash screen: editing a profile or creating another user
        else {

            // Editing a profile or creating another user, so the splash info section is hidden.
            numInfoView.setVisibility(View.GONE);

            if (profile != null) {

                // The stored month runs from 1 to 12, so 1 is subtracted for the picker's 0-based
                // month.
                datePicker.init(profile.getYear(), (profile.getMonth() - 1), profile.getDay(), null);

                // A gender outside 0 to 2 leaves the radio buttons as the layout sets them.
                if (profile.getGender() == 0) {
                    femaleRadio.setChecked(true);
                    maleRadio.setChecked(false);
                    otherRadio.setChecked(false);
                }

                if (profile.getGender() == 1) {
                    femaleRadio.setChecked(false);
                    maleRadio.setChecked(true);
                    otherRadio.setChecked(false);
                }

                if (profile.getGender() == 2) {
                    femaleRadio.setChecked(false);
                    maleRadio.setChecked(false);
                    otherRadio.setChecked(true);
                }
            } else {
                // Creating another user: the same choice between the default date and the saved
                // date as on the splash path.
                if (firstLaunch) {
                    datePicker.init(1981, 1, 12, null);
                    firstLaunch = false;
                } else {
                    datePicker.init(yearOfBirth, monthOfYear, dayOfMonth, null);
                }
            }
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Keeps the date shown, so a recreated view of this retained fragment reopens on it.
        dayOfMonth = datePicker.getDayOfMonth();
        monthOfYear = datePicker.getMonth();
        yearOfBirth = datePicker.getYear();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to a detached activity; the retained instance
        // is attached again to the new one.
        dobListener = null;
    }

    /**
     * onDobSubmitted receives a month from 1 to 12 and a gender code from 0 to 2. onProfileUpdated
     * runs after a loaded profile is written.
     */
    public interface DobListener {
        void onDobSubmitted(String profileName, int day, int month, int year, int genderCode);
        void onProfileUpdated();
    }

}
