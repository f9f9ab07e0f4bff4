/*
 * Wraps the Play Billing client for this app's one-time products and its pro subscription, and
 * records what the user owns in Prefs as 0 (none), 1 (purchased) or 2 (pending). After
 * startConnection succeeds, queryInAppPurchases runs, then updateSubscriptionMode and
 * querySubscriptions in its callback; in parallel either queryInAppDetails or
 * loadSubscriptionDetails loads prices. Subscription offers are read from Firebase Remote Config
 * and the product details into skuDetailsMap, and buildOffers picks the monthly and yearly entries
 * into an OfferStore that purchaseMonthly and purchaseYearly launch. Results go out through
 * PurchaseListener and SubscriptionListener, which each hold one registered callback that a later
 * set replaces.
 */
package com.talvivan.numerologija.purchases;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.data.AppUtils;
import app.data.Prefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import models.OfferEntry;
import models.OfferStore;
import models.PurchaseDetails;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

/**
 * Uses Google BillingClient object to perform product and details queries and purchases
 * Should be used as singleton object instantiated via getInstance()
 * Obtains the FirebaseRemoteConfig singleton for offer configuration
 * Registered listeners are notified of loaded details, handled purchases and errors
 */
public class PurchaseHelper implements LifecycleObserver {

    /**
     * Application context taken in the constructor, so the singleton never holds on to an
     * Activity; every Prefs read and write uses it.
     */
    private Context appContext;
    private PurchaseDetails inAppDetails;
    private OfferStore offers;

    private BillingClient billingClient;
    /**
     * Set by querySubscriptions when a pro_sub purchase is purchased or pending; startConnection
     * reads it to decide whether to load subscription offers.
     */
    private boolean hasProSubscription;
    private ProductDetails proProductDetails;
    /**
     * Offer tag to OfferEntry, filled by loadSubscriptionDetails and read only by buildOffers.
     */
    private HashMap skuDetailsMap;
    private PurchaseListener purchaseListener;
    private SubscriptionListener subscriptionListener;
    private static PurchaseHelper instance;

    private FirebaseRemoteConfig remoteConfig;
    /**
     * 0, 1 or 2 as computed by updateSubscriptionMode, then possibly changed by buildOffers to 3
     * (trial offers used) or back to 0 (loyalty offer not found).
     */
    private int subscriptionMode;

    /**
     * Offer tags used as skuDetailsMap keys for the standard monthly and yearly offers; static, so
     * loadOfferSkus changes them for every caller.
     */
    public static String monthlySku = "pro-sub-1m";
    public static String yearlySku = "pro-sub-1y";

    /**
     * Every callback runs from a Billing client callback or from the purchase flow result, so
     * receivers should not assume which thread calls them.
     */
    public interface PurchaseListener {
        void onDetailsLoaded();
        void onPurchasesHandled();
        void onSubscriptionsLoaded();
        void onError();
        void onQueryFailed();
        void onSubscriptionDetailsLoaded();
        void onProRenewed();
        void onProPurchased();
    }

    /**
     * Fired only by querySubscriptions, after the subscription state in Prefs has been rewritten.
     */
    public interface SubscriptionListener {
        void onSubscriptionActive();
        void onSubscriptionInactive();
    }

    /**
     * Offer tags are taken from Remote Config once here, so later config values need another
     * loadOfferSkus call to take effect.
     */
    private PurchaseHelper(Context context){
       appContext = context.getApplicationContext();
        remoteConfig = FirebaseRemoteConfig.getInstance();
        loadOfferSkus();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {

    }

    /**
     * Ends the billing connection only if it is ready; a client that never connected or is
     * disconnected is left as is.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy(){
        if (billingClient != null && billingClient.isReady()){
            billingClient.endConnection();
        }
    }

    /**
     * Only the first caller's context is used; later calls return the same instance and ignore
     * their argument.
     */
    public static PurchaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PurchaseHelper(context);
        }
        return instance;
    }

    public void setSubscriptionListener(SubscriptionListener subscriptionListener) {
        this.subscriptionListener = subscriptionListener;
    }

    /**
     * Derives the offer tier from two Prefs flags: a past subscriber with the long loyalty flag
     * gets 2, a past subscriber without it gets 1, anyone else 0. Example: past flag 1 and loyalty
     * flag 0 give mode 1, which makes buildOffers look for the shorter loyalty yearly offer.
     */
    public void updateSubscriptionMode(){

        if (Prefs.getPastSubscriberFlag(appContext) == 1){
            if (Prefs.getLongLoyaltyFlag(appContext) == 1){
                subscriptionMode = 2;
            } else {
                subscriptionMode = 1;
            }
        } else {
            subscriptionMode = 0;
        }

    }

    /**
     * Starts the whole purchase refresh chain; the subscription query follows from inside the
     * in-app query callback.
     */
    public void refreshPurchases(){
        queryInAppPurchases();
    }

    /**
     * Sets listener for purchase and product detail events
     */

    public void setPurchaseListener(PurchaseListener callback){
        purchaseListener = callback;
    }

    /**
     * Expects a comma-separated pair in the android_sub_offer key, monthly tag first. With "a,b"
     * the tags become a and b; a list of any other size leaves the current tags as they are.
     */
    public void loadOfferSkus(){
        ArrayList skus = AppUtils.splitToList( remoteConfig.getString("android_sub_offer"), ",");
        if (skus.size() == 2){
            monthlySku = (String) skus.get(0);
            yearlySku = (String) skus.get(1);
        }
    }

    /**
     * Method to set the configurations for BillingClient object
     * Creates the BillingClient on first use and starts its connection
     * The in-app or subscription queries are performed in onBillingSetupFinished after checking the result code
     */

    public void startConnection(){

        try {

            // Receives results of purchase flows launched through launchSkuFlow or
            // launchProductFlow; a cancelled or failed flow, or a null list, is reported as
            // onQueryFailed.
            PurchasesUpdatedListener purchaseUpdateListener = new PurchasesUpdatedListener() {
                @Override
                public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {

                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK
                            && purchases != null) {
                        handlePurchases(purchases);
                    } else {

                        if (purchaseListener != null){
                            purchaseListener.onQueryFailed();
                        }

                    }
                }
            };

            // Establish connection to billing client

            if (billingClient == null) {
                // The client is built once and reused, so reconnecting after a disconnect keeps
                // the same listener; enabling pending purchases lets PENDING states reach the
                // handlers below.
                billingClient = BillingClient.newBuilder(appContext).setListener(purchaseUpdateListener).enablePendingPurchases().build();
            }

            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {

                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                        // Purchase state is refreshed on every successful setup, before any price
                        // details are loaded.
                        refreshPurchases();

                        if (AppUtils.isBasicLanguage(appContext)){

                            // The purchase query above is asynchronous, so this reads the value
                            // left by an earlier query; on the first connection it is false and
                            // the offers are loaded.
                            if (!hasProSubscription){
                                loadSubscriptionDetails();
                            }

                        } else {

                            // Languages not counted as basic are offered only the one-time
                            // products, not the subscription.
                            queryInAppDetails();

                        }
                    } else {

                        if (purchaseListener != null){
                            purchaseListener.onError();
                        }

                    }
                }

                @Override
                public void onBillingServiceDisconnected() {

                    // A dropped connection is reported as an error; no reconnect is attempted
                    // here, the caller must call startConnection again.
                    if (purchaseListener != null){
                        purchaseListener.onError();
                    }

                }
            });

        } catch (OutOfMemoryError e) {
            // Only OutOfMemoryError is caught; the toast uses the application context because no
            // Activity is held.
            Toast.makeText(appContext, "OutOfMemoryError", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Relies on offers having been built by loadSubscriptionDetails; the token picked there
     * decides whether the standard, trial or loyalty price is charged.
     */
    public void purchaseMonthly(Activity activity){
        launchSkuFlow(activity, offers.getMonthly().getOfferToken());
    }

    /**
     * Already acknowledged purchases are skipped, so calling this on every query result does not
     * send repeat requests. The callers only pass PURCHASED items, because Play Billing does not
     * allow acknowledging pending ones.
     */
    public void acknowledgePurchase(Purchase p){

        if (!p.isAcknowledged()){

            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(p.getPurchaseToken())
                            .build();

            // The acknowledge result is ignored; a failed acknowledgement is retried only when a
            // later query sees the purchase unacknowledged again.
            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

                }
            };
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
        }

    }

    /**
     * Request all in-app product details with queryProductDetailsAsync BillingClient method
     * Sets data in PurchaseDetails object for easy access in calling activities
     * Fires onDetailsLoaded event
     */

    public void queryInAppDetails(){

        List skuList = new ArrayList<>();
        skuList.add("com.talvivan.numerologija.remove_ads_sku");
        skuList.add("com.talvivan.numerologija.coffee_sku");
        skuList.add("com.talvivan.numerologija.book_sku");

        List productList = new ArrayList<>();
        skuDetailsMap = new HashMap();

        // The three one-time products are queried together as INAPP type, so each result carries
        // one-time offer details rather than subscription offers.
        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId("com.talvivan.numerologija.remove_ads_sku")
                .setProductType(BillingClient.ProductType.INAPP)
                .build());

        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId("com.talvivan.numerologija.coffee_sku")
                .setProductType(BillingClient.ProductType.INAPP)
                .build());

        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId("com.talvivan.numerologija.book_sku")
                .setProductType(BillingClient.ProductType.INAPP)
                .build());

        QueryProductDetailsParams productParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();


        billingClient.queryProductDetailsAsync(productParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {

                // On failure inAppDetails keeps the previous object, or null if no query has
                // succeeded yet.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){

                    // A fresh object per response, so a product missing from the result leaves its
                    // price and details unset instead of keeping stale values.
                    inAppDetails = new PurchaseDetails();

                    // Product ids other than the three known ones are ignored.
                    for (ProductDetails d : list) {

                        if (d.getProductId().equals("com.talvivan.numerologija.coffee_sku")){
                            inAppDetails.setCoffeePrice(d.getOneTimePurchaseOfferDetails().getFormattedPrice());
                            inAppDetails.setCoffeeDetails(d);
                        } else if (d.getProductId().equals("com.talvivan.numerologija.remove_ads_sku")){
                            inAppDetails.setRemoveAdsPrice(d.getOneTimePurchaseOfferDetails().getFormattedPrice());
                            inAppDetails.setRemoveAdsDetails(d);
                        } else if (d.getProductId().equals("com.talvivan.numerologija.book_sku")){
                            inAppDetails.setBookPrice(d.getOneTimePurchaseOfferDetails().getFormattedPrice());
                            inAppDetails.setBookDetails(d);
                        }
                    }

                    if (purchaseListener != null){
                        purchaseListener.onDetailsLoaded();
                    }

                } else {
                    if (purchaseListener != null){
                        purchaseListener.onError();
                    }
                }

            }
        });

    }

    public PurchaseDetails getInAppDetails() {
        return inAppDetails;
    }

    /**
     * Meaningful only after buildOffers, which can turn the tier from updateSubscriptionMode into
     * 3 or back to 0.
     */
    public int getSubscriptionMode() {
        return subscriptionMode;
    }

    /**
     * This method is used to query all purchases item per item for user
     * It queries all in-app purchases
     * It does not query active subscriptions; it calls querySubscriptions afterwards
     * It sets the SHARED_PREFERENCES corresponding to each POSSIBLE IN-APP PURCHASE
     */

    public void queryInAppPurchases(){

        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();

        billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){

                    // All three flags are cleared before the loop, so a product no longer returned
                    // by the query reads as not owned; only products still in the list are set
                    // back to 1 or 2.
                    Prefs.setAdsRemovedCount(appContext, 0);
                    Prefs.setCoffeeBoughtCount(appContext, 0);
                    Prefs.setBookBoughtCount(appContext, 0);

                    for (Purchase p : list){

                        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                            // Only the first product id of each purchase is looked at; purchases
                            // of other ids keep their flags at 0 but are still acknowledged.
                            switch (p.getProducts().get(0)){

                                case "com.talvivan.numerologija.remove_ads_sku":
                                    Prefs.setAdsRemovedCount(appContext, 1);
                                    break;

                                case "com.talvivan.numerologija.coffee_sku":
                                    Prefs.setCoffeeBoughtCount(appContext, 1);
                                    break;

                                case "com.talvivan.numerologija.book_sku":
                                    Prefs.setBookBoughtCount(appContext, 1);
                                    break;

                            }

                            acknowledgePurchase(p);

                        } else if (p.getPurchaseState() == Purchase.PurchaseState.PENDING) {

                            // Pending items set the flag to 2 and are not acknowledged until a
                            // later query sees them as PURCHASED.
                            switch (p.getProducts().get(0)) {

                                case "com.talvivan.numerologija.remove_ads_sku":
                                    Prefs.setAdsRemovedCount(appContext, 2);
                                    break;

                                case "com.talvivan.numerologija.coffee_sku":
                                    Prefs.setCoffeeBoughtCount(appContext, 2);
                                    break;

                                case "com.talvivan.numerologija.book_sku":
                                    Prefs.setBookBoughtCount(appContext, 2);
                                    break;
                            }

                        }

                    }

                    // The tier is recomputed before subscriptions are queried, and
                    // querySubscriptions runs only when this in-app query succeeds.
                    updateSubscriptionMode();
                    querySubscriptions();
                }

            }
        });


    }

    /**
     * Method to query active subscription through the BillingClient Object API
     * In addition it acknowledges each purchased subscription that is queried
     * It is called from queryInAppPurchases
     * SHARED_PREFERENCE for subscription is set depending on order STATE - PURCHASED or PENDING
     */

    public void querySubscriptions(){

        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build();

        billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){

                    // An empty list means no active subscription, so pro is cleared as well.
                    if (list != null){

                        // Pro is reset to 0 and then raised again by any pro_sub purchase in the
                        // list, so a lapsed subscription clears the flag.
                        Prefs.setProSub(appContext,0);
                        hasProSubscription = false;

                        for (Purchase p : list){

                            // Only pro_sub counts as pro, yet every purchased subscription in the
                            // list is acknowledged.
                            if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                                if ("com.talvivan.numerologija.pro_sub".equals(p.getProducts().get(0))){
                                    Prefs.setProSub(appContext,1);
                                    hasProSubscription = true;
                                }

                                acknowledgePurchase(p);

                            } else if (p.getPurchaseState() == Purchase.PurchaseState.PENDING) {

                                // A pending pro_sub stores 2 but still sets hasProSubscription, so
                                // startConnection skips loading offers for it as well.
                                switch (p.getProducts().get(0)) {

                                    case "com.talvivan.numerologija.pro_sub":
                                        Prefs.setProSub(appContext,2);
                                        hasProSubscription = true;
                                        break;
                                }
                            }
                        }

                        // Neither callback fires when the user is neither pro nor in the ad-free
                        // or pro state that Prefs reports.
                        if (Prefs.isProSubscribed(appContext)) {

                            if (subscriptionListener != null) {
                                subscriptionListener.onSubscriptionActive();
                            }

                        } else if (Prefs.isAdFreeOrPro(appContext)) {

                            if (subscriptionListener != null) {
                                subscriptionListener.onSubscriptionInactive();
                            }

                        }

                        // Fired only for an OK response with a non-null list, after Prefs and
                        // hasProSubscription are updated.
                        if (purchaseListener != null){
                            purchaseListener.onSubscriptionsLoaded();
                        }

                    }

                }

            }
        });



    }

    public OfferStore getOffers(){
        return offers;
    }

    /**
     * Picks the monthly and yearly entries from skuDetailsMap according to subscriptionMode, and
     * may change the mode to match the offers actually chosen. A missing key gives a null entry,
     * which getDiscountPercent turns into an empty string.
     */
    private void buildOffers(){
        offers = new OfferStore();

        switch (subscriptionMode){
            case 0:
                // Mode 0 with the free_trial_android flag on and the monthly trial tag present
                // uses both trial entries; only the monthly trial key is checked before taking the
                // yearly one.
                if (remoteConfig.getBoolean("free_trial_android")){

                    if (skuDetailsMap.get("pro-sub-1m-trial-new") != null){

                        offers.setMonthly((OfferEntry) skuDetailsMap.get("pro-sub-1m-trial-new"));
                        offers.setYearly((OfferEntry) skuDetailsMap.get("pro-sub-1y-trial-3d"));
                        // Mode 3 records that trial offers were chosen; if buildOffers runs again
                        // with mode 3, the default branch picks the standard offers and leaves the
                        // mode at 3.
                        subscriptionMode = 3;
                    } else {
                        offers.setMonthly((OfferEntry) skuDetailsMap.get(monthlySku));
                        offers.setYearly((OfferEntry) skuDetailsMap.get(yearlySku));
                    }
                } else {
                    offers.setMonthly((OfferEntry) skuDetailsMap.get(monthlySku));
                    offers.setYearly((OfferEntry) skuDetailsMap.get(yearlySku));
                }
                break;
            case 1:
                // Mode 1 keeps the standard monthly offer and swaps in the loyalty yearly offer
                // for that tier.
                if (skuDetailsMap.get("pro-sub-1y-loy-3m-n") != null){
                    offers.setMonthly((OfferEntry) skuDetailsMap.get(monthlySku));
                    offers.setYearly((OfferEntry) skuDetailsMap.get("pro-sub-1y-loy-3m-n"));
                } else {

                    offers.setMonthly((OfferEntry) skuDetailsMap.get(monthlySku));
                    offers.setYearly((OfferEntry) skuDetailsMap.get(yearlySku));
                    // Falling back to standard offers resets the mode to 0, so getSubscriptionMode
                    // reports the tier that was actually used.
                    subscriptionMode = 0;

                }
                break;
            case 2:
                if (skuDetailsMap.get("pro-sub-1y-loy-6m-n") != null) {
                    offers.setMonthly((OfferEntry) skuDetailsMap.get(monthlySku));
                    offers.setYearly((OfferEntry) skuDetailsMap.get("pro-sub-1y-loy-6m-n"));
                } else {

                    offers.setMonthly((OfferEntry) skuDetailsMap.get(monthlySku));
                    offers.setYearly((OfferEntry) skuDetailsMap.get(yearlySku));
                    subscriptionMode = 0;
                }
                break;
            // Reached by mode 3 or any other value; standard offers under the current monthly and
            // yearly tags.
            default:
                offers.setMonthly((OfferEntry) skuDetailsMap.get(monthlySku));
                offers.setYearly((OfferEntry) skuDetailsMap.get(yearlySku));
                break;
        }

    }

    /**
     * Query available details for Pro subscription product, asynchronously
     * Adds all info needed to easily get pricing and offer token for subscriptions into skuDetailsMap, keyed by offer tag
     * Offer tokens from this map are used when we initiate the purchase flow
     */

    public void loadSubscriptionDetails(){

        List productList = new ArrayList<>();
        // The map is replaced before the query, so until the response arrives buildOffers would
        // find it empty.
        skuDetailsMap = new HashMap();

        productList.add(QueryProductDetailsParams.Product.newBuilder()
                .setProductId("com.talvivan.numerologija.pro_sub")
                .setProductType(BillingClient.ProductType.SUBS)
                .build());

        QueryProductDetailsParams productParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build();

        billingClient.queryProductDetailsAsync(productParams, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {

                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){

                    for (ProductDetails d : list){

                        if (d.getProductId().equals("com.talvivan.numerologija.pro_sub")){

                            // Kept for launchSkuFlow, which pairs this product with an offer token
                            // from the chosen OfferEntry.
                            proProductDetails = d;

                            String tag = d.getProductId();

                            // Offers with no tags or more than two tags are skipped; a later offer
                            // with the same key replaces an earlier one in the map.
                            for (ProductDetails.SubscriptionOfferDetails offer : d.getSubscriptionOfferDetails()){

                                OfferEntry offerEntry = new OfferEntry();

                                //an offer with one tag is stored by its first pricing phase
                                //an offer with two tags is stored under the second tag, by its second pricing phase
                                if (offer.getOfferTags().size() == 1){

                                    offerEntry.setOfferToken(offer.getOfferToken());
                                    offerEntry.setFormattedPrice(offer.getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
                                    offerEntry.setPriceMicros(offer.getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros());
                                    offerEntry.setBillingPeriod(offer.getPricingPhases().getPricingPhaseList().get(0).getBillingPeriod());
                                    offerEntry.setCurrencyCode(offer.getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode());
                                    skuDetailsMap.put(offer.getOfferTags().get(0), offerEntry);

                                } else if (offer.getOfferTags().size() == 2) {

                                    offerEntry.setOfferToken(offer.getOfferToken());
                                    offerEntry.setFormattedPrice(offer.getPricingPhases().getPricingPhaseList().get(1).getFormattedPrice());
                                    offerEntry.setPriceMicros(offer.getPricingPhases().getPricingPhaseList().get(1).getPriceAmountMicros());
                                    offerEntry.setBillingPeriod(offer.getPricingPhases().getPricingPhaseList().get(1).getBillingPeriod());
                                    offerEntry.setCurrencyCode(offer.getPricingPhases().getPricingPhaseList().get(1).getPriceCurrencyCode());
                                    skuDetailsMap.put(offer.getOfferTags().get(1), offerEntry);
                                }

                            }

                        }

                    }

                    // Offers are rebuilt only after a successful response; on failure the previous
                    // offers, possibly null, stay in place.
                    buildOffers();

                    if (purchaseListener != null){
                        purchaseListener.onSubscriptionDetailsLoaded();
                    }

                } else {
                    if (purchaseListener != null){
                        purchaseListener.onError();
                    }
                }

            }
        });


    }

    /**
     * Percent saved by the yearly offer against twelve monthly payments, as a string with a
     * percent sign.
     */
    public String getDiscountPercent(){

        try {

            // Long arithmetic in micros truncates the quotient before subtracting. Example: yearly
            // 59990000 and monthly 9990000 give 5999000000 / 119880000 = 50, and 100 - 50 gives
            // "50%".
            return  Integer.toString((int) (100L - getOffers().getYearly().getPriceMicros() * 100L / (getOffers().getMonthly().getPriceMicros()* 12L)))  + "%";

        } catch (NullPointerException e) {
            // Missing offers or entries give an empty string, so callers can show nothing instead
            // of a number.
            return "";
        }


    }

    /**
     * Method to handle all purchases - successful and pending - for in-app and subscriptions
     * Determines the order type by the purchase product SKU, and order status by purchase state
     * Sets appPreference value corresponding to order type and status
     * Notifies the purchase listener of Pro subscription changes and when all purchases are handled
     *
     * */

    public void handlePurchases(List<Purchase> purchases) {

        // Unlike the query methods, no flag is cleared first; only products in this list are
        // updated, and hasProSubscription is left untouched.
        for (Purchase p : purchases){

            if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                switch (p.getProducts().get(0)){

                    case "com.talvivan.numerologija.remove_ads_sku":
                        Prefs.setAdsRemovedCount(appContext, 1);
                        break;

                    case "com.talvivan.numerologija.coffee_sku":
                        Prefs.setCoffeeBoughtCount(appContext, 1);
                        break;

                    case "com.talvivan.numerologija.book_sku":
                        Prefs.setBookBoughtCount(appContext, 1);
                        break;

                    // A new pro purchase is written straight to Prefs and reported as
                    // onProPurchased before it is acknowledged below.
                    case "com.talvivan.numerologija.pro_sub":
                        Prefs.setProSub(appContext,1);

                        if (purchaseListener != null){
                            purchaseListener.onProPurchased();
                        }

                        break;
                }

                acknowledgePurchase(p);

            } else if (p.getPurchaseState() == Purchase.PurchaseState.PENDING) {

                switch (p.getProducts().get(0)) {

                    case "com.talvivan.numerologija.remove_ads_sku":
                        Prefs.setAdsRemovedCount(appContext, 2);
                        break;

                    case "com.talvivan.numerologija.coffee_sku":
                        Prefs.setCoffeeBoughtCount(appContext, 2);
                        break;

                    case "com.talvivan.numerologija.book_sku":
                        Prefs.setBookBoughtCount(appContext, 2);
                        break;

                    // A pending pro_sub is reported through onProRenewed, not onProPurchased.
                    case "com.talvivan.numerologija.pro_sub":
                        Prefs.setProSub(appContext,2);

                        if (purchaseListener != null){
                            purchaseListener.onProRenewed();
                        }

                        break;
                }

            }

        }

        // Fired once per list, after every purchase in it has been recorded.
        if (purchaseListener != null){
            purchaseListener.onPurchasesHandled();
        }

    }

    /**
     * For one-time products such as those held in PurchaseDetails; no offer token is set. The
     * returned code tells only whether the flow launched; the purchase result arrives in
     * onPurchasesUpdated.
     */
    public int launchProductFlow(Activity activity, ProductDetails d){

        ArrayList productList = new ArrayList<>();
        productList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(d)
                .build());

        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productList)
                .build();

        BillingResult billingResult = billingClient.launchBillingFlow(activity, flowParams);

        return billingResult.getResponseCode();

    }

    /**
     * Same dependency on built offers as purchaseMonthly, using the yearly entry.
     */
    public void purchaseYearly(Activity activity){
        launchSkuFlow(activity, offers.getYearly().getOfferToken());
    }

    /**
     * Needs proProductDetails from loadSubscriptionDetails and an offer token from the same
     * response; the returned code says only whether the flow launched.
     */
    public int launchSkuFlow(Activity activity, String offerToken){

        ArrayList productList = new ArrayList<>();
        productList.add(BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(proProductDetails)
                .setOfferToken(offerToken)
                .build());

        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productList)
                .build();

        BillingResult billingResult = billingClient.launchBillingFlow(activity, flowParams);

        return billingResult.getResponseCode();

    }

}
