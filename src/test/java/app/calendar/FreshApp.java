package app.calendar;

import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.talvivan.numerologija.AppStartTest;
import com.talvivan.numerologija.R;
import com.talvivan.numerologija.activities.MainActivity;

import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.data.ProfileManager;

/**
 * Test support for the main screen. Robolectric gives each test a new application but keeps the
 * classes loaded, so the app's process-wide singletons (and FileProvider's paths) would carry the
 * last test's profiles, database, billing client and folders into the next one; a fresh install
 * has none, so they are dropped before each onboarding.
 */
public final class FreshApp {

    private FreshApp() {
    }

    /** Also stands for a new process: what the app kept must come back from its storage. */
    public static void reset() {
        ProfileManager.instance = null;
        clear("app.data.ProfileStore");
        clear("app.data.AdManager");
        clear("com.talvivan.numerologija.purchases.PurchaseHelper");
        BillingClient.clearRegistered();
        // FileProvider keeps each authority's paths, which name the last test's cache folder.
        try {
            Field paths = FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((Map<?, ?>) paths.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void clear(String className) {
        try {
            Field field = Class.forName(className).getDeclaredField("instance");
            field.setAccessible(true);
            if (field.get(null) instanceof SQLiteOpenHelper) {
                ((SQLiteOpenHelper) field.get(null)).close();
            }
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A fresh install whose store holds this owned product; the app's start reads it. */
    public static void buy(String productId, String productType) throws JSONException {
        reset();
        BillingClient.registerPurchase(new Purchase("{\"productId\":\"" + productId
                + "\",\"purchaseState\":0,\"purchaseToken\":\"t\",\"acknowledged\":true}", "s"), productType);
    }

    /** The onboarding with this profile, after reset or buy. */
    public static Intent onboard(String name, int year, int month0, int day) {
        Intent main = AppStartTest.onboard(name, year, month0, day);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return main;
    }

    public static MainActivity start(String name, int year, int month0, int day) {
        reset();
        return startMain(onboard(name, year, month0, day)).get();
    }

    /** Starts MainActivity and waits until its two asynchronously inflated pages are bound. */
    public static ActivityController<MainActivity> startMain(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        waitForPages(controller.get());
        return controller;
    }

    public static void waitForPages(MainActivity main) {
        for (int i = 0; i < 100 && (page(main, NumeroscopeFragment.class).findViewById(R.id.day_layout) == null
                || page(main, SpiritualFragment.class).findViewById(R.id.lucky_number_textview) == null); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            ShadowLooper.idleMainLooper();
        }
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    public static View page(MainActivity main, Class<? extends Fragment> type) {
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
        root.findViewById(id).performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    /** Repeated digit sum down to one digit, worked as a remainder of 9. */
    public static int reduce(int n) {
        return (n - 1) % 9 + 1;
    }

    public static int digitSum(int n) {
        int sum = 0;
        for (; n > 0; n /= 10) {
            sum += n % 10;
        }
        return sum;
    }
}
