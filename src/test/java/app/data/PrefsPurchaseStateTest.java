/*
 * Checks that Prefs only unlocks ad-free or pro for a stored state of 1, and that removing ads
 * never counts as a pro subscription.
 */
package app.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.talvivan.numerologija.FreshApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The purchase check: only a state of exactly 1 (bought) counts, a pending purchase (2) does not. */
@RunWith(RobolectricTestRunner.class)
public class PrefsPurchaseStateTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshInstall() {
        FreshApp.reset();
    }

    @Test
    public void onlyBoughtStatesUnlock() {
        // A fresh install has nothing stored, so neither check passes.
        assertFalse(Prefs.isAdFreeOrPro(context));
        // Both states are set to the pending value first, which must leave everything locked.
        Prefs.setProSub(context, 2);
        Prefs.setAdsRemovedCount(context, 2);
        assertFalse(Prefs.isProSubscribed(context));
        assertFalse(Prefs.isAdFreeOrPro(context));
        // Ads removed alone unlocks isAdFreeOrPro but leaves isProSubscribed false; pro is set to
        // 1 only after that.
        Prefs.setAdsRemovedCount(context, 1);
        assertTrue(Prefs.isAdFreeOrPro(context));
        assertFalse(Prefs.isProSubscribed(context));
        Prefs.setProSub(context, 1);
        assertTrue(Prefs.isProSubscribed(context));
    }
}
