/*
 * Shows the text for one maturity number, taken from the "bundle_number" argument, with a
 * collapsible description section at the top and a collapsible calculation section at the bottom.
 * The expand/collapse wiring belongs to NumberInfoFragment: this class only passes it the label,
 * layout and arrow views before asking it to bind them. onCreate parses the number. onCreateView
 * then looks up the matching string resource, and decides whether to load a banner ad or hide it.
 * A one-shot layout listener opens the top section on the first layout, but only if a stored
 * preference asks for it, and then clears that preference.
 */
package app.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.talvivan.numerologija.R;
import com.talvivan.numerologija.activities.MaturityActivity;

import app.data.Prefs;
import app.data.LocalizedStrings;
import app.data.NumerologyHelper;
import app.fragments.NumberInfoFragment;

import net.cachapa.expandablelayout.ExpandableLayout;

public class MaturityFragment extends NumberInfoFragment {

    private TextView descriptionText;
    private View calculationInfo;
    private FirebaseRemoteConfig remoteConfig;

    private boolean firstLoad = true;

    private int maturityNumber;

    private AdView adView;
    private ImageView pathInfoIcon;
    private LocalizedStrings descriptionHelper;
    private NumerologyHelper numerologyHelper;

    private View infoLabel;
    private View calculationLabel;
    private TextView calculationText;
    private ExpandableLayout numberInfoExpand;
    private ExpandableLayout calculationExpand;

    private View rootView;

    /**
     * Stores the number as a Serializable String under "bundle_number". onCreate reads the same
     * key back, so the two must stay in sync.
     */
    public static MaturityFragment newInstance(String number) {
        MaturityFragment fragment = new MaturityFragment();
        Bundle args = new Bundle();
        args.putSerializable("bundle_number", number);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Public entry to the base class's maturity notice. It reuses the root view kept by
     * onCreateView. The host activity must be a MaturityActivity, or the cast throws
     * ClassCastException.
     */
    public void showNotificationPrompt() {
        super.showMaturityNotice(rootView, (MaturityActivity) getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        numerologyHelper = new NumerologyHelper(getContext());
        // Runs before onCreateView, so maturityNumber is ready when the description resource name
        // is built.
        maturityNumber = numerologyHelper.parseNumber((String) getArguments().getSerializable("bundle_number"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_maturity, container, false);
        rootView = view;

        infoLabel = view.findViewById(R.id.info_label);
        super.setTopToggle(infoLabel);
        numberInfoExpand = (ExpandableLayout) view.findViewById(R.id.number_info_expand);
        super.setTopLayout(numberInfoExpand);
        pathInfoIcon = (ImageView) view.findViewById(R.id.path_info);
        super.setTopArrow(pathInfoIcon);
        
        super.setTopLayout(numberInfoExpand);
        super.setTopToggle(infoLabel);

        super.bindTopToggle(view);


        descriptionText = (TextView) view.findViewById(R.id.description_text);

        calculationInfo = view.findViewById(R.id.calculation_info);
        calculationExpand = (ExpandableLayout) view.findViewById(R.id.calculation_info_expand);
        calculationText = (TextView) view.findViewById(R.id.calculation_text);
        calculationLabel = view.findViewById(R.id.calculation_label);

        super.setBottomLayout(calculationExpand);
        super.setBottomArrow(calculationInfo);
        super.setBottomToggle(calculationLabel);

        super.bindBottomToggle();

        descriptionHelper = new LocalizedStrings(getContext());

        // The resource name is built from the parsed number, for example 7 gives
        // "<package>:string/maturity_description_7". Every number this screen can receive needs a
        // string with that name.
        String stringName = getActivity().getPackageName() + ":string/maturity_description_" + maturityNumber;
        // Because stringName is fully qualified as package:type/entry, getIdentifier takes the
        // type from the name ("string") rather than from the "id" argument. It returns 0 when no
        // such resource exists.
        int id = getActivity().getResources().getIdentifier(stringName, "id",
                getActivity().getPackageName());

        descriptionText.setText(descriptionHelper.getString2(id));

        adView = (AdView) view.findViewById(R.id.adview_1);
        NumerologyHelper adHelper = new NumerologyHelper(getContext());

        remoteConfig= FirebaseRemoteConfig.getInstance();

        // The banner is requested only when the user is neither ad-free nor pro and the stored ads
        // status equals 1. In every other case it is hidden.
        if (!Prefs.isAdFreeOrPro(getContext()) && Prefs.getAdsStatus(getContext()) == 1) {
            AdRequest adRequest = adHelper.buildAdRequest();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    if (adView != null) {
                        adView.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            if (adView != null) {
                adView.setVisibility(View.GONE);
            }
        }

        bindTopToggle(view);

        ViewTreeObserver vto = view.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The preference works as a one-time request: the top section is
                            // expanded, then the flag is reset, so later visits open collapsed
                            // until something sets the flag again.
                            if (Prefs.isMaturityDescriptionShown(getContext())) {
                                scheduleTopExpand();
                                Prefs.setMaturityDescriptionShown(getContext(), false);
                            }

                            // The listener removes itself after its first call, so the check runs
                            // once for each created view and not on every relayout.
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Shows the notice every time the fragment becomes visible, not only when its view is
        // created.
        super.showMaturityNotice(rootView, (MaturityActivity) getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The banner goes with the view it was loaded in.
        if (adView != null) {
            adView.destroy();
        }
    }
}
