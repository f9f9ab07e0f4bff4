/*
 * Wraps the base context with LocaleContextWrapper before the activity attaches it, so every
 * subclass reads its resources through the wrapped context from its first lifecycle call.
 */
package com.talvivan.numerologija.activities;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import app.data.LocaleContextWrapper;

/**
 * Base of the app's screens: every screen runs in the user's app language and font scale.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleContextWrapper.wrapWithLocale(newBase));
    }
}
