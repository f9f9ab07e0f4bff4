/*
 * Hosts one CrystalFragment for the crystal named in the Intent extra, below a status bar in the
 * crystals colour and a back arrow that triggers normal back navigation.
 */
package com.talvivan.numerologija.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talvivan.numerologija.R;

import app.calendar.CrystalFragment;

public class CrystalActivity extends BaseActivity {
    private TextView titleText;
    private View backButton;
    private String crystalName;
    private void initViews() {
    }


    private CrystalFragment crystalFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crystal);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.crystals_top_bar));

        Intent intent = getIntent();
        // With no Intent, crystalName stays null and is passed to newInstance unchanged.
        if (intent != null)
            crystalName = intent.getStringExtra("intent_extra_crystal_name");

        backButton = findViewById(R.id.back_arrow);
        titleText = findViewById(R.id.left_menu_text);

        initViews();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a recreation the fragment manager has already restored the fragment, so a new one
        // is built and added only when none is found; this keeps a second copy from being stacked
        // in the container.
        crystalFragment = (CrystalFragment) fragmentManager.findFragmentById(R.id.fragment_container);

        if (crystalFragment == null) {
            crystalFragment = CrystalFragment.newInstance(crystalName);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fragment_container, crystalFragment);
            transaction.commit();
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
