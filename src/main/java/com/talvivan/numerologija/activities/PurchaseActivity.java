/*
 * Shows three one-time purchases (ad removal, coffee, book), each stored in Prefs as an int: 1
 * means bought, 2 pending, any other value available to buy. onCreate binds the views and starts
 * the shared PurchaseHelper connection. onStart redraws the screen and registers this activity as
 * the purchase listener, and onStop unregisters it, so billing callbacks refresh the screen only
 * while it is visible. A click on an available item starts the billing flow with product details
 * the helper has loaded, and onPurchasesHandled redraws on the UI thread.
 */
package com.talvivan.numerologija.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.talvivan.numerologija.R;
import com.talvivan.numerologija.purchases.PurchaseHelper;

import app.data.Prefs;

public class PurchaseActivity extends BaseActivity implements PurchaseHelper.PurchaseListener {

    private View removeAdsLayout, removeAdsBoughtIcons,removeAdsPendingIcons, buyCoffeeLayout, coffeeBought,coffeePending,
            buyBookLayout, bookBought, bookPending,likeWhatWeDoLayout,supportNote;

    private TextView removeAdsPrice, coffeePrice, bookPrice;
    private ImageView removeAdsCartIcon, coffeeCartIcon,bookCartIcon,backArrow;

    /**
     * Looks the helper up through getInstance on every use instead of holding it in a field.
     */
    private PurchaseHelper purchaseHelper(){
        return PurchaseHelper.getInstance(this);
    }

    /**
     * Each call sets every visibility again and replaces the click listeners, so it can run any
     * number of times, from onStart, from the purchase callback, or from a click.
     */
    public void updateViews() {

        if (Prefs.getAdsRemovedCount(PurchaseActivity.this) == 1) {//means that purchase went ok
            removeAdsBoughtIcons.setVisibility(View.VISIBLE);
            removeAdsPendingIcons.setVisibility(View.GONE);
            removeAdsLayout.setVisibility(View.GONE);

        } else if(Prefs.getAdsRemovedCount(PurchaseActivity.this) == 2){// item pending
            removeAdsBoughtIcons.setVisibility(View.GONE);
            removeAdsLayout.setVisibility(View.GONE);
            removeAdsPendingIcons.setVisibility(View.VISIBLE);
        }else{//item is available
            removeAdsBoughtIcons.setVisibility(View.GONE);
            removeAdsLayout.setVisibility(View.VISIBLE);
            removeAdsPendingIcons.setVisibility(View.GONE);

            // A price shows only once the helper has loaded details; until then the cart icon
            // stands in for it.
            if(purchaseHelper().getInAppDetails() != null && purchaseHelper().getInAppDetails().getRemoveAdsPrice() != null){
                removeAdsCartIcon.setVisibility(View.GONE);
                removeAdsPrice.setVisibility(View.VISIBLE);
                removeAdsPrice.setText(purchaseHelper().getInAppDetails().getRemoveAdsPrice());
            }else{
                removeAdsCartIcon.setVisibility(View.VISIBLE);
                removeAdsPrice.setVisibility(View.GONE);
            }

            // Details are read when the click happens, not when the listener is set, so details
            // loaded after the screen was drawn are still used.
            removeAdsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(purchaseHelper().getInAppDetails() != null && purchaseHelper().getInAppDetails().getRemoveAdsDetails() != null){
                        // The call returns a billing response code; an OK code shows no message
                        // here, and the screen only changes when the listener callback fires
                        // later.
                        int response = purchaseHelper().launchProductFlow(PurchaseActivity.this, purchaseHelper().getInAppDetails().getRemoveAdsDetails());

                        // An already-owned item is stored as bought (1) and the screen redrawn at
                        // once, so its section switches to the bought icons without waiting for a
                        // callback.
                        if(response == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                            Prefs.setAdsRemovedCount(PurchaseActivity.this, 1);
                            updateViews();
                        }else if(response != BillingClient.BillingResponseCode.OK ) {
                            Toast.makeText(PurchaseActivity.this, R.string.oops_wrong, Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(PurchaseActivity.this,R.string.no_connection, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        // Coffee follows the same three-state logic as ad removal: 1 bought, 2 pending, otherwise
        // buyable with price or cart icon.
        if (Prefs.getCoffeeBoughtCount(PurchaseActivity.this) == 1) {//means that purchase went ok
            coffeeBought.setVisibility(View.VISIBLE);
            coffeePending.setVisibility(View.GONE);
            buyCoffeeLayout.setVisibility(View.GONE);

        } else if(Prefs.getCoffeeBoughtCount(PurchaseActivity.this) == 2){// item pending
            coffeeBought.setVisibility(View.GONE);
            coffeePending.setVisibility(View.VISIBLE);
            buyCoffeeLayout.setVisibility(View.GONE);

        }else{//coffee is available
            coffeeBought.setVisibility(View.GONE);
            coffeePending.setVisibility(View.GONE);
            buyCoffeeLayout.setVisibility(View.VISIBLE);

            if(purchaseHelper().getInAppDetails() != null && purchaseHelper().getInAppDetails().getCoffeePrice() != null){
                coffeeCartIcon.setVisibility(View.GONE);
                coffeePrice.setVisibility(View.VISIBLE);
                coffeePrice.setText(purchaseHelper().getInAppDetails().getCoffeePrice());
            }else{
                coffeeCartIcon.setVisibility(View.VISIBLE);
                coffeePrice.setVisibility(View.GONE);
            }

            buyCoffeeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(purchaseHelper().getInAppDetails() != null && purchaseHelper().getInAppDetails().getCoffeeDetails() != null){
                        int response = purchaseHelper().launchProductFlow(PurchaseActivity.this, purchaseHelper().getInAppDetails().getCoffeeDetails());

                        // As with ad removal, an already-owned coffee is stored as bought and the
                        // screen redrawn.
                        if(response == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                            Prefs.setCoffeeBoughtCount(PurchaseActivity.this, 1);
                            updateViews();
                        }else if(response != BillingClient.BillingResponseCode.OK ) {
                            Toast.makeText(PurchaseActivity.this, R.string.oops_wrong, Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(PurchaseActivity.this,R.string.no_connection, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        // The book section uses the same states and the same click handling.
        if (Prefs.getBookBoughtCount(PurchaseActivity.this) == 1) {//means that purchase went ok
            bookBought.setVisibility(View.VISIBLE);
            bookPending.setVisibility(View.GONE);
            buyBookLayout.setVisibility(View.GONE);

        } else if(Prefs.getBookBoughtCount(PurchaseActivity.this) == 2){// item pending
            bookBought.setVisibility(View.GONE);
            buyBookLayout.setVisibility(View.GONE);
            bookPending.setVisibility(View.VISIBLE);
        }else{//book is available
            bookBought.setVisibility(View.GONE);
            buyBookLayout.setVisibility(View.VISIBLE);
            bookPending.setVisibility(View.GONE);

            if(purchaseHelper().getInAppDetails() != null && purchaseHelper().getInAppDetails().getBookPrice() != null){
                bookCartIcon.setVisibility(View.GONE);
                bookPrice.setVisibility(View.VISIBLE);
                bookPrice.setText(purchaseHelper().getInAppDetails().getBookPrice());
            }else{
                bookCartIcon.setVisibility(View.VISIBLE);
                bookPrice.setVisibility(View.GONE);
            }

            buyBookLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(purchaseHelper().getInAppDetails() != null && purchaseHelper().getInAppDetails().getBookDetails() != null){
                        int response = purchaseHelper().launchProductFlow(PurchaseActivity.this, purchaseHelper().getInAppDetails().getBookDetails());

                        // An already-owned book is stored as bought (1) so the next redraw shows
                        // it as owned.
                        if(response == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                            Prefs.setBookBoughtCount(PurchaseActivity.this, 1);
                            updateViews();
                        }else if(response != BillingClient.BillingResponseCode.OK ) {
                            Toast.makeText(PurchaseActivity.this, R.string.oops_wrong, Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(PurchaseActivity.this,R.string.no_connection, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        // The support prompt hides only when both coffee and book counts are nonzero, so pending
        // (2) counts as well; for example coffee 1 and book 0 keeps it visible. The ad-removal
        // state plays no part here.
        if(Prefs.getBookBoughtCount(PurchaseActivity.this) != 0 && Prefs.getCoffeeBoughtCount(PurchaseActivity.this) != 0) {
            likeWhatWeDoLayout.setVisibility(View.GONE);
            supportNote.setVisibility(View.GONE);
        }else{
            likeWhatWeDoLayout.setVisibility(View.VISIBLE);
            supportNote.setVisibility(View.VISIBLE);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);

        backArrow = findViewById(R.id.back_arrow);

        removeAdsLayout = findViewById(R.id.remove_ads_layout);
        removeAdsBoughtIcons = findViewById(R.id.remove_ads_bought_icons_layout);
        removeAdsPendingIcons = findViewById(R.id.remove_ads_pending_icons_layout);
        buyCoffeeLayout = findViewById(R.id.buy_coffee_layout);
        coffeeBought = findViewById(R.id.coffee_bought);
        coffeePending = findViewById(R.id.coffee_pending);
        buyBookLayout = findViewById(R.id.buy_book_layout);
        bookBought = findViewById(R.id.book_bought);
        bookPending = findViewById(R.id.book_pending);
        likeWhatWeDoLayout = findViewById(R.id.like_what_we_do);
        supportNote = findViewById(R.id.support_note);
        removeAdsPrice = findViewById(R.id.remove_ads_price);
        removeAdsCartIcon = findViewById(R.id.cart_icon);
        coffeePrice =  findViewById(R.id.buy_coffee__price);
        coffeeCartIcon = findViewById(R.id.buy_coffee_cart_icon);
        bookPrice =  findViewById(R.id.buy_book__price);
        bookCartIcon = findViewById(R.id.buy_book_cart_icon);

        // The arrow goes through onBackPressed so it behaves the same as the system back button.
        backArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The connection starts once per creation; onStart may redraw before details arrive, in
        // which case cart icons show in place of prices.
        purchaseHelper().startConnection();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The views are drawn from stored state before the listener is set, so a callback arriving
        // afterwards redraws on top of a complete screen.
        updateViews();
        purchaseHelper().setPurchaseListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the listener keeps the shared helper from calling into a stopped activity.
        purchaseHelper().setPurchaseListener(null);
    }

    @Override
    public void onPurchasesHandled() {
        // The callback can arrive off the main thread, and views may only be changed on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateViews();
            }
        });
    }


    /**
     * Does nothing, so prices loaded after the screen is drawn appear only on the next updateViews
     * call, such as after a purchase or the next onStart.
     */
    @Override
    public void onDetailsLoaded() {}

    /**
     * A failed query leaves the screen as drawn; clicks then fall back to the connection message
     * while details are missing.
     */
    @Override
    public void onQueryFailed() {}

    /**
     * This screen does not react to the pro purchase or renewal callbacks.
     */
    @Override
    public void onProPurchased() {}

    /**
     * Errors are reported to the user only through the click handlers' toasts, not here.
     */
    @Override
    public void onError() {}

    @Override
    public void onSubscriptionDetailsLoaded() {}

    @Override
    public void onProRenewed() {}

    /**
     * Subscription data is not used on this screen, so both subscription callbacks stay empty.
     */
    @Override
    public void onSubscriptionsLoaded() {

    }
}
