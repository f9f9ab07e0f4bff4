/*
 * Shows the birthday text for one number. newInstance writes the number into the arguments, and
 * onCreate reads it back. onCreateView hands the info, path and calculation views to the
 * SolrotecInfoFragment base class, fills one description from a string resource named after the
 * number and loads one banner ad. After the first layout, the number info expands once when the
 * day-of-birth preference flag is set, and onStart reports the screen as "birthday".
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

public class BirthdayFragment extends SolrotecInfoFragment {

    private boolean initialized = true;

    private int number;
    private LocalizedStrings textLoader;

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

    public BirthdayFragment() {
        // Required empty public constructor.
    }

    /**
     * Creates the fragment with its number as argument.
     *
     * @param number the birthday number to describe.
     * @return a new instance of this fragment.
     */
    public static BirthdayFragment newInstance(int number) {
        // Stored under "bundle_number" as a boxed Integer, the key and type onCreate casts back.
        // Arguments survive recreation through the empty constructor.
        Bundle args = new Bundle();
        args.putSerializable("bundle_number", number);
        BirthdayFragment fragment = new BirthdayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void trackScreenView() {
        trackScreen(fragmentView, (SolrotecActivity) getActivity(), "birthday");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments from newInstance, getArguments() is null and this throws. Reading here
        // means number is ready before onCreateView.
        number = (Integer) getArguments().getSerializable("bundle_number");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.birthday_solrotec_fragment, container, false);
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

        // When the check fails, the calculation setters are never called and the label and
        // expandable layout are removed from layout with GONE.
        if (AppUtils.isExtendedLanguage(getContext())) {
            setCalculationInfoExpand(calculationInfoExpand);
            setCalculationInfo(calculationInfo);
            setCalculationLabel(calculationLabel);
            setupCalculationInfo();
        } else {
            calculationLabel.setVisibility(View.GONE);
            calculationInfoExpand.setVisibility(View.GONE);
        }

        descriptionText = view.findViewById(R.id.birthday_description);

        textLoader = new LocalizedStrings(getContext());

        String descriptionResString = getActivity().getPackageName() + ":string/birthday_" + number + "_description_text";
        // For example, number 12 gives birthday_12_description_text. The string type in the name
        // picks the resource, and a missing entry yields id 0.
        int descriptionResId = getActivity().getResources().getIdentifier(descriptionResString, "id", getActivity().getPackageName());
        descriptionText.setText(textLoader.getString2(descriptionResId));

        NumerologyHelper numerologyHelper = new NumerologyHelper(getContext());
        // The single ad slot bound at the top is handed to a helper created for this view.
        numerologyHelper.loadBannerAd(adContainer);

        // Save the fragment view for later use.
        setFragmentView(view);

        // After the first layout, expand the number info once if requested.
        ViewTreeObserver observer = view.getViewTreeObserver();
        // A dead observer would throw on add, so in that case no listener is registered and the
        // flag stays set.
        if (observer.isAlive()) {
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The flag is cleared right after expanding, so later views of this page open
                    // collapsed until it is set again.
                    if (Prefs.isDayOfBirthDescriptionShown(getContext())) {
                        expandNumberInfo();
                        Prefs.setDayOfBirthDescriptionShown(getContext(), false);
                    }

                    // The observer is looked up again because the one captured earlier may have
                    // been replaced. The listener removes itself on its first call, whatever the
                    // flag.
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Called on each start, after onCreateView has set fragmentView.
        trackScreen(fragmentView, (SolrotecActivity) getActivity(), "birthday");
    }
}
