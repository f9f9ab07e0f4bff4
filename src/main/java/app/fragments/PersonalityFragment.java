/*
 * Shows a personality number page in one of two modes: birth name, or current name, which is
 * labelled "minor personality". newInstance stores the number string and the mode flag as
 * arguments, and onCreate reads them back. onCreateView inflates the layout and wires the info,
 * influence and calculation sections through the base-class setters and binders. It then fills the
 * texts according to the mode and to whether the active profile's birth and current personality
 * values match, and loads a banner ad. A one-shot layout listener expands sections that Prefs
 * flags request. onStart and showNotificationPrompt pick a notice by the host activity's class
 * name.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvivan.numerologija.R;
import com.talvivan.numerologija.activities.BirthNameNumbersActivity;
import com.talvivan.numerologija.activities.CurrentNameNumbersActivity;

import app.data.LocalizedStrings;
import app.data.Prefs;
import app.data.ProfileManager;
import app.data.NumerologyHelper;
import app.data.AppUtils;

import net.cachapa.expandablelayout.ExpandableLayout;

public class PersonalityFragment extends NumberInfoFragment {
	
	private View rootView;
    private boolean initialized = true, isCurrentName;
	/**
	 * Parsed in onCreate from the "bundle_number" argument; it becomes the numeric suffix of the
	 * description resource name.
	 */
	private int personalityNumber;
	private TextView infoText, infoTextTitle, influenceText, descriptionText, 
	infoTextNote, calculationText;
	private NumerologyHelper calculator;
	private ExpandableLayout infoExpand, influenceInfoExpand, calculationInfoExpand;
    private FrameLayout adContainer;
    private ImageView pathInfo;
	private View infoButton, calculationInfo, calculationContainer,
	influenceInfo, influenceContainer, descriptionTopLayout;
    /**
     * Created in onCreateView before any description lookup, so it is ready for every getString2
     * and getStringReplaced call below.
     */
    private LocalizedStrings stringResolver;

	/**
	 * The number is stored as an unparsed string under "bundle_number", and the mode under
	 * "bundle_current_name"; onCreate reads both keys back, so the fragment must be built here for
	 * its arguments to exist.
	 */
	public static PersonalityFragment newInstance(String number, boolean isCurrentName) {
		Bundle args = new Bundle();
        args.putSerializable("bundle_number", number);
        args.putSerializable("bundle_current_name", isCurrentName);
		PersonalityFragment fragment = new PersonalityFragment();
		fragment.setArguments(args);
		return fragment;
	}

    /**
     * Repeats the onStart notice logic on demand. The isAdded guard keeps getActivity from being
     * used while detached. Any host not named CurrentNameNumbersActivity is cast to
     * BirthNameNumbersActivity, so the host must be one of those two.
     */
    public void showNotificationPrompt() {
        if (isAdded()) {
            if (getActivity().getClass().getSimpleName().equals("CurrentNameNumbersActivity"))
                super.showCurrentNameNotice(rootView, (CurrentNameNumbersActivity) getActivity(), "personality");
            else
                super.showBirthNameNotice(rootView, (BirthNameNumbersActivity) getActivity(), "personality");
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		calculator = new NumerologyHelper(getContext());
		// The string is parsed here rather than in newInstance because NumerologyHelper needs a
		// Context, which is available once the fragment is attached.
		personalityNumber = calculator.parseNumber((String) getArguments().getSerializable("bundle_number"));
        // Unboxes the stored Boolean; it relies on newInstance having put the key.
        isCurrentName = (boolean) getArguments().getSerializable("bundle_current_name");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager attaches the returned view itself.
		rootView = inflater.inflate(R.layout.personality_fragment, container, false);

        adContainer = (FrameLayout) rootView.findViewById(R.id.ad_container);
		infoButton = rootView.findViewById(R.id.info_label);

		infoExpand = (ExpandableLayout) rootView.findViewById(R.id.number_info_expand);
		infoText = (TextView) rootView.findViewById(R.id.info_text);
        infoTextTitle = (TextView) rootView.findViewById(R.id.info_text_title);
        influenceInfoExpand = (ExpandableLayout) rootView.findViewById(R.id.influence_info_expand);
        influenceInfo = rootView.findViewById(R.id.influence_info);
        calculationInfo = rootView.findViewById(R.id.calculation_info);
		influenceText = (TextView) rootView.findViewById(R.id.influence_text);
        infoTextNote = (TextView) rootView.findViewById(R.id.info_text_note);
        descriptionTopLayout = rootView.findViewById(R.id.description_top_layout);
		descriptionText = (TextView) rootView.findViewById(R.id.description_text);
        influenceContainer = rootView.findViewById(R.id.influence_label);
        calculationInfo = rootView.findViewById(R.id.calculation_info);
        calculationInfoExpand = (ExpandableLayout) rootView.findViewById(R.id.calculation_info_expand);
        calculationText = (TextView) rootView.findViewById(R.id.calculation_text);
        calculationContainer = rootView.findViewById(R.id.calculation_label);

        // The top section (number info) is wired in both modes; the middle section is bound only
        // in current-name mode further down.
        super.setTopLayout(infoExpand);
        super.setTopToggle(infoButton);
        super.bindTopToggle(rootView);

        if (isCurrentName == true) {
            infoTextNote.setVisibility(View.GONE);
            infoTextTitle.setText(R.string.minor_personality_label);
            infoText.setText(R.string.minor_personality_description);
            calculationText.setText(R.string.minor_personality_calculation);

            // If the birth-name and current-name personality strings are equal, the minor number
            // adds nothing new. The description block is then hidden and the influence text says
            // the numbers are the same. The same comparison gates the description text lookup and
            // the middle auto-expand below.
            if (ProfileManager.getInstance(getContext()).getActiveProfile().getPersonality().equals(ProfileManager.getInstance(getContext()).getActiveProfile().getCurrentPersonality())) {
                influenceText.setText(R.string.minor_personality_same_numbers);
                descriptionTopLayout.setVisibility(View.GONE);
                descriptionText.setVisibility(View.GONE);
            } else {
                descriptionTopLayout.setVisibility(View.VISIBLE);
                descriptionText.setVisibility(View.VISIBLE);
                influenceText.setText(R.string.minor_personality_influence_description);
            }

            // The middle (influence) section is bound only in this branch; in birth-name mode its
            // label and layout are set to GONE instead.
            super.setMiddleLayout(influenceInfoExpand);
            super.setMiddleArrow(influenceInfo);
            super.setMiddleToggle(influenceContainer);
            super.bindMiddleToggle();

        } else {
            // The note under the info text is shown only when AppUtils.areAdjacentNumbers accepts
            // the profile's reduced solrotec together with the parsed birth personality number.
            NumerologyHelper calculator = new NumerologyHelper(getContext());
            if (AppUtils.areAdjacentNumbers(ProfileManager.getInstance(getContext()).getActiveProfile().getReducedSolrotec(), calculator.parseNumber(ProfileManager.getInstance(getContext()).getActiveProfile().getPersonality())))
                infoTextNote.setVisibility(View.VISIBLE);
            else
                infoTextNote.setVisibility(View.GONE);
            calculationText.setText(R.string.personality_description_calculations);
            influenceContainer.setVisibility(View.GONE);
            influenceInfoExpand.setVisibility(View.GONE);
            infoText.setText(R.string.personality_description_info);
            infoTextTitle.setText(R.string.personality_label);
        }

        // The bottom (calculation) section is bound in both modes, after each branch has set the
        // calculation text.
        super.setBottomLayout(calculationInfoExpand);
        super.setBottomArrow(calculationInfo);
        super.setBottomToggle(calculationContainer);
        super.bindBottomToggle();

        // The top arrow is attached only now, after the top toggle was bound earlier in this
        // method.
        pathInfo = (ImageView) rootView.findViewById(R.id.path_info);
        super.setTopArrow(pathInfo);

        stringResolver = new LocalizedStrings(getContext());

        if (isCurrentName == false) {

            // With number 7 the name becomes "<package>:string/personality_description_7". Because
            // the name carries its own type, a string resource id is resolved despite the "id"
            // argument. getIdentifier returns 0 if no such string exists.
            String personalityDescription = getActivity().getPackageName() + ":string/personality_description_" + personalityNumber;
            int id = getActivity().getResources().getIdentifier(personalityDescription, "id", getActivity().getPackageName());
            descriptionText.setText(stringResolver.getString2(id));

        } else {

            // The description is filled only when the numbers differ, which matches the branch
            // above that left descriptionText visible.
            if (!ProfileManager.getInstance(getContext()).getActiveProfile().getPersonality().equals(ProfileManager.getInstance(getContext()).getActiveProfile().getCurrentPersonality())) {

                String personalityDescription = getActivity().getPackageName() + ":string/personality_description_" + personalityNumber;
                int id = getActivity().getResources().getIdentifier(personalityDescription, "id", getActivity().getPackageName());

                // The locale saved in Prefs picks how the birth-name text is adapted. With "sr" it
                // is used unchanged. The listed locales swap a fixed phrase for its "minor" form;
                // for "de", "Persönlichkeitszahl " becomes "kleinen Persönlichkeitszahl ". A null
                // or unlisted locale uses the R.string.personality and R.string.minor_personality
                // pair.
                if (Prefs.getAppLocale(getContext()) != null && Prefs.getAppLocale(getContext()).equals("sr")) {
                    descriptionText.setText(stringResolver.getString2(id));
                } else if (Prefs.getAppLocale(getContext()) != null && Prefs.getAppLocale(getContext()).equals("es")) {
                    descriptionText.setText(stringResolver.getStringReplaced(id, getString(R.string.personality_e), getString(R.string.minor_personality_e)));
                } else if (Prefs.getAppLocale(getContext()) != null && Prefs.getAppLocale(getContext()).equals("pt")) {
                    descriptionText.setText(stringResolver.getStringReplaced(id, "ersonalidade ", "ersonalidade menor "));
                } else if (Prefs.getAppLocale(getContext()) != null && Prefs.getAppLocale(getContext()).equals("fr")) {
                    descriptionText.setText(stringResolver.getStringReplaced(id, "ombre de personnalité ", "ombre de personnalité mineure "));
                } else if (Prefs.getAppLocale(getContext()) != null && Prefs.getAppLocale(getContext()).equals("de")) {
                    descriptionText.setText(stringResolver.getStringReplaced(id, "Persönlichkeitszahl ", "kleinen Persönlichkeitszahl "));
                } else if (Prefs.getAppLocale(getContext()) != null && Prefs.getAppLocale(getContext()).equals("nl")) {
                    descriptionText.setText(stringResolver.getStringReplaced(id, "Persoonlijkheidsnummer ", "Secundair Persoonlijkheidsnummer "));
                } else {
                    descriptionText.setText(stringResolver.getStringReplaced(id, getString(R.string.personality), getString(R.string.minor_personality)));
                }
            }
        }

        // A fresh NumerologyHelper loads a banner into the single ad container of this layout.
        new NumerologyHelper(getContext()).loadBannerAd(adContainer);

        // Auto-expansion waits for the first global layout pass of the inflated view; the listener
        // removes itself at the end so it runs once.
        ViewTreeObserver vto = rootView.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    if (isCurrentName) {

                        // Each Prefs flag is one-shot: the section expands and the flag is
                        // cleared, so the next visit starts collapsed unless the flag is set
                        // again.
                        if (Prefs.isMinorPersonalityDescriptionShown(getContext())) {
                            PersonalityFragment.super.scheduleTopExpand();
                            Prefs.setMinorPersonalityDescriptionShown(getContext(), false);
                        }
                        // Without the influence flag, the middle section still expands when the
                        // birth and current numbers match, since the description is hidden then
                        // and the influence text is what the page shows.
                        if (Prefs.isMinorPersonalityInfluenceShown(getContext())) {
                            PersonalityFragment.super.scheduleMiddleExpand();
                            Prefs.setMinorPersonalityInfluenceShown(getContext(), false);
                        } else {
                            if (ProfileManager.getInstance(getContext()).getActiveProfile().getPersonality().equals(ProfileManager.getInstance(getContext()).getActiveProfile().getCurrentPersonality()))
                                PersonalityFragment.super.scheduleMiddleExpand();
                        }

                    } else {

                        // Birth-name mode has no middle section, so only the top flag is checked.
                        if (Prefs.isPersonalityDescriptionShown(getContext())) {
                            PersonalityFragment.super.scheduleTopExpand();
                            Prefs.setPersonalityDescriptionShown(getContext(), false);
                        }
                    }

                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this); // run only once, after the first layout pass
                }
            });
        }
        return rootView;
    }

    /**
     * The notice is chosen by host class name each time the fragment starts, with the same
     * two-activity rule as showNotificationPrompt.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (isAdded()) {
            if (getActivity().getClass().getSimpleName().equals("CurrentNameNumbersActivity"))
                super.showCurrentNameNotice(rootView, (CurrentNameNumbersActivity) getActivity(), "personality");
            else
                super.showBirthNameNotice(rootView, (BirthNameNumbersActivity) getActivity(), "personality");
        }
    }
}
