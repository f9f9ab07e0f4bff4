package com.talvivan.numerologija.activities;

import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;
import android.view.ViewGroup;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.talvivan.numerologija.TranslationData;
import com.talvivan.numerologija.purchases.PurchaseHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import app.data.AdManager;
import app.data.LanguageRepository;
import app.data.ProfileManager;
import app.data.ProfileStore;

/**
 * Robolectric gives each test a new application but keeps the loaded classes, where Android would
 * start a new process: this drops the process-wide singletons of the app and of the stand-ins
 * (and the billing stand-in's test store), so each test starts on a fresh install and leaves
 * nothing to the next one.
 */
final class ProcessReset {

    private ProcessReset() {
    }

    static void fresh() throws Exception {
        settle();
        BillingClient.clearRegistered();
        ProfileManager.instance = null;
        SQLiteOpenHelper store = (SQLiteOpenHelper) drop(ProfileStore.class);
        if (store != null) {
            store.close();
        }
        for (Class<?> c : new Class<?>[]{AdManager.class, LanguageRepository.class, PurchaseHelper.class,
                TranslationData.class, FirebaseApp.class, FirebaseAnalytics.class, FirebaseCrashlytics.class,
                FirebaseRemoteConfig.class}) {
            drop(c);
        }
    }

    static void idle() {
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    /**
     * Waits for the pages inflated on AsyncLayoutInflater's one background thread: a request made
     * now finishes after all earlier ones.
     */
    static void settle() throws InterruptedException {
        final boolean[] done = {false};
        new AsyncLayoutInflater(RuntimeEnvironment.getApplication()).inflate(android.R.layout.simple_list_item_1, null,
                new AsyncLayoutInflater.OnInflateFinishedListener() {
                    @Override
                    public void onInflateFinished(View view, int resid, ViewGroup parent) {
                        done[0] = true;
                    }
                });
        for (int i = 0; i < 1000 && !done[0]; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        idle();
    }

    private static Object drop(Class<?> c) throws Exception {
        Field field = c.getDeclaredField("instance");
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, null);
        return old;
    }
}
