/*
 * Robolectric tests of the affirmation page, the third page of the main screen's pager, and of the
 * home page's link to it. scratch drives the ScratchImageView with synthetic touch strokes.
 * takesDrag checks whether the scroll view and the pager accept a drag, since both stay locked
 * while the card is being scratched. The reveal is stored on the active profile. Restarts through
 * FreshApp.reset and startMain check that a reveal stays for the same day and that a changed
 * update date covers the card again.
 */
package app.calendar;

import static com.talvivan.numerologija.FreshApp.click;
import static com.talvivan.numerologija.FreshApp.page;
import static com.talvivan.numerologija.FreshApp.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.talvivan.numerologija.FreshApp;
import com.talvivan.numerologija.LockableScrollView;
import com.talvivan.numerologija.R;
import com.talvivan.numerologija.ScratchImageView;
import com.talvivan.numerologija.activities.CrystalActivity;
import com.talvivan.numerologija.activities.MainActivity;
import com.talvivan.numerologija.activities.ProAcessActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import app.data.Prefs;
import app.data.Profile;
import app.data.ProfileManager;
import app.data.ProfileStore;

/** The affirmation page of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SpiritualFragmentTest {

    /**
     * Set by each test and replaced on every restart.
     */
    private MainActivity main;

    /** Each test starts from a fresh install, and leaves one to the next. */
    @Before
    @After
    public void dropSingletons() {
        // Runs before and after each test, so no profile or preference leaks between tests.
        FreshApp.reset();
    }

    /** Strokes across the card from its top down to the given share of its height. */
    private static void scratch(ScratchImageView card, float fromShare, float toShare) {
        // The card's picture is prepared in the background first; it ends centred on the card.
        for (int i = 0; i < 100 && card.getScaleType() != ImageView.ScaleType.CENTER; i++) {
            // The loop polls up to 100 times at 50 ms, about 5 seconds, idling the main looper
            // each time so the background result can post. A CENTER scale type signals that the
            // picture is ready.
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interruption ends the test instead of going on with a card that is not ready.
                throw new IllegalStateException(e);
            }
            ShadowLooper.idleMainLooper();
        }
        // Every event shares one timestamp; only the coordinates matter to the card.
        long t = SystemClock.uptimeMillis();
        int w = card.getWidth();
        int h = card.getHeight();
        // The stroke starts at the left edge, at the first row to scratch.
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, fromShare * h, 0));
        // Each row sits 2 pixels below the last and is swept from x 0 to the full width. With a
        // height of 200 and shares 0 to 0.4, rows 0 to 78 are swept, 40 rows in all.
        for (int y = (int) (fromShare * h); y < toShare * h; y += 2) {
            card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, y, 0));
            card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, w, y, 0));
        }
        card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, w, toShare * h, 0));
        // Idling lets the card finish measuring the cleared area and post its reveal.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
    }

    private static boolean takesDrag(View view) {
        long t = SystemClock.uptimeMillis();
        // onTouchEvent returns true only if the view takes the down event, which here means it can
        // be dragged.
        return view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    @Test
    public void scratchCardRevealsPastTheCardPercentAndStaysRevealedThatDay() {
        Intent start = FreshApp.onboard("Ana Marija", 1985, 2, 21);
        main = FreshApp.startMain(start).get();
        View home = page(main, HomeFragment.class);
        // Before a reveal, the home card's label asks the user to scratch.
        assertEquals(main.getString(R.string.scratch_affirmation_card), text(home, R.id.affirmation_layout_text));
        // Tapping the home card moves the pager to the affirmation page, index 2.
        click(home, R.id.affirmation_layout);
        ViewPager pager = main.findViewById(R.id.view_pager);
        assertEquals(2, pager.getCurrentItem());
        View page = page(main, SpiritualFragment.class);
        ScratchImageView card = page.findViewById(R.id.scratch_image);
        LockableScrollView scroll = page.findViewById(R.id.scroll_view);

        // Below the card percent (51 by default) the card stays covered, and neither the page
        // nor the pager moves under the finger.
        scratch(card, 0f, 0.4f);
        // 40 percent is below the 51 percent threshold, so the card stays covered and both
        // scrolling parents stay locked.
        assertFalse(card.isRevealed());
        assertFalse(takesDrag(scroll));
        assertFalse(takesDrag(pager));
        // This stroke carries the scratched area to 60 percent, past the threshold, which reveals
        // the card and unlocks scrolling.
        scratch(card, 0.4f, 0.6f);
        assertTrue(card.isRevealed());
        assertTrue(takesDrag(scroll));
        assertTrue(takesDrag(pager));
        // The reveal is written to the active profile, and the home label changes with it.
        assertTrue(ProfileManager.getInstance(main).getActiveProfile().isAffirmationCardRevealed());
        assertEquals(main.getString(R.string.view_affirmation_card), text(home, R.id.affirmation_layout_text));
        View share = page.findViewById(R.id.scratch_parent).findViewById(R.id.share_affirmation_layout);
        assertEquals(View.VISIBLE, share.getVisibility());

        // Shared as a square JPEG through the app's file provider.
        share.performClick();
        // The confirmation dialog appears only after the looper runs, so it is idled before the
        // dialog is looked up.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.talvivan.numerologija.fileprovider", image.getAuthority());
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Only the bounds are decoded, which gives the saved file's size without loading its
        // pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(new File(main.getCacheDir(), "affirmation_share.jpg").getPath(), size);
        assertEquals(1080, size.outWidth);
        assertEquals(1080, size.outHeight);

        // A restart the same day opens the page with the card revealed.
        FreshApp.reset();
        // The AFFIRMATION_CARD extra opens the pager on the affirmation page.
        main = FreshApp.startMain(new Intent(start).putExtra(MainActivity.INTENT_EXTRA, "AFFIRMATION_CARD")).get();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        page = page(main, SpiritualFragment.class);
        // A card already revealed today is laid out without the scratch view, so the lookup
        // returns null.
        assertNull(page.findViewById(R.id.scratch_image));
        assertEquals(View.VISIBLE, page.findViewById(R.id.share_affirmation_layout).getVisibility());
        assertEquals(main.getString(R.string.view_affirmation_card), text(page(main, HomeFragment.class), R.id.affirmation_layout_text));
    }

    @Test
    public void aNewDayCoversTheCardAgain() {
        Intent start = FreshApp.onboard("Ana Marija", 1985, 2, 21);
        main = FreshApp.startMain(start).get();
        // Scratching from 0 to 1 covers the whole card.
        scratch((ScratchImageView) page(main, SpiritualFragment.class).findViewById(R.id.scratch_image), 0f, 1f);
        // The card was revealed on an earlier day.
        Profile profile = ProfileManager.getInstance(main).getActiveProfile();
        assertTrue(profile.isAffirmationCardRevealed());
        // Moving the profile's update date to an earlier day makes the stored reveal belong to
        // that day.
        profile.setUpdateDate("1-0-2000");
        // The change is written through the store so the restart reads it back.
        ProfileStore.getInstance(main).updateRecord(profile);
        FreshApp.reset();
        main = FreshApp.startMain(start).get();
        // On a new day the card is shown covered again, and the reveal flag is cleared.
        assertTrue(page(main, SpiritualFragment.class).findViewById(R.id.scratch_image).isShown());
        assertFalse(ProfileManager.getInstance(main).getActiveProfile().isAffirmationCardRevealed());
        assertEquals(main.getString(R.string.scratch_affirmation_card), text(page(main, HomeFragment.class), R.id.affirmation_layout_text));
    }

    @Test
    public void lifePathSectionsAndTheirLocks() {
        main = FreshApp.startApp("Ana Marija", 1985, 2, 21);
        View page = page(main, SpiritualFragment.class);
        // The lucky number and the colours are the life path's: 11.
        assertEquals("11", text(page, R.id.lucky_number_textview));
        assertEquals(View.VISIBLE, page.findViewById(R.id.spiritual_colors_number_11).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.spiritual_colors_number_2).getVisibility());
        // Opening the info dialog clears its red dot for good.
        click(page, R.id.info_button);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // After the info dialog opens, this Prefs flag reads false and the red dot is hidden.
        assertFalse(Prefs.isRedDotAffirmationsShown(main));
        assertEquals(View.GONE, page.findViewById(R.id.red_info_circle).getVisibility());
        // Crystals are pro in English: locked, and a tap offers pro; after buying, the crystal opens.
        assertEquals(View.VISIBLE, page.findViewById(R.id.crystal_lock_2).getVisibility());
        click(page, R.id.crystal_2_touch);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // The tap only shows the pro popup; it starts no activity.
        assertNull(shadowOf(main).getNextStartedActivity());
        click(popup.getWindow().getDecorView(), R.id.go_pro);
        ShadowActivity.IntentForResult pro = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ProAcessActivity.class.getName(), pro.intent.getComponent().getClassName());
        shadowOf(main).clearNextStartedActivities();
        // The result echoes the request key, and the page then opens the crystal it names.
        shadowOf(main).receiveResult(pro.intent, Activity.RESULT_OK,
                new Intent().putExtra("activity_request", pro.intent.getStringExtra("activity_request")));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Intent crystal = shadowOf(main).getNextStartedActivity();
        assertEquals(CrystalActivity.class.getName(), crystal.getComponent().getClassName());
        assertEquals("turquoise", crystal.getStringExtra("intent_extra_crystal_name"));
    }
}
