/*
 * Collects a person's current name and the language its letters are read in. It then either hands
 * a new name to the host activity or writes it into an existing profile. The host must implement
 * CurrentNameListener. onCreate loads the profile when an ID argument is given, and onCreateView
 * wires the spinner, text field and buttons. The spinner callback keeps selectedLanguage current,
 * and submitName reads it together with the trimmed text to choose one outcome: warn, save without
 * an alphabet, refuse a duplicate, list invalid characters, or save. Typing y or w can reveal a
 * hint box, which the user may close for good through Prefs.
 */
package app.profile;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talvivan.numerologija.R;
import com.talvivan.numerologija.model.Alphabet;
import com.talvivan.numerologija.model.api.Language;

import app.data.LanguageRepository;
import app.data.Prefs;
import app.data.Profile;
import app.data.ProfileStore;
import app.data.ProfileManager;
import app.data.NumerologyHelper;

public class CurrentNameFragment extends Fragment{

    /**
     * Bundle keys that newInstance writes and onCreate reads back.
     */
    private static final String ARG_PROFILE_ID = "arg_profile_id";
    private static final String ARG_USER_YEAR = "arg_user_year";

    private View lettersTableButton;

    private String profileId;

    // The exact profile record, fetched by ID, if another user is being created
    // otherwise null
    private Profile profile;

    private View guidelinesView;
    private Spinner languageSpinner;
    /**
     * Display text of the spinner's current item, set only in onItemSelected. submitName and the
     * letters-table button both look up alphabets and language IDs by this text.
     */
    private String selectedLanguage;
    private EditText nameEditText;
    /**
     * Created in onCreateView. The Y and W box handlers and the language-ID lookups in submitName
     * use this instance, while the other click handlers build their own helper.
     */
    private NumerologyHelper alphabetHelper;
    private View skipButton;
    /**
     * Set in onCreateView from the starting language, then replaced in submitName from
     * selectedLanguage. A null value there means the chosen language has no alphabet.
     */
    private Alphabet currentAlphabet;

    //Determines if it's the first time spinner is clicked
    private boolean firstSelection;

    /**
     * Argument from newInstance, 0 when absent. It picks the starting spinner entry when no
     * profile was loaded.
     */
    private int userYear;

    private View confirmButton;
    private View backArrow;

    private CurrentNameListener listener;

    private ScrollView scrollView;

    private View wBoxLayout;
    private View yBoxLayout;
    private View closeYBox;
    private View closeWBox;
    private View yBoxTouch;
    private View wBoxTouch;

    /**
     * The enabled flags come from Prefs and turn false when a box is closed. The visible flags
     * record whether show or hide ran last, so the text watcher acts only when the state changes.
     */
    private boolean yBoxEnabled;
    private boolean wBoxEnabled;
    private boolean yBoxVisible;
    private boolean wBoxVisible;


    /**
     * Puts the profile ID in the arguments only when it is non-null. onCreate then reads null
     * through getString's default and treats the screen as creating a name rather than editing
     * one.
     */
    public static CurrentNameFragment newInstance(String profileId, int userYear) {
        CurrentNameFragment fragment = new CurrentNameFragment();
        Bundle args = new Bundle();
        if (profileId != null)
            args.putString(ARG_PROFILE_ID, profileId);
        args.putInt(ARG_USER_YEAR, userYear);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement CurrentNameListener; any other host makes this cast
        // throw ClassCastException.
        listener = (CurrentNameListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            profileId = getArguments().getString(ARG_PROFILE_ID, null);
            userYear = getArguments().getInt(ARG_USER_YEAR, 0);
            if (profileId != null)
                profile = ProfileManager.getInstance(getContext()).getProfileById(profileId);
        }
        // Reset on each creation, so the first spinner callback of a new fragment gets the longer
        // pulse delay.
        firstSelection = true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_current_name, container, false);
        // Must exist before any showYBox or showWBox call below, because those boxes' touch
        // handlers use this field.
        alphabetHelper = new NumerologyHelper(getContext());


        yBoxLayout = view.findViewById(R.id.y_box_layout);
        closeYBox = view.findViewById(R.id.close_y_box);
        wBoxLayout = view.findViewById(R.id.w_box_layout);
        closeWBox = view.findViewById(R.id.close_w_box);
        yBoxTouch = view.findViewById(R.id.y_box_touch);
        wBoxTouch = view.findViewById(R.id.w_box_touch);


        // Read once per view. Closing a box later updates both this field and the stored
        // preference.
        yBoxEnabled = Prefs.isYBoxShown(getContext());
        wBoxEnabled = Prefs.isWBoxShown(getContext());

        scrollView = view.findViewById(R.id.scroll_view);

        languageSpinner = view.findViewById(R.id.spinner);

        backArrow = view.findViewById(R.id.back_arrow);

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        // Entries are the repository's language names. Indices computed against getLanguages() are
        // used to select items here, so both lists must keep the same order.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1,
               LanguageRepository.getInstance(getContext()).getLanguageNames());
        languageSpinner.setAdapter(spinnerAdapter);


        confirmButton = view.findViewById(R.id.confirm);
        nameEditText = view.findViewById(R.id.edit_text);
        lettersTableButton = view.findViewById(R.id.letters_table_button);

        guidelinesView = view.findViewById(R.id.current_name_guidelines);

        skipButton = view.findViewById(R.id.skip);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onSkipped();
            }
        });

        int appUserDefaultAlphabetId;

        if (profile != null)
            // In case a different user is being created
            appUserDefaultAlphabetId = profile.getYear();

        else
            // In case we're creating splash user
            appUserDefaultAlphabetId = userYear;

        // With no stored name, this index decides both the spinner entry and the language whose
        // alphabet becomes currentAlphabet.
        final int appUserAlphabetIndex = alphabetHelper.languageIndex(LanguageRepository.getInstance(getContext()).getLanguages(), appUserDefaultAlphabetId);

        languageSpinner.setSelection(alphabetHelper.languageIndex(LanguageRepository.getInstance(getContext()).getLanguages(), appUserDefaultAlphabetId));

        currentAlphabet = alphabetHelper.alphabetForLanguage(((Language) LanguageRepository.getInstance(getContext()).getLanguages().get(appUserAlphabetIndex)).getLanguage());

        // When editing a profile that already has a name, the stored name is filled in and hint
        // boxes are shown for letters in the displayed name. The spinner then moves to the stored
        // language, overriding the selection made above.
        if (profile != null && profile.getCurrentNameDisplay() != null) {
            nameEditText.setText(profile.getCurrentName());

            if (yBoxEnabled && (profile.getCurrentNameDisplay().contains("y") || profile.getCurrentNameDisplay().contains("Y")))
                showYBox();

            if (wBoxEnabled && (profile.getCurrentNameDisplay().contains("w") || profile.getCurrentNameDisplay().contains("W")))
                showWBox();

            // A stored alphabet of -1, which submitName writes when the chosen language has no
            // alphabet, maps back to the last spinner entry.
            if (profile.getCurrentAlphabet() != -1)
                languageSpinner.setSelection(alphabetHelper.indexIn(alphabetHelper.languageName(profile.getCurrentAlphabet(), profile.getCurrentLanguage()), LanguageRepository.getInstance(getContext()).getLanguageNames()));
            else
                languageSpinner.setSelection(LanguageRepository.getInstance(getContext()).getLanguages().size() - 1);
        }
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int itemIndex, long l) {
                selectedLanguage = adapterView.getItemAtPosition(itemIndex).toString();

                // firstSelection is true only until the first callback, so the opening pulse waits
                // longer than the pulse after each later choice.
                if (firstSelection) {
                    pulseLetterButton(1000);
                    firstSelection = false;
                }
                else
                    pulseLetterButton(200);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        lettersTableButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Looks up the ID on the fragment's shared helper but shows the table through a
                // fresh one. A result of -1 means the name has no known language, so a toast is
                // shown instead.
                NumerologyHelper alphabetHelper = new NumerologyHelper(getContext());
                if ((CurrentNameFragment.this.alphabetHelper.languageIdOf(selectedLanguage) != -1))
                    alphabetHelper.showLettersTable(selectedLanguage);
                else
                    Toast.makeText(getContext(), R.string.faq_a_alphabet_not_listed, Toast.LENGTH_LONG).show();
            }
        });

        guidelinesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NumerologyHelper alphabetHelper = new NumerologyHelper(getContext());
                alphabetHelper.showNameGuidelines(R.string.current_name_guidelines);
            }
        });

        // On any focus change, gaining or losing, waits 250 ms and then scrolls to the bottom. The
        // isAdded check keeps a fragment without a host from posting the scroll.
        nameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (isAdded()) {
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    }, 250);
                }
            }
        });

        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Checks the whole current text, not just the edit, so pasting or deleting a y or w
            // anywhere updates the boxes. Nothing happens for a letter whose box was closed,
            // because its enabled flag is false.
            @Override
            public void afterTextChanged(Editable editable) {

                if (yBoxEnabled) {
                    if (nameEditText.getText().toString().contains("y") || nameEditText.getText().toString().contains("Y")) {
                        if (!yBoxVisible) {
                            showYBox();
                        }
                    } else {
                        if (yBoxVisible) {
                            hideYBox();
                        }
                    }
                }

                if (wBoxEnabled) {
                    if (nameEditText.getText().toString().contains("w") || nameEditText.getText().toString().contains("W")) {
                        if (!wBoxVisible) {
                            showWBox();
                        }
                    } else {
                        if (wBoxVisible) {
                            hideWBox();
                        }
                    }
                }

                // Scrolls to the bottom after every edit, including edits that show or hide a box.
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        });

        nameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The keyboard's Done action submits in the same way as the confirm button.
                // Returning true consumes it; other actions return false and get default handling.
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
        return view;
    }

    /**
     * Scales the letters-table button up by 30% and back, using two pairs of animators with
     * staggered delays. For example, with startDelay 200 the grow runs from 200 to 500 ms and the
     * shrink from 500 to 800 ms, so the second pair starts just as the first ends.
     */
    private void pulseLetterButton(int startDelay) {
        ObjectAnimator objectAnimatorX1 = ObjectAnimator.ofFloat(lettersTableButton, "scaleX", 1.0f, 1.3f);
        ObjectAnimator objectAnimatorY1 = ObjectAnimator.ofFloat(lettersTableButton, "scaleY", 1.0f, 1.3f);
        objectAnimatorX1.setStartDelay(startDelay);
        objectAnimatorY1.setStartDelay(startDelay);
        objectAnimatorX1.setDuration(300);
        objectAnimatorY1.setDuration(300);
        objectAnimatorX1.start();
        objectAnimatorY1.start();
        ObjectAnimator objectAnimatorX2 = ObjectAnimator.ofFloat(lettersTableButton, "scaleX", 1.3f, 1.0f);
        ObjectAnimator objectAnimatorY2 = ObjectAnimator.ofFloat(lettersTableButton, "scaleY", 1.3f, 1.0f);
        objectAnimatorX2.setStartDelay(startDelay + 300);
        objectAnimatorY2.setStartDelay(startDelay + 300);
        objectAnimatorX2.setDuration(300);
        objectAnimatorY2.setDuration(300);
        objectAnimatorX2.start();
        objectAnimatorY2.start();
    }

    /**
     * Checks run in a fixed order: empty name, no alphabet for the language, duplicate name,
     * invalid characters, then save. The null-alphabet branch must come before the duplicate
     * check, which calls getId on currentAlphabet.
     */
    private void submitName() {

        NumerologyHelper alphabetHelper = new NumerologyHelper(getContext());
        // Trims the ends and collapses runs of spaces, so "  Ana   Maria " becomes "Ana Maria".
        // Only space characters collapse; tabs are left as they are.
        String currentName = (nameEditText.getText().toString().trim()).replaceAll(" +", " ");
        currentAlphabet = alphabetHelper.alphabetForLanguage(selectedLanguage);

        if (currentName.equals(" ") || currentName.equals("")) {
                    Toast.makeText(getContext(), getString(R.string.enter_current_name_2), Toast.LENGTH_SHORT).show();
        }
        else if (currentAlphabet == null) {
            // Without an alphabet, the name is kept with -1 for both alphabet and language IDs,
            // and the duplicate and character checks are skipped.
            if (profile == null)
                listener.onNameCreated(currentName, -1, -1);
            else
            {
                profile.setCurrentName(currentName);
                profile.setCurrentAlphabet(-1);
                profile.setCurrentLanguage(-1);
                // The loaded profile object is changed in place and written through ProfileStore
                // before the host is told of the update.
                ProfileStore.getInstance(getContext()).updateRecord(profile);

                listener.onNameUpdated();
            }
        }
        else if (listener.isNameTaken(currentName, currentAlphabet.getId(), this.alphabetHelper.languageIdOf(selectedLanguage)))
            Toast.makeText(getContext(), R.string.same_names, Toast.LENGTH_LONG).show();
        else if (alphabetHelper.nonLetterChars(currentName, currentAlphabet) != null) {
            // nonLetterChars returns null when every character belongs to the alphabet. Any other
            // result is shown in the dialog, and nothing is saved.
            alphabetHelper.showInvalidCharsDialog(alphabetHelper.nonLetterChars(currentName, currentAlphabet));
        } else {
            // A new name goes to the host with its alphabet ID and language ID; an edited profile
            // stores the same two IDs instead.
            if (profile == null)
                listener.onNameCreated(currentName, currentAlphabet.getId(), this.alphabetHelper.languageIdOf(selectedLanguage));
            else {
                profile.setCurrentName(currentName);
                profile.setCurrentAlphabet(currentAlphabet.getId());
                profile.setCurrentLanguage(this.alphabetHelper.languageIdOf(selectedLanguage));

                ProfileStore.getInstance(getContext()).updateRecord(profile);

                listener.onNameUpdated();
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to a detached activity.
        listener = null;
    }

    /**
     * Host callbacks. isNameTaken is asked before any save that has IDs, onNameCreated runs when
     * no profile was loaded, and onNameUpdated runs after a loaded profile is written.
     */
    public interface CurrentNameListener {
        void onSkipped();
        void onNameCreated(String currentName, int appUserAlphabetId, int languageId);
        void onNameUpdated();
        boolean isNameTaken(String currentName, int alphabetId, int languageId);
    }

    /**
     * Sets the listeners each time the box is shown. Closing the box hides it, disables it for
     * this view and stores the choice in Prefs, so later views start with it disabled. Tapping the
     * box opens the W information text.
     */
    private void showWBox() {
        wBoxVisible = true;
        wBoxLayout.setVisibility(View.VISIBLE);

        closeWBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wBoxEnabled = false;
                wBoxLayout.setVisibility(View.GONE);
                Prefs.setWBoxShown(getContext(), false);
            }
        });

        wBoxTouch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alphabetHelper.showNameGuidelines(R.string.letter_w_info);
            }
        });
    }

    /**
     * Same as showWBox, but for the Y box, its Prefs flag and the Y information text.
     */
    private void showYBox() {
        yBoxVisible = true;
        yBoxLayout.setVisibility(View.VISIBLE);

        closeYBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                yBoxEnabled = false;
                yBoxLayout.setVisibility(View.GONE);
                Prefs.setYBoxShown(getContext(), false);
            }
        });

        yBoxTouch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alphabetHelper.showNameGuidelines(R.string.letter_y_info);
            }
        });
    }

    /**
     * Unlike the close button, hiding keeps the box enabled, so typing the letter again shows it.
     */
    private void hideYBox() {
        yBoxVisible = false;
        yBoxLayout.setVisibility(View.GONE);
    }

    private void hideWBox() {
        wBoxVisible = false;
        wBoxLayout.setVisibility(View.GONE);
    }
}
