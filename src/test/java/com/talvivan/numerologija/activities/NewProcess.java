package com.talvivan.numerologija.activities;

import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.talvivan.numerologija.AppStartTest;
import com.talvivan.numerologija.TranslationData;
import com.talvivan.numerologija.purchases.PurchaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import app.data.AdManager;
import app.data.LanguageRepository;
import app.data.ProfileManager;
import app.data.ProfileStore;

/**
 * Robolectric keeps static fields from one test to the next, where Android would start a new
 * process: this drops the singletons of the app and of the stand-ins (and the billing stand-in's
 * test store), so each test starts like a fresh process on a fresh install.
 */
final class NewProcess {

    private NewProcess() {
    }

    static void start() throws Exception {
        // Callbacks still due from the last test run first, against the state they were made for.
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

    /**
     * The app's start with the onboarding of Ana Petrovic, 15.1.1990, then the main screen. With
     * pro, the billing stand-in first lists a bought pro subscription, which the start's
     * PurchaseHelper flow reads.
     */
    static MainActivity mainScreen(boolean pro) throws Exception {
        if (pro) {
            BillingClient.registerPurchase(new Purchase("{\"productId\":\"com.talvivan.numerologija.pro_sub\","
                    + "\"purchaseState\":0,\"purchaseToken\":\"pro-1\"}", "sig"), BillingClient.ProductType.SUBS);
        }
        Intent next = AppStartTest.onboard("Ana Petrovic", 1990, 0, 15);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        settle();
        return main;
    }

    static void idle() {
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    /**
     * Waits until the pages' layouts, inflated on AsyncLayoutInflater's background thread, are
     * done and their callbacks have run: the thread takes one request at a time, so a request
     * made now finishes after all earlier ones.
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

    /** The first shown TextView under root with exactly this text, or null. */
    static TextView findText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Digital root: the numerology reduction of a positive sum to 1..9. */
    static int reduce(int sum) {
        return 1 + (sum - 1) % 9;
    }

    private static Object drop(Class<?> c) throws Exception {
        Field field = c.getDeclaredField("instance");
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, null);
        return old;
    }
}
