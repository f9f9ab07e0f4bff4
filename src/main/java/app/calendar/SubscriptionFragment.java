/*
 * Shows an in-app store or a subscription offer screen, depending on the mode given to
 * newInstance. Mode 0 builds the store layout with purchase-state icons. Any other mode builds the
 * pro offer layout, and mode 2 shows a skip button instead of close. Offer and store details
 * arrive through PurchaseHelper listener callbacks, which switch to the UI thread and build the
 * chosen layout once both have loaded, or show a no-connection frame on error. Pressing subscribe
 * starts a yearly or monthly purchase; onProPurchased then plays a success animation and, after a
 * delay, finishes the host activity, tells the OfferListener, or redraws the icons, according to
 * the mode.
 */
package app.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.talvivan.numerologija.R;
import com.talvivan.numerologija.purchases.PurchaseHelper;

import app.data.AppUtils;
import app.data.Prefs;
import app.data.ProfileManager;

import java.text.NumberFormat;
import java.util.Currency;

public class SubscriptionFragment extends androidx.fragment.app.Fragment implements PurchaseHelper.PurchaseListener {

    /**
     * Read from the arguments in onCreate and 0 when they are missing. 0 selects the store layout,
     * any other value the offer layout, and 1 and 2 also decide what happens after a purchase.
     */
    private int showOfferMode;
    private ImageView backArrow;
    private FrameLayout cancelSubButton;
    private View skipButton;

    private View noConnectionFrame;
    /**
     * Exactly one of storeView and proOfferView is made visible, by setupLayoutOne or
     * setupProLayout.
     */
    private View storeView;
    private View proOfferView;

    private View karmicNumbersLayout;
    private LottieAnimationView doneAnimation;
    private View progressBar;
    private View loadingFrame;
    private View tryAgainButton;
    /**
     * Kept as a field so setup methods run later from listener callbacks can still look up views
     * after onCreateView has returned.
     */
    private View rootView;

    // Layout one
    private ProfileManager profileManager;
    private View closeNoConnectionView;
    private View privacyLayout;
    private View privacyPolicyText;
    private View termsText;
    /**
     * Points at pro_layout_1 in the store layout or pro_layout_2 in the offer layout;
     * setupOfferButtons finds all of its views inside whichever one is current.
     */
    private View proLayout;
    private View proStoreOffer;
    private View removeAdsBoughtIconsLayout;
    private View removeAdsPendingIconsLayout;
    private View coffeeBoughtIcon;
    private View coffeePendingIcon;
    private View bookBoughtIcon;
    private View bookPendingIcon;
    private View proBoughtIconsLayout;
    private View proPendingIconsLayout;

    private TextView yearlySaveLine;

    /**
     * Gates resumePendingPurchase; onCreateView sets it to false once the layout is built.
     */
    private boolean retryPending;

    // This offer screen
    private boolean yearlySelected = true;

    private View monthlyOfferButton, yearlyOfferButton;
    private View subscribeButton;
    private TextView offerInfoText;
    private TextView offerInfoTextInverted;
    private TextView yearlyPriceText;
    private TextView monthlyPriceText;
    private TextView loyaltyNote;
    private ImageView closeButton;

    // Callback
    private OfferListener offerListener;

    /**
     * Echoed back in the result Intent when mode 1 finishes after a purchase; may be null.
     */
    private String activityRequest;

    // Data
    private PurchaseHelper purchaseHelper;

    /**
     * Set by onSubscriptionsLoaded and onDetailsLoaded respectively; the layout is built when the
     * second of the two arrives, and neither flag is ever reset.
     */
    private boolean offersReady;
    private boolean storeReady;
    /**
     * True only for mode 2, and passed to setCloseOrSkipVisible so the offer layout shows skip
     * rather than close.
     */
    private boolean directProOffer;
    /**
     * Both strings are filled by updatePrices and read by updateOfferInfo, so updatePrices has to
     * run first or the texts would show null.
     */
    private String yearlyPriceFormatted;
    private String yearlySavingPercent;

    /**
     * The host activity must implement this, since onAttach casts its context to it. Skip is only
     * shown in mode 2, and onOfferAccepted is only called in mode 2.
     */
    public interface OfferListener {
        void onSkip();

        void onOfferAccepted();
    }

    // Saving of the yearly plan against twelve monthly payments, and the yearly price per month
    private void updatePrices() {
        // Prices are in micro-units (1,000,000 per currency unit). A zero monthly price shows a
        // saving of 0%, since the saving below divides by twelve times it.
        long oneMonthCost = purchaseHelper.getOffers().getMonthly().getPriceMicros();
        long oneYearCost = purchaseHelper.getOffers().getYearly().getPriceMicros();
        long monthlyPriceEscalated = oneMonthCost * 12;
        // Integer division of longs. For example, a monthly price of 2,000,000 and a yearly price
        // of 18,000,000 give 24,000,000 for twelve months, 1,800,000,000 / 24,000,000 = 75, and a
        // saving of 100 - 75 = 25, shown as "25%". A yearly price above twelve monthly payments
        // gives a negative figure.
        long percentage = monthlyPriceEscalated > 0 ? 100 - (oneYearCost * 100) / monthlyPriceEscalated : 0;
        yearlySavingPercent = Integer.toString((int) percentage) + "%";

        String currencyCode = purchaseHelper.getOffers().getYearly().getCurrencyCode();
        // Currency.getInstance throws IllegalArgumentException for a code it does not recognise.
        Currency currency = Currency.getInstance(currencyCode);
        NumberFormat currencyInstance = NumberFormat.getCurrencyInstance();
        int maxDigits = 2;
        currencyInstance.setMaximumFractionDigits(maxDigits);
        currencyInstance.setCurrency(currency);
        double yearly = oneYearCost;
        // 1.2E07 is 1,000,000 micros per unit times 12 months, which gives the yearly price per
        // month. For example, 18,000,000 / 12,000,000 = 1.5, formatted in the default locale with
        // at most two decimals.
        String formattedFloat = currencyInstance.format(yearly / 1.2E07);
        yearlyPriceFormatted = formattedFloat;
    }

    /**
     * The two argument keys written here are the ones onCreate reads back.
     */
    public static SubscriptionFragment newInstance(int offerMode, String activityRequest) {
        SubscriptionFragment fragment = new SubscriptionFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("show_offer_page_intent", offerMode);
        bundle.putString("activity_request", activityRequest);
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Swaps the spinner for the Lottie done animation, restarted from frame 0, and acts on the
     * purchase only after a 3000 ms delay so the animation can play.
     */
    private void playPurchaseSuccess() {
        progressBar.setVisibility(View.GONE);
        doneAnimation.setVisibility(View.VISIBLE);
        doneAnimation.setProgress(0);
        doneAnimation.playAnimation();
        // The no-argument Handler binds to the calling thread's Looper; this method is reached
        // through runOnUiThread, so the delayed task runs on the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been removed during the delay, and getActivity would then
                // be null.
                if (!isAdded()) {
                    return;
                }
                if (showOfferMode == 1) {
                    getActivity().setResult(Activity.RESULT_OK);
                    // When the caller supplied a request string it is returned in the result
                    // Intent so the caller can tell which request succeeded; otherwise a bare
                    // RESULT_OK is set.
                    if (activityRequest != null) {
                        Intent data = new Intent();
                        data.putExtra("activity_request", activityRequest);
                        getActivity().setResult(Activity.RESULT_OK, data);
                    } else {
                        getActivity().setResult(Activity.RESULT_OK);
                    }
                    getActivity().finish();
                } else if (showOfferMode == 2) {
                    if (offerListener != null) {
                        offerListener.onOfferAccepted();
                    }
                } else {
                    // In the store layout the screen stays open, so the loading frame is hidden
                    // and the icons are redrawn from the updated preferences.
                    setLoadingVisible(false);
                    updateIcons();
                }
            }
        }, 3000);
    }

    /**
     * Swaps the selected and unselected backgrounds between the two plan buttons according to
     * yearlySelected.
     */
    private void updateOfferBackgrounds() {
        if (yearlySelected) {
            yearlyOfferButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.purchase_selected));
            monthlyOfferButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.purchase_unselected));
        } else {
            yearlyOfferButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.purchase_unselected));
            monthlyOfferButton.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.purchase_selected));
        }
    }

    /**
     * Rewrites the saving line and the offer description for the current subscription mode and
     * selected plan. It relies on updatePrices having filled yearlySavingPercent and
     * yearlyPriceFormatted.
     */
    private void updateOfferInfo() {
        yearlySaveLine.setText(getResources().getString(R.string.yearly_save_line, yearlySavingPercent));
        // Modes 1 and 2 show a loyalty note, mode 3 uses the trial strings, and any value outside
        // 0 to 3 leaves all texts as they were.
        int show = purchaseHelper.getSubscriptionMode();
        switch (show) {
            case 0:
                loyaltyNote.setVisibility(View.GONE);
                // In every case only the yearly branch also fills offerInfoTextInverted; choosing
                // monthly leaves it showing the last yearly text.
                if (yearlySelected) {
                    offerInfoText.setText(getResources().getString(R.string.offer_info_base_y, yearlySavingPercent, yearlyPriceFormatted));
                    offerInfoTextInverted.setText(getResources().getString(R.string.offer_info_base_y, yearlySavingPercent, yearlyPriceFormatted));
                } else {
                    offerInfoText.setText(R.string.offer_info_base_m);
                }
                break;
            case 1:
                loyaltyNote.setVisibility(View.VISIBLE);
                loyaltyNote.setText(R.string.offer_loyalty_info_6m);
                if (yearlySelected) {
                    offerInfoText.setText(getResources().getString(R.string.offer_info_loyalty_y_6m, purchaseHelper.getOffers().getYearly().getFormattedPrice()));
                    offerInfoTextInverted.setText(getResources().getString(R.string.offer_info_loyalty_y_6m, purchaseHelper.getOffers().getYearly().getFormattedPrice()));
                } else {
                    offerInfoText.setText(R.string.offer_info_base_m);
                }
                break;
            case 2:
                loyaltyNote.setVisibility(View.VISIBLE);
                loyaltyNote.setText(R.string.offer_loyalty_info_1y);
                if (yearlySelected) {
                    offerInfoText.setText(getResources().getString(R.string.offer_info_loyalty_y_1y, purchaseHelper.getOffers().getYearly().getFormattedPrice()));
                    offerInfoTextInverted.setText(getResources().getString(R.string.offer_info_loyalty_y_1y, purchaseHelper.getOffers().getYearly().getFormattedPrice()));
                } else {
                    offerInfoText.setText(R.string.offer_info_base_m);
                }
                break;
            case 3:
                loyaltyNote.setVisibility(View.GONE);
                if (yearlySelected) {
                    // The trial string takes three values: the saving percent, the per-month
                    // yearly price from updatePrices, and the store's full formatted yearly price.
                    offerInfoText.setText(getResources().getString(R.string.offer_info_base_y_trial, yearlySavingPercent, yearlyPriceFormatted, purchaseHelper.getOffers().getYearly().getFormattedPrice()));
                    offerInfoTextInverted.setText(getResources().getString(R.string.offer_info_base_y_trial, yearlySavingPercent, yearlyPriceFormatted, purchaseHelper.getOffers().getYearly().getFormattedPrice()));
                } else {
                    offerInfoText.setText(getResources().getString(R.string.offer_info_base_m_trial, purchaseHelper.getOffers().getMonthly().getFormattedPrice()));
                }
                break;
        }
    }


    /**
     * privacyLayout and proLayout must be assigned before setupPrivacyLinks and setupOfferButtons
     * run, because both methods look up their views inside them.
     */
    private void setupProLayout() {
        proOfferView.setVisibility(View.VISIBLE);
        storeView.setVisibility(View.GONE);
        skipButton = rootView.findViewById(R.id.skip);
        closeButton = rootView.findViewById(R.id.close);
        proLayout = rootView.findViewById(R.id.pro_layout_2);
        privacyLayout = rootView.findViewById(R.id.privacy_2);
        // Skip replaces close only when directProOffer is set, that is, in mode 2.
        setCloseOrSkipVisible(directProOffer);
        setupPrivacyLinks();
        setupOfferButtons();
    }

    /**
     * Binds the plan buttons, price texts and subscribe button inside the current proLayout. It is
     * called from setupProLayout and from updateIcons, so it may run several times; each run
     * re-finds the views and replaces the listeners.
     */
    private void setupOfferButtons() {
        subscribeButton = proLayout.findViewById(R.id.subscribe_button);

        monthlyOfferButton = proLayout.findViewById(R.id.monthly_offer_button);
        yearlyOfferButton = proLayout.findViewById(R.id.yearly_offer_button);
        offerInfoText = proLayout.findViewById(R.id.offer_info_text);
        offerInfoTextInverted = proLayout.findViewById(R.id.offer_info_text_inv);
        monthlyPriceText = proLayout.findViewById(R.id.monthly_price_text);
        yearlyPriceText = proLayout.findViewById(R.id.yearly_price_text);

        loyaltyNote = proLayout.findViewById(R.id.loyalty_note);
        yearlySaveLine = proLayout.findViewById(R.id.yearly_save_line);
        karmicNumbersLayout = proLayout.findViewById(R.id.karmic_numbers_layout);
        // Without both products it shows no_connection in the loyalty note and returns before any
        // listener is set, so the buttons do nothing.
        if (purchaseHelper.getOffers() == null || purchaseHelper.getOffers().getMonthly() == null || purchaseHelper.getOffers().getYearly() == null) {
            loyaltyNote.setText(R.string.no_connection);
            return;
        }
        if (AppUtils.isPromoLanguage(getContext())) {
            karmicNumbersLayout.setVisibility(View.VISIBLE);
        } else {
            karmicNumbersLayout.setVisibility(View.GONE);
        }
        String monthlyPrice = purchaseHelper.getOffers().getMonthly().getFormattedPrice();
        monthlyPriceText.setText(getResources().getString(R.string.monthly_sub_price, monthlyPrice));
        String yearlyPrice = purchaseHelper.getOffers().getYearly().getFormattedPrice();
        yearlyPriceText.setText(getResources().getString(R.string.yearly_sub_price, yearlyPrice));
        // updatePrices must come before updateOfferInfo, which formats the strings it produces.
        updatePrices();
        updateOfferInfo();

        // The plan listeners act only when the choice changes; the backgrounds are only redrawn
        // here, so before the first tap they are whatever the layout defines.
        yearlyOfferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!yearlySelected) {
                    yearlySelected = true;
                    updateOfferBackgrounds();
                    updateOfferInfo();
                }
            }
        });
        monthlyOfferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yearlySelected) {
                    yearlySelected = false;
                    updateOfferBackgrounds();
                    updateOfferInfo();
                }
            }
        });

        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading frame stays up until onProPurchased, onQueryFailed or onError hides
                // it.
                setLoadingVisible(true);
                if (yearlySelected)
                    purchaseHelper.purchaseYearly(getActivity());
                else
                    purchaseHelper.purchaseMonthly(getActivity());
            }
        });

    }

    /**
     * Builds the store layout: shows storeView, binds the purchase-state icons and the back arrow,
     * then lets updateIcons decide whether the pro offer section appears.
     */
    private void setupLayoutOne() {
        proLayout = rootView.findViewById(R.id.pro_layout_1);
        privacyLayout = rootView.findViewById(R.id.privacy_1);
        proStoreOffer = rootView.findViewById(R.id.pro_store_offer);
        proOfferView.setVisibility(View.GONE);
        storeView.setVisibility(View.VISIBLE);
        profileManager = ProfileManager.getInstance(getContext());
        backArrow = rootView.findViewById(R.id.back_arrow);
        removeAdsBoughtIconsLayout = rootView.findViewById(R.id.remove_ads_bought_icons_layout);
        removeAdsPendingIconsLayout = rootView.findViewById(R.id.remove_ads_pending_icons_layout);
        coffeeBoughtIcon = rootView.findViewById(R.id.coffee_bought);
        coffeePendingIcon = rootView.findViewById(R.id.coffee_pending);
        bookBoughtIcon = rootView.findViewById(R.id.book_bought);
        bookPendingIcon = rootView.findViewById(R.id.book_pending);
        proBoughtIconsLayout = rootView.findViewById(R.id.pro_bought_icons_layout);
        proPendingIconsLayout = rootView.findViewById(R.id.pro_pending_icons_layout);
        cancelSubButton = rootView.findViewById(R.id.cancel_sub_button);
        // Back behaves like the system back button of the host activity.
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        setupPrivacyLinks();
        // Must run after proLayout is set to pro_layout_1 above, since updateIcons may call
        // setupOfferButtons, which reads it.
        updateIcons();
    }

    /**
     * Makes the privacy policy and terms texts in the current privacyLayout open their URLs from
     * string resources.
     */
    private void setupPrivacyLinks() {
        privacyPolicyText = privacyLayout.findViewById(R.id.privacy_policy_text);
        termsText = privacyLayout.findViewById(R.id.terms_text);
        privacyPolicyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent privacyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_url)));
                // Checks that at least one activity can handle the URL, because startActivity
                // would throw if none could.
                boolean isIntentSafe = getContext().getPackageManager().queryIntentActivities(privacyIntent, 0).size() > 0;
                if (isIntentSafe) {
                    Intent chooser = Intent.createChooser(privacyIntent, " ");
                    startActivity(chooser);
                } else {
                    // With no browser, the URL itself is shown as a long toast so the user can
                    // still read it.
                    Toast.makeText(getContext(), R.string.privacy_policy_url, Toast.LENGTH_LONG).show();
                }
            }
        });
        termsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent termsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.terms_of_url)));
                boolean isIntentSafe = getContext().getPackageManager().queryIntentActivities(termsIntent, 0).size() > 0;
                if (isIntentSafe) {
                    Intent chooser = Intent.createChooser(termsIntent, " ");
                    startActivity(chooser);
                } else {
                    Toast.makeText(getContext(), R.string.terms_of_url, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Showing the cancel button also binds its click; hiding it removes the click listener.
     */
    private void setCancelSubVisible(boolean show) {
        if (show) {
            cancelSubButton.setVisibility(View.VISIBLE);
            cancelSubButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String subscriptionsUrl = "https://play.google.com/store/account/subscriptions?sku=%s&package=%s";
                    // Fills the subscription product id and this app's package into the Google
                    // Play subscriptions page address, opened as a plain VIEW intent.
                    subscriptionsUrl = String.format(subscriptionsUrl, "com.talvivan.numerologija.pro_sub", getContext().getPackageName());
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                    viewIntent.setData(Uri.parse(subscriptionsUrl));
                    startActivity(viewIntent);
                }
            });
        } else {
            cancelSubButton.setVisibility(View.GONE);
            cancelSubButton.setOnClickListener(null);
        }
    }

    /**
     * Showing the loading frame brings up the spinner and hides the done animation; hiding it
     * clears all three views.
     */
    private void setLoadingVisible(boolean show) {
        if (show) {
            loadingFrame.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            doneAnimation.setVisibility(View.GONE);
        } else {
            loadingFrame.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            doneAnimation.setVisibility(View.GONE);
        }
    }

    /**
     * Showing the frame binds retry and close; hiding it removes both listeners.
     */
    private void setNoConnectionVisible(final boolean show) {
        if (show) {
            noConnectionFrame.setVisibility(View.VISIBLE);
            tryAgainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setNoConnectionVisible(false);
                    setLoadingVisible(true);
                    // Retry only reconnects; the result comes back through the listener callbacks,
                    // which hide the loading frame and rebuild or re-show this frame.
                    PurchaseHelper.getInstance(getActivity()).startConnection();
                }
            });
            closeNoConnectionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().onBackPressed();
                }
            });
        } else {
            noConnectionFrame.setVisibility(View.GONE);
            tryAgainButton.setOnClickListener(null);
            closeNoConnectionView.setOnClickListener(null);
        }
    }

    /**
     * Exactly one of close and skip is shown. Skip reports to offerListener, if attached, and
     * close acts like the back button.
     */
    private void setCloseOrSkipVisible(boolean isSkipVisible) {
        if (isSkipVisible) {
            closeButton.setVisibility(View.GONE);
            skipButton.setVisibility(View.VISIBLE);
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (offerListener != null) {
                        offerListener.onSkip();
                    }
                }
            });
        } else {
            closeButton.setVisibility(View.VISIBLE);
            skipButton.setVisibility(View.GONE);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
        }
    }

    // Purchase states: 1 = bought, 2 = pending
    private void updateIcons() {
        // Becomes true if any of remove-ads, coffee or book is in the bought state.
        boolean showProLayout = false;

        // A stored value other than 1 or 2 leaves both icon sets as the layout defines them.
        if (Prefs.getAdsRemovedCount(getContext()) == 1) {
            removeAdsBoughtIconsLayout.setVisibility(View.VISIBLE);
            removeAdsPendingIconsLayout.setVisibility(View.GONE);
            showProLayout = true;
        } else if (Prefs.getAdsRemovedCount(getContext()) == 2) {
            removeAdsBoughtIconsLayout.setVisibility(View.GONE);
            removeAdsPendingIconsLayout.setVisibility(View.VISIBLE);
        }

        if (Prefs.getCoffeeBoughtCount(getContext()) == 1) {
            coffeeBoughtIcon.setVisibility(View.VISIBLE);
            coffeePendingIcon.setVisibility(View.GONE);
            showProLayout = true;
        } else if (Prefs.getCoffeeBoughtCount(getContext()) == 2) {
            coffeeBoughtIcon.setVisibility(View.GONE);
            coffeePendingIcon.setVisibility(View.VISIBLE);
        }

        if (Prefs.getBookBoughtCount(getContext()) == 1) {
            bookBoughtIcon.setVisibility(View.VISIBLE);
            bookPendingIcon.setVisibility(View.GONE);
            showProLayout = true;
        } else if (Prefs.getBookBoughtCount(getContext()) == 2) {
            bookBoughtIcon.setVisibility(View.GONE);
            bookPendingIcon.setVisibility(View.VISIBLE);
        }

        // A bought subscription hides the store offer and shows the cancel button; a pending one
        // only hides the offer.
        if (Prefs.getProSub(getContext()) == 1) {
            proBoughtIconsLayout.setVisibility(View.VISIBLE);
            proPendingIconsLayout.setVisibility(View.GONE);
            proStoreOffer.setVisibility(View.GONE);
            setCancelSubVisible(true);
        } else if (Prefs.getProSub(getContext()) == 2) {
            proBoughtIconsLayout.setVisibility(View.GONE);
            proPendingIconsLayout.setVisibility(View.VISIBLE);
            proStoreOffer.setVisibility(View.GONE);
        } else {
            proStoreOffer.setVisibility(View.VISIBLE);
            // With nothing bought, the offer loses its background and gets horizontal margins of 8
            // dp converted to pixels, for example 16 px at a density of 2.0.
            if (!showProLayout) {
                proStoreOffer.setBackground(null);
                int margin = 8;
                float scale = getResources().getDisplayMetrics().density;
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) proStoreOffer.getLayoutParams();
                lp.setMargins((int) (margin * scale), 0, (int) (margin * scale), 0);
            }
            // The store offer section reuses the same plan buttons, inside pro_layout_1.
            setupOfferButtons();
        }
    }

    /**
     * Refreshes purchases through PurchaseHelper only when retryPending is set.
     */
    private void resumePendingPurchase() {
        if (retryPending) {
            purchaseHelper.refreshPurchases();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement OfferListener.
        offerListener = (OfferListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared PurchaseHelper instance; onStart registers this fragment as its listener.
        purchaseHelper = PurchaseHelper.getInstance(getContext());
        if (getArguments() != null) {
            showOfferMode = getArguments().getInt("show_offer_page_intent");
            if (showOfferMode == 2) directProOffer = true;

            activityRequest = getArguments().getString("activity_request");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The final local copy of the field is what the early return below hands back.
        rootView = inflater.inflate(R.layout.fragment_subscription, container, false);
        final View rootView = this.rootView;

        storeView = rootView.findViewById(R.id.store_view);
        proOfferView = rootView.findViewById(R.id.pro_offer);
        doneAnimation = rootView.findViewById(R.id.done_animation);
        loadingFrame = rootView.findViewById(R.id.loading_frame);
        progressBar = rootView.findViewById(R.id.progress_bar);
        noConnectionFrame = rootView.findViewById(R.id.no_connection_frame);
        tryAgainButton = rootView.findViewById(R.id.try_again_button);
        closeNoConnectionView = rootView.findViewById(R.id.close_no_connection_view);

        // Initial set up
        if (purchaseHelper.getOffers() != null) {
            setLoadingVisible(false);
            setNoConnectionVisible(false);
        } else {
            // Without offers the layout is not built here; onSubscriptionsLoaded and
            // onDetailsLoaded build it later, or retry from the no-connection frame starts over.
            setLoadingVisible(false);
            setNoConnectionVisible(true);
            return rootView;
        }

        // Cleared before building, so resumePendingPurchase does nothing unless the flag is set
        // again.
        retryPending = false;
        if (showOfferMode == 0) {
            setupLayoutOne();
        } else {
            setupProLayout();
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so that skip and purchase callbacks, which null-check it, do not reach
        // a detached activity.
        offerListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered on every start, so callbacks from PurchaseHelper reach whichever instance
        // started last.
        purchaseHelper.setPurchaseListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onQueryFailed() {
        // Callbacks may come from any thread, so each one checks that the fragment is attached,
        // then posts its UI work to the main thread.
        if (getActivity() == null || !isAdded()) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setLoadingVisible(false);
            }
        });
    }

    /**
     * The subscription offers are the details this screen waits for, so their arrival counts as
     * the details load.
     */
    @Override
    public void onSubscriptionDetailsLoaded() {
        onDetailsLoaded();
    }

    @Override
    public void onSubscriptionsLoaded() {
        if (getActivity() == null || !isAdded()) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again because the fragment can detach between posting and running.
                if (!isAdded()) return;
                offersReady = true;
                // Whichever of this and onDetailsLoaded arrives second builds the layout. For
                // example, details first set storeReady and stop; subscriptions then set
                // offersReady, find storeReady true, and build. Later callbacks rebuild it again.
                if (storeReady) {
                    setLoadingVisible(false);
                    if (showOfferMode != 0) {
                        setupProLayout();
                    } else {
                        setupLayoutOne();
                    }
                }
            }
        });
    }

    @Override
    public void onDetailsLoaded() {
        if (getActivity() == null || !isAdded()) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) return;
                storeReady = true;
                // Mirrors onSubscriptionsLoaded with the two flags swapped.
                if (offersReady) {
                    setLoadingVisible(false);
                    if (showOfferMode != 0) {
                        setupProLayout();
                    } else {
                        setupLayoutOne();
                    }
                }
            }
        });

    }

    @Override
    public void onPurchasesHandled() {
        // Runs resumePendingPurchase on the main thread once PurchaseHelper reports that purchases
        // have been handled.
        if (getActivity() == null || !isAdded()) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                resumePendingPurchase();
            }
        });
    }

    @Override
    public void onProPurchased() {
        // Starts the success sequence on the main thread; playPurchaseSuccess relies on this for
        // its Handler.
        if (getActivity() == null || !isAdded()) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                playPurchaseSuccess();
            }
        });
    }

    /**
     * Renewals change nothing on this screen.
     */
    @Override
    public void onProRenewed() {
    }

    @Override
    public void onError() {
        // Any error hides the loading frame and shows the no-connection frame with its retry and
        // close buttons.
        if (getActivity() == null || !isAdded()) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setLoadingVisible(false);
                setNoConnectionVisible(true);
            }
        });
    }
}
