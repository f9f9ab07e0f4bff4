/*
 * Collects a birth name and its language, checks them, and passes the result to the host activity
 * through NameDateListener. onCreate reads the arguments and, for an existing profile, loads that
 * profile once. onCreateView fills the field and spinner from the profile and wires every control.
 * Confirm and the keyboard's Done action both run submitName, which ends in a toast, a dialog of
 * bad characters, onNameOnly or onNameEntered. Skip calls onRouteCheck, and back is left to the
 * activity.
 */
package app.profile;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talvivan.numerologija.R;
import com.talvivan.numerologija.model.Alphabet;

import app.data.LanguageRepository;
import app.data.NumerologyHelper;
import app.data.Prefs;
import app.data.Profile;
import app.data.ProfileManager;

/**
 * Birth name step: the full name given at birth and the language (alphabet) it is written in.
 * The name numbers are counted from it. The host decides what happens with the name; with a
 * profile ID the form starts from that profile's stored birth name.
 */
public class NameDateFragment extends Fragment {

    /**
     * Bundle keys shared by newInstance and onCreate; both sides must use the same strings.
     */
    private static final String ARG_PROFILE_ID = "arg_profile_id";
    private static final String ARG_USER_YEAR = "arg_user_year";

    // The profile being edited, fetched by ID; null when a new profile is being created
    private Profile profile;
    /**
     * Kept so onCreate can tell create mode (null) from edit mode.
     */
    private String profileId;

    // Year of birth from the date step (the hosts pass the same year on to CurrentNameFragment)
    private int userYear;

    private EditText nameEditText;
    private Spinner languageSpinner;
    private String selectedLanguage;
    private View lettersTableButton;
    private View guidelinesView;
    private View guidelinesBox;
    private View closeGuidelinesBox;
    private View confirmButton;
    private View skipButton;
    private View backArrow;

    /**
     * Set in onAttach and cleared in onDetach, so it is only usable while the fragment is
     * attached.
     */
    private NameDateListener listener;

    /**
     * A null profileId is left out of the arguments, so onCreate reads null and the fragment works
     * in create mode.
     */
    public static NameDateFragment newInstance(String profileId, int userYear) {
        NameDateFragment fragment = new NameDateFragment();
        Bundle args = new Bundle();
        if (profileId != null)
            args.putString(ARG_PROFILE_ID, profileId);
        args.putInt(ARG_USER_YEAR, userYear);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        // The cast below throws ClassCastException at attach time if the host does not implement
        // the listener.
        super.onAttach(context);
        // The host activity must implement NameDateListener.
        listener = (NameDateListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, profileId stays null and userYear stays 0, which is the same as
        // create mode.
        if (getArguments() != null) {
            profileId = getArguments().getString(ARG_PROFILE_ID, null);
            userYear = getArguments().getInt(ARG_USER_YEAR, 0);
            // The profile is fetched only here, so later changes to the stored profile do not
            // reach an open form.
            if (profileId != null)
                profile = ProfileManager.getInstance(getContext()).getProfileById(profileId);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_name_date, container, false);
        final NumerologyHelper alphabetHelper = new NumerologyHelper(getContext());
        final LanguageRepository languages = LanguageRepository.getInstance(getContext());

        nameEditText = view.findViewById(R.id.edit_text);
        languageSpinner = view.findViewById(R.id.spinner);
        lettersTableButton = view.findViewById(R.id.letters_table_button);
        guidelinesView = view.findViewById(R.id.birth_name_guidelines);
        guidelinesBox = view.findViewById(R.id.guidelines_box_layout);
        closeGuidelinesBox = view.findViewById(R.id.close_guidelines_box);
        confirmButton = view.findViewById(R.id.confirm);
        skipButton = view.findViewById(R.id.skip);
        backArrow = view.findViewById(R.id.back_arrow);

        // The spinner's positions are the positions in getLanguageNames(). The selections below
        // also use getLanguages() positions, so the two lists must line up.
        languageSpinner.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1,
                languages.getLanguageNames()));

        // A stored birth name opens on its own language; otherwise on the app's language.
        if (profile != null && profile.getBirthName() != null) {
            nameEditText.setText(profile.getBirthName());
            // A birth alphabet of -1 means no alphabet was stored with the name, and the spinner
            // then opens on the last language in the list.
            if (profile.getBirthAlphabet() != -1)
                languageSpinner.setSelection(alphabetHelper.indexIn(alphabetHelper.languageName(profile.getBirthAlphabet(), profile.getBirthLanguage()), languages.getLanguageNames()));
            else
                languageSpinner.setSelection(languages.getLanguages().size() - 1);
        } else {
            // A new profile, or one without a birth name, gets the position languageIndex returns
            // for -1.
            languageSpinner.setSelection(alphabetHelper.languageIndex(languages.getLanguages(), -1));
        }

        // This listener is set after setSelection, so selectedLanguage can still be null until the
        // first callback; currentLanguage() covers that gap.
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int itemIndex, long l) {
                selectedLanguage = adapterView.getItemAtPosition(itemIndex).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // This reads currentLanguage() rather than selectedLanguage, so a tap before any selection
        // callback still has a language.
        lettersTableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A language without a letters table gets a hint instead.
                if (alphabetHelper.languageIdOf(currentLanguage()) != -1)
                    alphabetHelper.showLettersTable(currentLanguage());
                else
                    Toast.makeText(getContext(), R.string.faq_a_alphabet_not_listed, Toast.LENGTH_LONG).show();
            }
        });

        guidelinesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alphabetHelper.showNameGuidelines(R.string.birth_name_guidelines);
            }
        });

        // The guidelines box stays until the user closes it once.
        guidelinesBox.setVisibility(Prefs.isBirthNameGuidelinesShown(getContext()) ? View.VISIBLE : View.GONE);
        // Tapping the box opens the same guidelines as the guidelines link.
        guidelinesBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alphabetHelper.showNameGuidelines(R.string.birth_name_guidelines);
            }
        });
        closeGuidelinesBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guidelinesBox.setVisibility(View.GONE);
                // The stored flag is read each time the view is created, so once the box is closed
                // it stays hidden on later visits too.
                Prefs.setBirthNameGuidelinesShown(getContext(), false);
            }
        });

        nameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Other editor actions return false, leaving them to the TextView's default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitName();
                    return true;
                }
                return false;
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitName();
            }
        });

        // Going on without a birth name: the profile keeps its date numbers only.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is validated or sent here, and any text in the field is ignored.
                listener.onRouteCheck();
            }
        });

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back is handed to the activity, which decides whether to pop this step or leave.
                getActivity().onBackPressed();
            }
        });
        return view;
    }

    /**
     * The language picked in the spinner; before the first selection callback, the one shown.
     */
    private String currentLanguage() {
        if (selectedLanguage == null && languageSpinner.getSelectedItem() != null)
            selectedLanguage = languageSpinner.getSelectedItem().toString();
        return selectedLanguage;
    }

    /**
     * Checks run in order: empty name, a language without an alphabet (the name is kept but no
     * numbers can be counted from it), letters outside the alphabet. A name passing them all goes
     * to the host with its alphabet and language ids.
     */
    private void submitName() {
        NumerologyHelper alphabetHelper = new NumerologyHelper(getContext());
        // Trims and collapses runs of spaces, so "  Ana   Maria " becomes "Ana Maria".
        String birthName = (nameEditText.getText().toString().trim()).replaceAll(" +", " ");
        // This is resolved once, so the alphabet check and the ids sent below come from the same
        // language.
        String language = currentLanguage();
        Alphabet alphabet = alphabetHelper.alphabetForLanguage(language);

        // The check runs after trimming, so a name of only spaces counts as empty.
        if (birthName.equals("")) {
            Toast.makeText(getContext(), getString(R.string.enter_birth_name), Toast.LENGTH_SHORT).show();
        } else if (alphabet == null) {
            // This branch comes before the character check, so a language without an alphabet
            // accepts any characters.
            listener.onNameOnly(birthName);
        } else if (alphabetHelper.nonLetterChars(birthName, alphabet) != null) {
            // A non-null result holds the offending characters; they are shown in a dialog, and
            // nothing reaches the host.
            alphabetHelper.showInvalidCharsDialog(alphabetHelper.nonLetterChars(birthName, alphabet));
        } else {
            // The host only gets here once the name is non-empty and every character is in the
            // alphabet.
            listener.onNameEntered(birthName, alphabet.getId(), alphabetHelper.languageIdOf(language));
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the fragment from holding the old activity after it
        // detaches.
        listener = null;
    }

    /**
     * The host gets exactly one of these per submit or skip, and the fragment itself stores
     * nothing.
     */
    public interface NameDateListener {
        // A birth name in a language without a letters table: stored, but no numbers from it
        void onNameOnly(String birthName);

        /**
         * Called only for a name that passed every check; alphabetId comes from the resolved
         * Alphabet and languageId from languageIdOf for the same language.
         */
        void onNameEntered(String birthName, int alphabetId, int languageId);

        // The step was skipped: the host goes on to its next step
        void onRouteCheck();
    }
}
