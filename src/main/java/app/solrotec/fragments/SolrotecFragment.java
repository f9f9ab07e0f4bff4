/*
 * onCreate takes the solrotec number from the arguments that newInstance wrote. onCreateView gives
 * the info, calculation and path views to the SolrotecInfoFragment base class and resolves text
 * resources named after that number. It shares one NumerologyHelper across the ad slots and shows
 * the energy note only when AppUtils.isNeighbourCycle holds for the active profile. A global
 * layout listener expands the number info once when the solrotec preference flag is set, then
 * clears the flag. Both onStart and trackScreenView report the screen as "solrotec".
 */
package app.solrotec.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvivan.numerologija.R;
import com.talvivan.numerologija.activities.SolrotecActivity;

import app.calendar.SolrotecInfoFragment;
import app.data.Prefs;
import app.data.LocalizedStrings;
import app.data.NumerologyHelper;
import app.data.AppUtils;
import app.data.ProfileManager;

import net.cachapa.expandablelayout.ExpandableLayout;

/**
 * Detail page for one solrotec number. Seven texts are looked up by that number, and banner ads
 * are loaded into three separate slots.
 */
public class SolrotecFragment extends SolrotecInfoFragment {

    private boolean initialized = true;

    // UI elements.
    private View fragmentView;
    private View infoLabel;
    private ExpandableLayout numberInfo;
    private View calculationLabel;
    private View calculationInfo;
    private ExpandableLayout calculationInfoExpand;

    private ImageView pathInfo;
    private View energyNote;

    private FrameLayout adContainer1;
    private FrameLayout adContainer2;
    private FrameLayout adContainer3;

    private TextView descriptionText;
    private TextView darkSideText;
    private TextView lessonsText;
    private TextView workText;
    private TextView loveText;
    private TextView healthText;
    private TextView goalsText;

    /**
     * Set in onCreate from the arguments. It only serves to build resource entry names, so values
     * without strings give id 0.
     */
    private int number;
    private LocalizedStrings textLoader;

    public SolrotecFragment() {
        // Required empty public constructor.
    }

    /**
     * Creates the fragment with its number as argument.
     *
     * @param number value of the solrotec number.
     * @return a new instance of this fragment.
     */
    public static SolrotecFragment newInstance(int number) {
        // Saved as a Serializable under "bundle_number", the key onCreate casts back to Integer.
        // Arguments are kept when the framework recreates the fragment through the empty
        // constructor.
        Bundle args = new Bundle();
        args.putSerializable("bundle_number", number);
        SolrotecFragment fragment = new SolrotecFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same report as onStart. Called before onCreateView, it passes a null fragmentView.
     */
    public void trackScreenView() {
        trackScreen(fragmentView, (SolrotecActivity) getActivity(), "solrotec");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Creating the fragment without newInstance leaves getArguments() null, and this line
        // throws. Reading here makes number ready before onCreateView.
        number = (Integer) getArguments().getSerializable("bundle_number");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.solrotec_solrotec_fragment, container, false);
        this.fragmentView = view;

        // This layout has three ad slots instead of one, each loaded further down.
        adContainer1 = view.findViewById(R.id.ad_container1);
        adContainer2 = view.findViewById(R.id.ad_container2);
        adContainer3 = view.findViewById(R.id.ad_container3);

        // Bind the elements.
        infoLabel = view.findViewById(R.id.info_label);
        setInfoLabel(infoLabel);
        numberInfo = view.findViewById(R.id.number_info_expand);
        setNumberInfo(numberInfo);

        calculationInfo = view.findViewById(R.id.calculation_info);
        calculationLabel = view.findViewById(R.id.calculation_label);
        calculationInfoExpand = view.findViewById(R.id.calculation_info_expand);

        // Only on a passing check are the calculation views handed to the base class and set up.
        // Otherwise the setters are skipped and the label and expandable layout are hidden with
        // GONE.
        if (AppUtils.isExtendedLanguage(getContext())) {
            setCalculationInfoExpand(calculationInfoExpand);
            setCalculationInfo(calculationInfo);
            setCalculationLabel(calculationLabel);
            setupCalculationInfo();
        } else {
            calculationLabel.setVisibility(View.GONE);
            calculationInfoExpand.setVisibility(View.GONE);
        }

        pathInfo = view.findViewById(R.id.path_info);
        setPathInfo(pathInfo);

        textLoader = new LocalizedStrings(getContext());

        descriptionText = view.findViewById(R.id.solrotec_description);
        String descriptionResString = getActivity().getPackageName() + ":string/solrotec_" + number + "_description_text";
        // The fully qualified package:string/entry name resolves to a string resource. For
        // example, number 11 gives solrotec_11_description_text, and the same pattern with other
        // suffixes covers every text below. A name with no entry yields id 0.
        int descriptionResId = getActivity().getResources().getIdentifier(descriptionResString, "id", getActivity().getPackageName());
        descriptionText.setText(textLoader.getString2(descriptionResId));

        darkSideText = view.findViewById(R.id.solrotec_dark_side);
        // Here the suffix is _dark_side_text with underscores, e.g. solrotec_11_dark_side_text.
        String darkSideResString = getActivity().getPackageName() + ":string/solrotec_" + number + "_dark_side_text";
        int darkSideResId = getActivity().getResources().getIdentifier(darkSideResString, "id", getActivity().getPackageName());
        // This text alone goes through getHtml, while every other text here uses getString2. Its
        // resource may carry markup, which the other texts do not rely on.
        darkSideText.setText(textLoader.getHtml(darkSideResId));

        lessonsText = view.findViewById(R.id.solrotec_lessons);
        String lessonsResString = getActivity().getPackageName() + ":string/solrotec_" + number + "_lessons_text";
        // The remaining texts follow one pattern: solrotec_N_ plus lessons, work, love, health or
        // goals, then _text. Each is read through getString2.
        int lessonsResId = getActivity().getResources().getIdentifier(lessonsResString, "id", getActivity().getPackageName());
        lessonsText.setText(textLoader.getString2(lessonsResId));

        workText = view.findViewById(R.id.solrotec_work);
        String workResString = getActivity().getPackageName() + ":string/solrotec_" + number + "_work_text";
        int workResId = getActivity().getResources().getIdentifier(workResString, "id", getActivity().getPackageName());
        workText.setText(textLoader.getString2(workResId));

        loveText = view.findViewById(R.id.solrotec_love);
        String loveResString = getActivity().getPackageName() + ":string/solrotec_" + number + "_love_text";
        int loveResId = getActivity().getResources().getIdentifier(loveResString, "id", getActivity().getPackageName());
        loveText.setText(textLoader.getString2(loveResId));

        healthText = view.findViewById(R.id.solrotec_health);
        String healthResString = getActivity().getPackageName() + ":string/solrotec_" + number + "_health_text";
        int healthResId = getActivity().getResources().getIdentifier(healthResString, "id", getActivity().getPackageName());
        healthText.setText(textLoader.getString2(healthResId));

        goalsText = view.findViewById(R.id.solrotec_goals);
        String goalsResString = getActivity().getPackageName() + ":string/solrotec_" + number + "_goals_text";
        int goalsResId = getActivity().getResources().getIdentifier(goalsResString, "id", getActivity().getPackageName());
        goalsText.setText(textLoader.getString2(goalsResId));

        // Load the banner ads.
        NumerologyHelper numerologyHelper = new NumerologyHelper(getContext());
        // One helper instance serves all three slots, and each slot gets its own loadBannerAd
        // call.
        numerologyHelper.loadBannerAd(adContainer1);
        numerologyHelper.loadBannerAd(adContainer2);
        numerologyHelper.loadBannerAd(adContainer3);

        energyNote = view.findViewById(R.id.note_diff_energy);

        // Both branches set visibility, so the note always matches the active profile regardless
        // of the layout default.
        if (AppUtils.isNeighbourCycle(ProfileManager.getInstance(getContext()).getActiveProfile()))
            energyNote.setVisibility(View.VISIBLE);
        else
            energyNote.setVisibility(View.GONE);

        // Save the fragment view for later use.
        setFragmentView(view);

        // After the first layout, expand the number info once if requested.
        ViewTreeObserver observer = view.getViewTreeObserver();
        // A dead observer would throw on add. When it is dead, no listener is added and the flag
        // stays set for a later view.
        if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The flag is cleared right after expanding, so the next view of this page
                    // opens collapsed until the flag is set again. The view has been measured by
                    // this point.
                    if (Prefs.isSolrotecDescriptionShown(getContext())) {
                        expandNumberInfo();
                        Prefs.setSolrotecDescriptionShown(getContext(), false);
                    }

                    // The observer is fetched again because the captured one may have been
                    // replaced after attaching. Removal happens on the first callback whatever the
                    // flag, so it runs once per view.
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart follows onCreateView, so fragmentView is set, and the screen is reported again
        // on each restart.
        trackScreen(fragmentView, (SolrotecActivity) getActivity(), "solrotec");
    }

}
