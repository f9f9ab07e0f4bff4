/*
 * Shows a soul number page for either the birth name or the current name, which is labelled "minor
 * soul". It is built the same way as the personality page: arguments carry the number string and
 * mode, onCreate parses them, and onCreateView wires the info, influence and calculation sections
 * through the base class. It also fills a lessons block for nonzero birth-name soul numbers and
 * loads two banner ads. The birth and current soul values of the active profile decide whether the
 * minor description is shown or replaced by a "same numbers" influence text. A one-shot layout
 * listener expands sections that Prefs flags request.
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

public class SoulFragment extends NumberInfoFragment {
	
	private View rootView;
    private boolean initialized = true, isCurrentName;
	/**
	 * Parsed in onCreate; besides the description suffix it decides whether the lessons block
	 * shows, since zero hides it.
	 */
	private int soulNumber;
	private TextView infoText, infoTextTitle, influenceText, descriptionText,
    infoTextNote, calculationText, lessonsIntro, lessonsText;
	private NumerologyHelper calculator;
	private ExpandableLayout infoExpand, influenceInfoExpand, calculationInfoExpand;
	/**
	 * Two ad slots in the soul layout; both are filled by one NumerologyHelper near the end of
	 * onCreateView.
	 */
	private FrameLayout adContainer1, adContainer2;
    private ImageView pathInfo;
	private View infoButton, calculationInfo, calculationContainer,
	influenceInfo, influenceContainer, descriptionTopLayout, lessons;
    private LocalizedStrings stringResolver;

	/**
	 * Stores the unparsed number and the mode under the keys that onCreate reads, so instances
	 * must come from here.
	 */
	public static SoulFragment newInstance(String number, boolean isCurrentName) {
		Bundle args = new Bundle();
        args.putSerializable("bundle_number", number);
        args.putSerializable("bundle_current_name", isCurrentName);
		SoulFragment fragment = new SoulFragment();
		fragment.setArguments(args);
		return fragment;
	}

    /**
     * Shows the soul notice on demand. The isAdded guard avoids a null activity, and any host
     * other than CurrentNameNumbersActivity is cast to BirthNameNumbersActivity.
     */
    public void showNotificationPrompt() {
        if (isAdded()) {
            if (getActivity().getClass().getSimpleName().equals("CurrentNameNumbersActivity"))
                super.showCurrentNameNotice(rootView, (CurrentNameNumbersActivity) getActivity(), "soul");
            else
                super.showBirthNameNotice(rootView, (BirthNameNumbersActivity) getActivity(), "soul");
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		calculator = new NumerologyHelper(getContext());
		// Parsing waits until onCreate because NumerologyHelper needs a Context.
		soulNumber = calculator.parseNumber((String) getArguments().getSerializable("bundle_number"));
        // Unboxes the Boolean that newInstance stored.
        isCurrentName = (boolean) getArguments().getSerializable("bundle_current_name");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false; the fragment manager attaches the returned view.
		rootView = inflater.inflate(R.layout.soul_fragment, container, false);

		adContainer1 = (FrameLayout) rootView.findViewById(R.id.ad_container1);
        adContainer2 = (FrameLayout) rootView.findViewById(R.id.ad_container2);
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
        lessons = rootView.findViewById(R.id.lessons);
        lessonsIntro = (TextView) rootView.findViewById(R.id.lessons_intro);
        lessonsText = (TextView) rootView.findViewById(R.id.lessons_text);

        // The top (info) section is wired for both modes before the mode branch.
        super.setTopLayout(infoExpand);
        super.setTopToggle(infoButton);
        super.bindTopToggle(rootView);

        if (isCurrentName == true) {
            infoTextNote.setVisibility(View.GONE);
            infoTextTitle.setText(R.string.minor_soul_label);
            infoText.setText(R.string.minor_soul_description);
            calculationText.setText(R.string.minor_soul_calculation);
            // Lessons are a birth-name feature and are hidden for the minor soul number.
            lessons.setVisibility(View.GONE);

            // Equal birth and current soul strings hide the description and show the "same
            // numbers" influence text. The same test gates the description lookup and the middle
            // auto-expand below.
            if (ProfileManager.getInstance(getContext()).getActiveProfile().getSoul().equals(ProfileManager.getInstance(getContext()).getActiveProfile().getCurrentSoul())) {
                influenceText.setText(R.string.minor_soul_same_numbers);
                descriptionTopLayout.setVisibility(View.GONE);
                descriptionText.setVisibility(View.GONE);
            } else {
                descriptionTopLayout.setVisibility(View.VISIBLE);
                descriptionText.setVisibility(View.VISIBLE);
                influenceText.setText(R.string.minor_soul_influence_description);
            }

            // The middle (influence) section is bound only for the current name; birth-name mode
            // hides it instead.
            super.setMiddleLayout(influenceInfoExpand);
            super.setMiddleArrow(influenceInfo);
            super.setMiddleToggle(influenceContainer);
            super.bindMiddleToggle();

        } else {

            NumerologyHelper calculator = new NumerologyHelper(getContext());
            // The note is shown only when AppUtils.areAdjacentNumbers accepts the reduced solrotec
            // with the parsed birth soul number.
            if (AppUtils.areAdjacentNumbers(ProfileManager.getInstance(getContext()).getActiveProfile().getReducedSolrotec(), calculator.parseNumber(ProfileManager.getInstance(getContext()).getActiveProfile().getSoul())))
                infoTextNote.setVisibility(View.VISIBLE);
            else
                infoTextNote.setVisibility(View.GONE);
            // Soul number 0 gets no lessons block; any other number shows it, with an intro
            // formatted through formatSolroTec.
            if (soulNumber == 0) {
                lessons.setVisibility(View.GONE);
            } else {
                lessons.setVisibility(View.VISIBLE);
                // this.calculator names the field created in onCreate, not the local declared a
                // few lines above.
                lessonsIntro.setText(getString(R.string.soul_lessons, this.calculator.formatSolroTec(soulNumber)));
            }
            calculationText.setText(R.string.soul_description_calculations);
            influenceContainer.setVisibility(View.GONE);
            influenceInfoExpand.setVisibility(View.GONE);
            infoText.setText(R.string.soul_description_info);
            infoTextTitle.setText(R.string.soul_label);
        }

        // The bottom (calculation) section is bound in both modes after its text was set.
        super.setBottomLayout(calculationInfoExpand);
        super.setBottomArrow(calculationInfo);
        super.setBottomToggle(calculationContainer);
        super.bindBottomToggle();

        // The top arrow is attached after the top toggle was bound.
        pathInfo = (ImageView) rootView.findViewById(R.id.path_info);
        super.setTopArrow(pathInfo);

        stringResolver = new LocalizedStrings(getContext());

        if (isCurrentName == false) {

            // For soul number 5 this gives "<package>:string/soul_description_5". The qualified
            // name makes getIdentifier return a string id; it returns 0 when nothing matches.
            String soulDescription = getActivity().getPackageName() + ":string/soul_description_" + soulNumber;
            int id = getActivity().getResources().getIdentifier(soulDescription, "id", getActivity().getPackageName());
            descriptionText.setText(stringResolver.getString2(id));

            // Zero leaves lessonsText untouched, matching the hidden lessons block set above.
            if (soulNumber == 0) {
                // Noop
            } else {
                // Lessons reuse the life path texts. For example, soul number 5 reads
                // "solrotec_5_lessons_text".
                String lessonsName = getActivity().getPackageName() + ":string/solrotec_" + soulNumber + "_lessons_text";
                int lessonsId = getActivity().getResources().getIdentifier(lessonsName, "id", getActivity().getPackageName());
                lessonsText.setText(stringResolver.getString2(lessonsId));
            }

        } else {

            // The description is filled only when the numbers differ, the case in which
            // descriptionText stays visible.
            if (!ProfileManager.getInstance(getContext()).getActiveProfile().getSoul().equals(ProfileManager.getInstance(getContext()).getActiveProfile().getCurrentSoul())) {

                String soulDescription = getActivity().getPackageName() + ":string/soul_description_" + soulNumber;
                int id = getActivity().getResources().getIdentifier(soulDescription, "id", getActivity().getPackageName());

                // The locale in Prefs picks the adaptation. "sr" keeps the birth-name text as is.
                // The listed locales replace a fixed phrase with its "minor" form; for "nl",
                // "Innerlijk " becomes "Secundair Innerlijk ". A null or other locale uses the
                // R.string.soul_urge and R.string.minor_soul_urge pair.
                if (Prefs.getAppLocale(getContext()) != null && Prefs.getAppLocale(getContext()).equals("sr")) {
                    descriptionText.setText(stringResolver.getString2(id));
                } else if (Prefs.getAppLocale(getContext()) != null && Prefs.getAppLocale(getContext()).equals("es")) {
                    descriptionText.setText(stringResolver.getStringReplaced(id, getString(R.string.soul_urge_e), getString(R.string.minor_soul_urge_e)));
                } else if (Prefs.getAppLocale(getContext()) != null && Prefs.getAppLocale(getContext()).equals("pt")) {
                    descriptionText.setText(stringResolver.getStringReplaced(id, "esejo da alma", "esejo da alma menor"));
                } else if (Prefs.getAppLocale(getContext()) != null && Prefs.getAppLocale(getContext()).equals("fr")) {
                    descriptionText.setText(stringResolver.getStringReplaced(id, "ombre de l’âme", "ombre de l’âme mineur"));
                } else if (Prefs.getAppLocale(getContext()) != null && Prefs.getAppLocale(getContext()).equals("nl")) {
                    descriptionText.setText(stringResolver.getStringReplaced(id, "Innerlijk ", "Secundair Innerlijk "));
                } else if (Prefs.getAppLocale(getContext()) != null && Prefs.getAppLocale(getContext()).equals("de")) {
                    descriptionText.setText(stringResolver.getStringReplaced(id, "Herzzahl ", "kleinen Herzzahl "));
                } else {
                    descriptionText.setText(stringResolver.getStringReplaced(id, getString(R.string.soul_urge), getString(R.string.minor_soul_urge)));
                }
            }
        }

        // One helper fills both ad containers, one after the other.
        NumerologyHelper adLoader = new NumerologyHelper(getContext());
        adLoader.loadBannerAd(adContainer1);
        adLoader.loadBannerAd(adContainer2);

        // Expansion is deferred to the first layout pass, and the listener unregisters itself
        // after one run.
        ViewTreeObserver vto = rootView.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    if (isCurrentName) {

                        // Prefs flags are consumed here: after triggering an expand they are reset
                        // to false so the expansion happens once.
                        if (Prefs.isMinorSoulDescriptionShown(getContext())) {
                            SoulFragment.super.scheduleTopExpand();
                            Prefs.setMinorSoulDescriptionShown(getContext(), false);
                        }
                        // Without the influence flag, matching birth and current numbers still
                        // open the middle section, because the description is hidden in that case.
                        if (Prefs.isMinorSoulInfluenceShown(getContext())) {
                            SoulFragment.super.scheduleMiddleExpand();
                            Prefs.setMinorSoulInfluenceShown(getContext(), false);
                        } else {
                            if (ProfileManager.getInstance(getContext()).getActiveProfile().getSoul().equals(ProfileManager.getInstance(getContext()).getActiveProfile().getCurrentSoul()))
                                SoulFragment.super.scheduleMiddleExpand();
                        }

                    } else {

                        // Only the top flag applies in birth-name mode, which has no middle
                        // section.
                        if (Prefs.isSoulDescriptionShown(getContext())) {
                            SoulFragment.super.scheduleTopExpand();
                            Prefs.setSoulDescriptionShown(getContext(), false);
                        }
                    }

                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this); // run only once, after the first layout pass
                }
            });
        }
        return rootView;
    }

    /**
     * Each start shows the soul notice for the host activity, under the same two-activity rule as
     * showNotificationPrompt.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (isAdded()) {
            if (getActivity().getClass().getSimpleName().equals("CurrentNameNumbersActivity"))
                super.showCurrentNameNotice(rootView, (CurrentNameNumbersActivity) getActivity(), "soul");
            else
                super.showBirthNameNotice(rootView, (BirthNameNumbersActivity) getActivity(), "soul");
        }
    }
}
