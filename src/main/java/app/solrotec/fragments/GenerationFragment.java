/*
 * Shows the generation text for one number. newInstance writes the number into the arguments, and
 * onCreate reads it. onCreateView gives the info, path and calculation views to the
 * SolrotecInfoFragment base class and resolves one string resource named after the number into the
 * description view. It then loads one banner ad. A one-shot layout listener expands the number
 * info when the generation preference flag is set and then clears the flag, and onStart reports
 * the screen as "generation".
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

import net.cachapa.expandablelayout.ExpandableLayout;

public class GenerationFragment extends SolrotecInfoFragment {

    private boolean initialized = true;

    // UI elements.
    private View fragmentView;
    private View infoLabel;
    private ExpandableLayout numberInfo;
    private View calculationLabel;
    private View calculationInfo;
    private ExpandableLayout calculationInfoExpand;

    private ImageView pathInfo;

    private FrameLayout adContainer;

    private TextView descriptionText;

    /**
     * Read from the arguments in onCreate and used only to build resource names. A value with no
     * matching string gives id 0.
     */
    private int number;
    private LocalizedStrings textLoader;

    public GenerationFragment() {
        // Required empty public constructor.
    }

    /**
     * Creates the fragment with its number as argument.
     *
     * @param number the generation number to describe.
     * @return a new instance of this fragment.
     */
    public static GenerationFragment newInstance(int number) {
        // Boxed and saved under "bundle_number", matching the cast in onCreate. Arguments persist
        // when the framework recreates the fragment.
        Bundle args = new Bundle();
        args.putSerializable("bundle_number", number);
        GenerationFragment fragment = new GenerationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void trackScreenView() {
        trackScreen(fragmentView, (SolrotecActivity) getActivity(), "generation");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This depends on creation through newInstance, since getArguments() is null otherwise and
        // this line throws.
        number = (Integer) getArguments().getSerializable("bundle_number");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.generation_solrotec_fragment, container, false);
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

        // If the check fails, the base class never receives the calculation views and the label
        // and its expandable layout are hidden with GONE.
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

        descriptionText = view.findViewById(R.id.generation_description);
        String descriptionResString = getActivity().getPackageName() + ":string/generation_" + number + "_description_text";
        // For example, number 4 gives generation_4_description_text. The string type in the name
        // selects the resource, and a name with no entry yields id 0.
        int descriptionResId = getActivity().getResources().getIdentifier(descriptionResString, "id", getActivity().getPackageName());
        descriptionText.setText(textLoader.getString2(descriptionResId));

        NumerologyHelper numerologyHelper = new NumerologyHelper(getContext());
        // A new helper per view creation is given the page's single ad slot.
        numerologyHelper.loadBannerAd(adContainer);

        // Save the fragment view for later use.
        setFragmentView(view);

        // After the first layout, expand the number info once if requested.
        ViewTreeObserver observer = view.getViewTreeObserver();
        // Adding to an observer that is no longer alive throws. In that case nothing is registered
        // and the flag stays set.
        if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Clearing the flag after expanding limits the automatic expansion to one view
                    // until the flag is set again.
                    if (Prefs.isGenerationDescriptionShown(getContext())) {
                        expandNumberInfo();
                        Prefs.setGenerationDescriptionShown(getContext(), false);
                    }

                    // The observer is fetched anew because the captured one may have been
                    // replaced. The listener removes itself on the first layout pass, so it runs
                    // once per view.
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports again on each start. fragmentView is already set because onCreateView runs
        // earlier.
        trackScreen(fragmentView, (SolrotecActivity) getActivity(), "generation");
    }
}
