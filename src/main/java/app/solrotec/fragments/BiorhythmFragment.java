/*
 * Shows the biorhythm texts for one number on a page whose info and calculation behaviour comes
 * from the SolrotecInfoFragment base class. newInstance writes the number into the arguments and
 * onCreate reads it back. onCreateView then hands views to the base class, fills three text views
 * from string resources named after the number, sets the energy note for the active profile and
 * loads one banner ad. After the first layout, a preference flag decides whether the number info
 * expands once, and onStart reports the screen as "biorhythm".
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

public class BiorhythmFragment extends SolrotecInfoFragment {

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
    private FrameLayout adContainer;

    private TextView descriptionText;
    private TextView harmonyText;
    private TextView darkSideText;

    private int number;
    private LocalizedStrings textLoader;

    public BiorhythmFragment() {
        // Required empty public constructor.
    }

    /**
     * Creates the fragment with its number as argument.
     *
     * @param number the biorhythm number to describe.
     * @return a new instance of this fragment.
     */
    public static BiorhythmFragment newInstance(int number) {
        // The number is boxed and stored as a Serializable under "bundle_number", the key onCreate
        // reads. Arguments set here are kept when the framework recreates the fragment through the
        // empty constructor.
        Bundle args = new Bundle();
        args.putSerializable("bundle_number", number);
        BiorhythmFragment fragment = new BiorhythmFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void trackScreenView() {
        trackScreen(fragmentView, (SolrotecActivity) getActivity(), "biorhythm");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must come from newInstance: with no arguments, getArguments() is null and
        // this line throws. Running in onCreate sets number before onCreateView builds resource
        // names from it.
        number = (Integer) getArguments().getSerializable("bundle_number");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.biorhythm_solrotec_fragment, container, false);
        this.fragmentView = view;

        adContainer = view.findViewById(R.id.ad_container);

        // Bind the elements.
        infoLabel = view.findViewById(R.id.info_label);
        setInfoLabel(infoLabel);
        numberInfo = view.findViewById(R.id.number_info_expand);
        setNumberInfo(numberInfo);
        pathInfo = view.findViewById(R.id.path_info);
        setPathInfo(pathInfo);

        calculationInfo = view.findViewById(R.id.calculation_info);
        calculationLabel = view.findViewById(R.id.calculation_label);
        calculationInfoExpand = view.findViewById(R.id.calculation_info_expand);

        // Only when this check passes are the calculation views handed to the base class and set
        // up. Otherwise the setters are skipped and the label and its expandable layout are hidden
        // with GONE, so they take no space.
        if (AppUtils.isExtendedLanguage(getContext())) {
            setCalculationInfoExpand(calculationInfoExpand);
            setCalculationInfo(calculationInfo);
            setCalculationLabel(calculationLabel);
            setupCalculationInfo();
        } else {
            calculationLabel.setVisibility(View.GONE);
            calculationInfoExpand.setVisibility(View.GONE);
        }

        textLoader = new LocalizedStrings(getContext());

        descriptionText = view.findViewById(R.id.biorhythm_description);
        String descriptionResString = getActivity().getPackageName() + ":string/biorhythm_" + number + "_description_text";
        // For example, number 7 gives biorhythm_7_description_text. The string type written in the
        // name picks a string resource, and a name with no entry yields id 0.
        int descriptionResId = getActivity().getResources().getIdentifier(descriptionResString, "id", getActivity().getPackageName());
        descriptionText.setText(textLoader.getString2(descriptionResId));

        harmonyText = view.findViewById(R.id.biorhythm_harmony);
        String harmonyResString = getActivity().getPackageName() + ":string/biorhythm_" + number + "_harmony_description";
        int harmonyResId = getActivity().getResources().getIdentifier(harmonyResString, "id", getActivity().getPackageName());
        harmonyText.setText(textLoader.getString2(harmonyResId));

        darkSideText = view.findViewById(R.id.biorhythm_dark_side);
        String darkSideResString = getActivity().getPackageName() + ":string/biorhythm_" + number + "_darkside_description";
        // Suffixes differ per text: _description_text, _harmony_description and
        // _darkside_description, with darkside as one word, so a resource named any other way is
        // not found.
        int darkSideResId = getActivity().getResources().getIdentifier(darkSideResString, "id", getActivity().getPackageName());
        darkSideText.setText(textLoader.getString2(darkSideResId));

        energyNote = view.findViewById(R.id.note_diff_energy);

        // Visibility is set in both branches, so the note follows the active profile whatever the
        // layout default is.
        if (AppUtils.isNeighbourCycle(ProfileManager.getInstance(getContext()).getActiveProfile()))
            energyNote.setVisibility(View.VISIBLE);
        else
            energyNote.setVisibility(View.GONE);

        // Load the banner ad.
        NumerologyHelper numerologyHelper = new NumerologyHelper(getContext());
        numerologyHelper.loadBannerAd(adContainer);

        // Save the fragment view for later use.
        setFragmentView(view);

        // After the first layout, expand the number info once if requested.
        ViewTreeObserver observer = view.getViewTreeObserver();
        // Adding a listener to a dead observer throws IllegalStateException. When it is dead, no
        // listener is added and the preference flag is left set.
        if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Clearing the flag after expanding makes this a one-time expansion until the
                    // flag is set again. By now the view has been measured.
                    if (Prefs.isAttitudeDescriptionShown(getContext())) {
                        expandNumberInfo();
                        Prefs.setAttitudeDescriptionShown(getContext(), false);
                    }

                    // The observer is fetched again because the captured one may have been
                    // replaced after attaching. Removal happens whatever the flag, so this runs
                    // once per created view.
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart follows onCreateView, so fragmentView is set here, and every restart reports the
        // screen again.
        trackScreen(fragmentView, (SolrotecActivity) getActivity(), "biorhythm");
    }
}
