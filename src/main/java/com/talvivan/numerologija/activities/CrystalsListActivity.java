/*
 * Hosts the crystals list fragment below a status bar in the crystals colour, with a back arrow
 * that triggers normal back navigation. It extends AppCompatActivity directly rather than
 * BaseActivity.
 */
package com.talvivan.numerologija.activities;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talvivan.numerologija.R;

import app.calendar.CrystalsListFragment;

public class CrystalsListActivity extends AppCompatActivity {

    private CrystalsListFragment listFragment;
    private View backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crystals_list);
        backButton = findViewById(R.id.back_arrow);
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.crystals_top_bar));

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Reuses a fragment restored after recreation, and creates and adds a new one with the
        // "crystals_list" key only when the container holds none.
        listFragment = (CrystalsListFragment) fragmentManager.findFragmentById(R.id.fragment_container);

        if (listFragment == null) {
            listFragment = CrystalsListFragment.newInstance("crystals_list");
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.fragment_container, listFragment);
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
