/*
 * Gives the solrotec pages shared behaviour. The pages hand over their views through the setters,
 * and tap handlers then open or close each section, keeping one boolean per section in step with
 * its arrow's rotation. setInfoLabel binds its own handler, while the calculation section needs
 * setupCalculationInfo after its label and layout are set. trackScreen logs a Firebase screen view
 * "solrotec_<tab>" and decides whether the notification banner appears, passing taps on to
 * SolrotecActivity. Every arrow turn goes through rotateArrow.
 */
package app.calendar;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.talvivan.numerologija.R;
import com.talvivan.numerologija.activities.SolrotecActivity;

import app.data.Prefs;

import net.cachapa.expandablelayout.ExpandableLayout;

/**
 * Base of the four solrotec pages (solrotec, biorhythm, generation, birthday). It runs their two
 * expandable sections, the number info (toggle infoLabel, arrow pathInfo) and the calculation
 * (toggle calculationLabel, arrow calculationInfo), and the notification banner. An arrow at -180
 * degrees marks an open section and 0 a closed one.
 */
public class SolrotecInfoFragment extends Fragment {

    private View fragmentView;

    private View infoLabel;
    private ExpandableLayout numberInfo;
    private ImageView pathInfo;
    /**
     * Decides which way the next tap goes. The handler toggles on this flag and does not ask the
     * layout, so the flag must match the section's real state.
     */
    private boolean numberInfoExpanded;

    private View calculationLabel;
    private View calculationInfo;
    private ExpandableLayout calculationInfoExpand;
    /**
     * Same role for the calculation section; it starts false, so the first tap expands.
     */
    private boolean calculationExpanded;

    /**
     * Holds the most recent arrow animation; each rotateArrow call replaces it.
     */
    private ObjectAnimator arrowAnimator;

    /**
     * The tap reads the section and arrow when it happens, so they may be set after the label.
     */
    public void setInfoLabel(View infoLabel) {
        this.infoLabel = infoLabel;
        infoLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap before setNumberInfo does nothing and leaves the flag unchanged.
                if (numberInfo == null) return;
                if (numberInfoExpanded) {
                    numberInfo.collapse(true);
                    numberInfoExpanded = false;
                    // The arrow turns from -180 (open) back to 0 (closed) together with the
                    // collapse.
                    rotateArrow(pathInfo, -180f, 0f);
                } else {
                    numberInfo.expand(true);
                    numberInfoExpanded = true;
                    rotateArrow(pathInfo, 0f, -180f);
                }
            }
        });
    }

    public void setNumberInfo(ExpandableLayout numberInfo) {
        this.numberInfo = numberInfo;
    }

    public void setPathInfo(ImageView pathInfo) {
        this.pathInfo = pathInfo;
    }

    public void setCalculationLabel(View calculationLabel) {
        this.calculationLabel = calculationLabel;
    }

    public void setCalculationInfo(View calculationInfo) {
        this.calculationInfo = calculationInfo;
    }

    public void setCalculationInfoExpand(ExpandableLayout calculationInfoExpand) {
        this.calculationInfoExpand = calculationInfoExpand;
    }

    public void setFragmentView(View fragmentView) {
        this.fragmentView = fragmentView;
    }

    /** Binds the calculation toggle; calculationLabel and calculationInfoExpand must be set. */
    public void setupCalculationInfo() {
        // calculationLabel must be set before this call or it throws NullPointerException.
        // calculationInfoExpand is read only when a tap comes, so it must be set by then.
        calculationLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (calculationExpanded) {
                    calculationInfoExpand.collapse(true);
                    calculationExpanded = false;
                    // calculationInfo is this section's arrow, turned back to 0 on collapse.
                    rotateArrow(calculationInfo, -180f, 0f);
                } else {
                    calculationInfoExpand.expand(true);
                    calculationExpanded = true;
                    rotateArrow(calculationInfo, 0f, -180f);
                }
            }
        });
    }

    /**
     * Opens the number info 850 ms after the call and turns its arrow over 1250 ms. A page that is
     * gone by then is left alone.
     */
    public void expandNumberInfo() {
        // A no-argument Handler binds to the calling thread's looper, so this must be called on a
        // thread that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The page may be detached during the 850 ms delay. isAdded covers that case, and
                // a missing layout skips the opening.
                if (numberInfo == null || !isAdded()) return;
                numberInfo.expand();
                // The flag is set so that the next tap on infoLabel collapses the section.
                numberInfoExpanded = true;
                rotateArrow(pathInfo, 0f, -180f);
            }
        }, 850);
    }

    /**
     * Counts the page as seen and shows the notification banner under the same rules as
     * SolrotecActivity's permission launcher: API 33 or later, notifications off, fewer than 2
     * denials and no "later" choice. A tap asks for POST_NOTIFICATIONS and passes the tab to the
     * activity, which refreshes this page with the answer. Close stores "later", resets the counter
     * and hides the banner.
     */
    public void trackScreen(View view, SolrotecActivity activity, String tab) {
        if (view == null || activity == null) return;

        Bundle params = new Bundle();
        // Example: tab "birthday" logs screen_name "solrotec_birthday".
        params.putString("screen_name", "solrotec_" + tab);
        FirebaseAnalytics.getInstance(activity).logEvent("screen_view", params);

        View notificationLayout = view.findViewById(R.id.notifications_layout);
        // A layout without the banner skips only the banner; the screen view has already been
        // logged above.
        if (notificationLayout == null) return;
        // Any one reason is enough to hide the banner. Example: once the denial count reaches 2,
        // the banner stays hidden even on API 33 with notifications off.
        if (Build.VERSION.SDK_INT < 33
                || NotificationManagerCompat.from(activity).areNotificationsEnabled()
                || Prefs.getNotificationsDeniedCount(activity) >= 2
                || Prefs.isLaterNotificationsRequest(activity)) {
            notificationLayout.setVisibility(View.GONE);
            return;
        }
        notificationLayout.setVisibility(View.VISIBLE);
        view.findViewById(R.id.notifications_touch_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity registers no launcher when it saw nothing to ask at its start.
                if (activity.getPermissionLauncher() != null)
                    activity.getPermissionLauncher().launch(Manifest.permission.POST_NOTIFICATIONS);
                // launch only starts the request, so setting the tab after it still puts the tab
                // in place before the answer arrives.
                activity.setSelectedTab(tab);
            }
        });
        view.findViewById(R.id.notifications_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing "later" makes the check above hide the banner on every later
                // trackScreen, not only now.
                Prefs.setLaterNotificationsRequest(activity, true);
                Prefs.setNewNotificationsCounter(activity, 0);
                notificationLayout.setVisibility(View.GONE);
            }
        });
    }

    private void rotateArrow(View arrow, float from, float to) {
        // An arrow that was never handed over is skipped, so its section still opens and closes.
        if (arrow == null) return;
        arrowAnimator = ObjectAnimator.ofFloat(arrow, "rotation", from, to);
        // Every turn lasts 1250 ms, opening or closing.
        arrowAnimator.setDuration(1250);
        arrowAnimator.start();
    }
}
