package com.talvivan.numerologija;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.talvivan.numerologija.activities.MainActivity;
import com.talvivan.numerologija.purchases.PurchaseHelper;

import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.calendar.NumeroscopeFragment;
import app.calendar.SpiritualFragment;
import app.data.AdManager;
import app.data.LanguageRepository;
import app.data.ProfileManager;
import app.data.ProfileStore;

/**
 * Test support shared by the tests. Robolectric gives each test a new application but keeps the
 * loaded classes, where Android would start a new process: the process-wide singletons of the app
 * and of the stand-ins, the billing stand-in's test store and FileProvider's paths would carry the
 * last test's profiles, database, purchases and folders into the next one. reset() drops them, so
 * each test starts like a fresh process on a fresh install.
 */
public final class FreshApp {

    private FreshApp() {
    }

    /** Called within a test it stands for a new process: what the app kept must come back from its storage. */
    public static void reset() {
        // Callbacks still due from the last test run first, against the state they were made for.
        settle();
        // ProfileManager's field is set directly; the classes below go through drop() by
        // reflection.
        ProfileManager.instance = null;
        BillingClient.clearRegistered();
        try {
            // The old store is closed as well as dropped, so its database connection does not stay
            // open into the next test.
            ProfileStore store = (ProfileStore) drop(ProfileStore.class);
            if (store != null) {
                store.close();
            }
            for (Class<?> c : new Class<?>[]{AdManager.class, LanguageRepository.class, PurchaseHelper.class,
                    TranslationData.class, FirebaseApp.class, FirebaseAnalytics.class, FirebaseCrashlytics.class,
                    FirebaseRemoteConfig.class}) {
                drop(c);
            }
            // FileProvider keeps each authority's paths, which name the last test's cache folder.
            Field paths = FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((Map<?, ?>) paths.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Clears the static field "instance" of the given class and returns the old value, or null, so
     * the caller can close it; the class must declare that field.
     */
    private static Object drop(Class<?> type) throws ReflectiveOperationException {
        Field field = type.getDeclaredField("instance");
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, null);
        return old;
    }

    public static void idle() {
        // Runs what the main looper has queued for up to 3 seconds of shadow time.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    /**
     * Waits until the pages' layouts, inflated on AsyncLayoutInflater's background thread, are
     * done and their callbacks have run: the thread takes one request at a time, so a request
     * made now finishes after all earlier ones.
     */
    public static void settle() {
        // A one-element array, so the callback lambda can record that it ran.
        final boolean[] done = {false};
        // Its callback is delivered on the main looper, so it only fires once the loop below idles
        // that looper.
        new AsyncLayoutInflater(RuntimeEnvironment.getApplication()).inflate(android.R.layout.simple_list_item_1, null,
                (view, resid, parent) -> done[0] = true);
        // Up to 1000 rounds of 10 ms, about 10 seconds; after that it goes on even if the callback
        // never ran.
        for (int i = 0; i < 1000 && !done[0]; i++) {
            sleep(10);
            ShadowLooper.idleMainLooper();
        }
        idle();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The billing stand-in lists this owned product; the app's start reads it. */
    public static void buy(String productId, String productType) throws JSONException {
        // The product id is put into the JSON as is, so it must contain no quote or backslash.
        BillingClient.registerPurchase(new Purchase("{\"productId\":\"" + productId
                + "\",\"purchaseState\":0,\"purchaseToken\":\"t\",\"acknowledged\":true}", "s"), productType);
    }

    /** What billing now lists for the product type, read by a client of the test's own. */
    public static List<Purchase> listed(String productType) {
        final List<Purchase> found = new ArrayList<>();
        // A client of the test's own, so the app's billing client and its state are left
        // untouched.
        final BillingClient client = BillingClient.newBuilder(RuntimeEnvironment.getApplication()).build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(productType).build(),
                        (billingResult, purchases) -> found.addAll(purchases));
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        // The connection and query callbacks run here; if they have not run by then, the list
        // comes back empty.
        idle();
        return found;
    }

    /** The onboarding with this profile; returns the main screen it starts. */
    public static Intent onboard(String name, int year, int month0, int day) {
        Intent main = AppStartTest.onboard(name, year, month0, day);
        idle();
        return main;
    }

    /** The app's start behind a profile: onboarding, then the main screen with its pages bound. */
    public static MainActivity startApp(String name, int year, int month0, int day) {
        return startMain(onboard(name, year, month0, day)).get();
    }

    public static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // setup() takes the activity through create, start and resume before the looper is idled.
        T activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts MainActivity and waits until its two asynchronously inflated pages are bound. */
    public static ActivityController<MainActivity> startMain(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        waitForPages(controller.get());
        return controller;
    }

    public static void waitForPages(MainActivity main) {
        // Up to 100 rounds of 50 ms; page() throws at once if either fragment has no view yet,
        // rather than waiting.
        for (int i = 0; i < 100 && (page(main, NumeroscopeFragment.class).findViewById(R.id.day_layout) == null
                || page(main, SpiritualFragment.class).findViewById(R.id.lucky_number_textview) == null); i++) {
            sleep(50);
            ShadowLooper.idleMainLooper();
        }
        idle();
    }

    public static View page(MainActivity main, Class<? extends Fragment> type) {
        // The first fragment of the type that has a view; one without a view is passed over.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                return f.getView();
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void click(View root, int id) {
        // Idling after the click lets any screen change or posted work finish before the caller
        // looks.
        root.findViewById(id).performClick();
        idle();
    }

    /** The first shown TextView under root with exactly this text, or null. */
    public static TextView findText(View root, String text) {
        // Depth-first and exact: only TextViews that are shown count, and the first in child order
        // wins.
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

    /** Digital root: the numerology reduction of a positive sum to 1..9, worked as a remainder of 9. */
    public static int reduce(int n) {
        // For example, reduce(29) = 28 % 9 + 1 = 2 and reduce(9) = 9; masters are not kept, so
        // reduce(11) = 2, and 0 gives 0.
        return (n - 1) % 9 + 1;
    }

    public static int digitSum(int n) {
        // One pass only, with no reduction: digitSum(1985) = 23, and zero or a negative input
        // gives 0.
        int sum = 0;
        for (; n > 0; n /= 10) {
            sum += n % 10;
        }
        return sum;
    }
}
