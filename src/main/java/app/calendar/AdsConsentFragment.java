/*
 * Shows an onboarding page whose three controls report to the host activity through
 * AdsConsentListener, which is taken from the activity on attach and dropped on detach. The page
 * announces itself once its view exists. Asking for the form first blocks both choices behind a
 * loading overlay, and only the host can lift that again through setLoading.
 */
package app.calendar;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talvivan.numerologija.R;

import app.data.LocalizedStrings;

/**
 * Onboarding page that asks how ads may be shown. "Choose" opens the consent form through the
 * host (which answers through its consent callbacks and calls setLoading(false) when the form
 * fails or is declined); "Continue without" goes on with ads switched off.
 */
public class AdsConsentFragment extends Fragment {

    private AdsConsentListener listener;

    private View loadingLayout;
    private View chooseButton;
    private View continueButton;
    private View backArrow;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement AdsConsentListener.
        listener = (AdsConsentListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_ads_consent, container, false);

        TextView consentText = view.findViewById(R.id.ads_consent_text);
        loadingLayout = view.findViewById(R.id.loading_layout);
        chooseButton = view.findViewById(R.id.choose_ads_consent);
        continueButton = view.findViewById(R.id.continue_without_ads);
        backArrow = view.findViewById(R.id.back_arrow);

        consentText.setText(new LocalizedStrings(getContext()).getString2(R.string.ads_consent_text));

        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The overlay goes up before the request, so a second tap cannot ask for another
                // form; it stays up until the host calls setLoading(false).
                setLoading(true);
                listener.onConsentFormRequested();
            }
        });

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onContinueWithoutAds();
            }
        });

        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The skip is reported before the back navigation, so the host hears it while this
                // page is still in place.
                listener.onConsentSkipped();
                getActivity().onBackPressed();
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reported only once the views exist, so from here on a host call to setLoading reaches
        // real views instead of being ignored.
        listener.onConsentPageShown();
    }

    /**
     * Shows the loading overlay while the consent form is open; the choices are blocked meanwhile.
     */
    public void setLoading(boolean loading) {
        // Before onCreateView the view fields are unset, so a call that early does nothing instead
        // of throwing.
        if (loadingLayout == null) return;
        loadingLayout.setVisibility(loading ? View.VISIBLE : View.GONE);
        chooseButton.setEnabled(!loading);
        continueButton.setEnabled(!loading);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment keeps no reference to the activity it was detached from.
        listener = null;
    }

    public interface AdsConsentListener {
        // The page is shown
        void onConsentPageShown();

        // The page was left with the back arrow, without a choice
        void onConsentSkipped();

        // Go on with ads switched off (no consent to ads)
        void onContinueWithoutAds();

        // The user asked for the consent form
        void onConsentFormRequested();
    }
}
