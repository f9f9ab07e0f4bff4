/*
 * Shows one maturity number above its description fragment and handles the notification permission
 * request for that fragment. onCreate registers the launcher first, then reads the number from the
 * intent and shows it. It adds a MaturityFragment only on a fresh start. The fragment gets the
 * launcher through getPermissionLauncher, and onPermissionResult reports back to whichever
 * MaturityFragment is in the container.
 */
package com.talvivan.numerologija.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;

import com.talvivan.numerologija.R;

import app.calendar.MaturityFragment;
import app.data.AppUtils;
import app.data.Prefs;

/**
 * Shows the maturity number passed in the "maturity_number" extra (a formatted number string, as
 * Profile.getQuaternaryTitle gives it) above a MaturityFragment with its description. It owns the
 * notification permission launcher that the fragment's banner uses.
 */
public class MaturityActivity extends BaseActivity {

    /**
     * Null until onCreate registers it.
     */
    private ActivityResultLauncher<String> permissionLauncher;

    /**
     * A grant schedules the notification alarms, a denial raises the stored denial count that
     * hides the banner after two. Either way the fragment checks its banner again.
     */
    private void onPermissionResult(Boolean isGranted) {
        if (isGranted) {
            AppUtils.scheduleAllAlarms(this);
        } else {
            Prefs.setNotificationsDeniedCount(this, Prefs.getNotificationsDeniedCount(this) + 1);
        }
        // The fragment is looked up in the container rather than kept in a field, so the instance
        // restored after recreation is also found.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // With any other fragment, or none, there is nothing to update.
        if (fragment instanceof MaturityFragment) {
            ((MaturityFragment) fragment).showNotificationPrompt();
        }
    }

    public ActivityResultLauncher<String> getPermissionLauncher() {
        return permissionLauncher;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maturity);

        // Registered before the activity starts, as AndroidX requires; the banner launches it.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::onPermissionResult);

        String maturityNumber = getIntent().getStringExtra("maturity_number");
        // A missing extra shows "0" and passes "0" to the fragment as well.
        if (maturityNumber == null) {
            maturityNumber = "0";
        }

        TextView numberText = findViewById(R.id.maturity_number);
        numberText.setText(maturityNumber);

        findViewById(R.id.maturity_back_arrow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // On recreation the FragmentManager restores the fragment itself; adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, MaturityFragment.newInstance(maturityNumber))
                    .commit();
        }
    }
}
