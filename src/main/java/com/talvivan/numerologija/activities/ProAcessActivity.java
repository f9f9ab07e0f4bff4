/*
 * Hosts a SubscriptionFragment in the fragment container, passing it the offer page index and
 * request string taken from the launching intent. Its two listener callbacks are left empty, and a
 * back press plays a custom exit animation.
 */
package com.talvivan.numerologija.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.talvivan.numerologija.R;

import app.calendar.SubscriptionFragment;

public class ProAcessActivity extends BaseActivity implements SubscriptionFragment.OfferListener{

    private int offerPage;
    private String activityRequest;

    private void readIntentExtras(){
        Intent intent = getIntent();
        // Falls back to page 0 when the extra is absent; activityRequest is null in that case.
        offerPage = intent.getIntExtra("show_offer_page_intent",0);
        activityRequest = intent.getStringExtra("activity_request");
    }
    SubscriptionFragment offerFragment;

    @Override
    public void onSkip() {

    }

    @Override
    public void onOfferAccepted() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing_animation,R.anim.exit_y_animation2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro_acess);

        readIntentExtras();

        FragmentManager fragmentManager = getSupportFragmentManager();
        offerFragment = (SubscriptionFragment) fragmentManager
                .findFragmentById(R.id.fragment_container);
        // Null only on first creation; after recreation the fragment manager restores the
        // fragment, and adding another would stack a duplicate.
        if(offerFragment == null){
            offerFragment = SubscriptionFragment.newInstance(offerPage,activityRequest);
            fragmentManager.beginTransaction().add(R.id.fragment_container,
                    offerFragment)
                    .commit();
        }
    }
}
