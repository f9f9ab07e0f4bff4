/*
 * Gives fragments up to three collapsible sections (top, middle and bottom) plus a
 * notification-permission banner. A subclass passes each section's ExpandableLayout, tap target
 * and arrow through the setters, then calls the matching bind method, which attaches a click
 * listener that flips the section and turns its arrow. The expanded flags are the only record of
 * each section's state, so the scheduled expand methods set them too, making the next tap a
 * collapse. The three notice methods share one decision path on API 33 and later and differ only
 * in what a tap tells the host activity.
 */
package app.fragments;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;

import com.talvivan.numerologija.R;
import com.talvivan.numerologija.activities.BirthNameNumbersActivity;
import com.talvivan.numerologija.activities.CurrentNameNumbersActivity;
import com.talvivan.numerologija.activities.MaturityActivity;

import app.data.Prefs;

import net.cachapa.expandablelayout.ExpandableLayout;

public class NumberInfoFragment extends Fragment {


    private ExpandableLayout topLayout, middleLayout, bottomLayout;
    private View topToggle, middleToggle, bottomToggle;
    /**
     * Track each section as the listeners see it; they are never read back from the layouts, so
     * every expand or collapse made here updates them alongside.
     */
    private boolean topExpanded, middleExpanded, bottomExpanded;
    private ImageView topArrow;
    /**
     * One animator reference shared by all sections; each start replaces it, so it holds only the
     * most recent arrow animation.
     */
    private ObjectAnimator arrowAnimator;
    private View middleArrow;
    private View bottomArrow;




    /**
     * Opens the top section 850 ms after the call, without a tap, and turns its arrow from 0 to
     * -180 degrees over 1250 ms. The Handler gets no looper argument, so it posts to the calling
     * thread's looper; call this from the main thread. Any exception in the delayed run, such as
     * one from a view that was never set, is caught and dropped.
     */
    public void scheduleTopExpand() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                try {

                    topLayout.expand();
                    arrowAnimator = ObjectAnimator.ofFloat(topArrow, "rotation", 0f, -180f);
                    arrowAnimator.setDuration(1250);
                    arrowAnimator.start();
                    // Set after the animation starts; if expand throws, the flag stays false and
                    // the next tap tries to expand again.
                    topExpanded = true;
                } catch(Exception ignored) {}

            }
        }, 850);
    }

    /**
     * These setters only store references; each must run before the bind or schedule call that
     * uses it.
     */
    public void setTopArrow(ImageView topArrow) {
        this.topArrow = topArrow;
    }

    public void setTopLayout(ExpandableLayout topLayout) {
        this.topLayout = topLayout;
    }

    public void setTopToggle(View topToggle) {
        this.topToggle = topToggle;
    }

    public void setBottomLayout(ExpandableLayout bottomLayout) {
        this.bottomLayout = bottomLayout;
    }

    public void setBottomArrow(View bottomArrow) {
        this.bottomArrow = bottomArrow;
    }

    public void setBottomToggle(View bottomToggle) {
        this.bottomToggle = bottomToggle;
    }

    public void setMiddleLayout(ExpandableLayout middleLayout) {
        this.middleLayout = middleLayout;
    }

    public void setMiddleArrow(View middleArrow) {
        this.middleArrow = middleArrow;
    }

    public void setMiddleToggle(View middleToggle) {
        this.middleToggle = middleToggle;
    }


    /**
     * Requires setBottomToggle first, since the listener is attached to that view now;
     * bottomLayout and bottomArrow are read only at tap time. Each tap flips bottomExpanded: when
     * expanded, it collapses and turns the arrow from -180 back to 0 degrees; when collapsed, it
     * expands and turns the arrow from 0 to -180; both take 1250 ms.
     */
    public void bindBottomToggle() {
        bottomToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (bottomExpanded) {
                    bottomLayout.collapse(true);
                    bottomExpanded = false;
                    arrowAnimator = ObjectAnimator.ofFloat(bottomArrow, "rotation", -180f, 0f);
                    arrowAnimator.setDuration(1250);
                    arrowAnimator.start();
                } else {
                    bottomLayout.expand(true);
                    bottomExpanded = true;
                    arrowAnimator = ObjectAnimator.ofFloat(bottomArrow, "rotation", 0f, -180f);
                    arrowAnimator.setDuration(1250);
                    arrowAnimator.start();
                }
            }
        });
    }

    /**
     * Decides whether the banner inside view is shown. Below API 33 notifications need no runtime
     * permission, so it stays hidden. From 33 on it is hidden when notifications are already
     * enabled or when the user chose later, and only in the remaining case is it shown with its
     * two tap targets wired.
     */
    public void showBirthNameNotice(View view, BirthNameNumbersActivity activity, String tab) {
        View notificationLayout = view.findViewById(R.id.notifications_layout);
        if (Build.VERSION.SDK_INT >= 33) {
            if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
                notificationLayout.setVisibility(View.GONE);

            } else {

                // While the denial count is 2 or more, the banner stays hidden.
                if (Prefs.getNotificationsDeniedCount(activity) >= 2)
                    notificationLayout.setVisibility(View.GONE);
                else if (!Prefs.isLaterNotificationsRequest(getContext())) {
                    notificationLayout.setVisibility(View.VISIBLE);

                    View notificationLayoutTouch = view.findViewById(R.id.notifications_touch_layout);
                    View notificationClose = view.findViewById(R.id.notifications_close);

                    notificationLayoutTouch.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The host registers no launcher when it saw nothing to ask at its start
                            if (activity.getPermissionLauncher() != null)
                                activity.getPermissionLauncher().launch(Manifest.permission.POST_NOTIFICATIONS);
                            // Records on the host which tab asked, e.g. destiny from
                            // DestinyFragment; this runs even when no launcher exists.
                            activity.setSelectedTab(tab);
                        }
                    });

                    notificationClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Closing stores the later choice, so every following call of the
                            // notice methods takes the hidden branch until that preference is
                            // cleared, and it resets the new-notifications counter to 0.
                            Prefs.setLaterNotificationsRequest(getContext(), true);
                            Prefs.setNewNotificationsCounter(getContext(), 0);
                            notificationLayout.setVisibility(View.GONE);
                        }
                    });
                } else
                    notificationLayout.setVisibility(View.GONE);
            }
        } else
            notificationLayout.setVisibility(View.GONE);
    }


    /**
     * Same decision path as showBirthNameNotice; the only difference is that a tap passes the
     * category to setCategory on the current-name host instead of a tab.
     */
    public void showCurrentNameNotice(View view, CurrentNameNumbersActivity activity, String category) {
        View notificationLayout = view.findViewById(R.id.notifications_layout);
        if (Build.VERSION.SDK_INT >= 33) {
            if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
                notificationLayout.setVisibility(View.GONE);

            } else {

                if (Prefs.getNotificationsDeniedCount(activity) >= 2)
                    notificationLayout.setVisibility(View.GONE);
                else if (!Prefs.isLaterNotificationsRequest(getContext())) {
                    notificationLayout.setVisibility(View.VISIBLE);

                    View notificationLayoutTouch = view.findViewById(R.id.notifications_touch_layout);
                    View notificationClose = view.findViewById(R.id.notifications_close);

                    notificationLayoutTouch.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The host registers no launcher when it saw nothing to ask at its start
                            if (activity.getPermissionLauncher() != null)
                                activity.getPermissionLauncher().launch(Manifest.permission.POST_NOTIFICATIONS);
                            activity.setCategory(category);
                        }
                    });

                    notificationClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Prefs.setLaterNotificationsRequest(getContext(), true);
                            Prefs.setNewNotificationsCounter(getContext(), 0);
                            notificationLayout.setVisibility(View.GONE);
                        }
                    });
                } else
                    notificationLayout.setVisibility(View.GONE);
            }
        } else
            notificationLayout.setVisibility(View.GONE);
    }

    /**
     * Same path again for the maturity host, where a tap only launches the permission request and
     * records no tab or category.
     */
    public void showMaturityNotice(View view, MaturityActivity activity) {
        View notificationLayout = view.findViewById(R.id.notifications_layout);
        if (Build.VERSION.SDK_INT >= 33) {
            if (NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
                notificationLayout.setVisibility(View.GONE);

            } else {

                if (Prefs.getNotificationsDeniedCount(activity) >= 2)
                    notificationLayout.setVisibility(View.GONE);
                else if (!Prefs.isLaterNotificationsRequest(getContext())) {
                    notificationLayout.setVisibility(View.VISIBLE);

                    View notificationLayoutTouch = view.findViewById(R.id.notifications_touch_layout);
                    View notificationClose = view.findViewById(R.id.notifications_close);

                    notificationLayoutTouch.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The host registers no launcher when it saw nothing to ask at its start
                            if (activity.getPermissionLauncher() != null)
                                activity.getPermissionLauncher().launch(Manifest.permission.POST_NOTIFICATIONS);
                        }
                    });

                    notificationClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Prefs.setLaterNotificationsRequest(getContext(), true);
                            Prefs.setNewNotificationsCounter(getContext(), 0);
                            notificationLayout.setVisibility(View.GONE);
                        }
                    });
                } else
                    notificationLayout.setVisibility(View.GONE);
            }
        } else
            notificationLayout.setVisibility(View.GONE);
    }


    /**
     * Same flip logic as bindBottomToggle, applied to the middle section; setMiddleToggle must run
     * before this call, and setMiddleLayout and setMiddleArrow before the first tap.
     */
    public void bindMiddleToggle() {
        middleToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (middleExpanded) {
                    middleLayout.collapse(true);
                    middleExpanded = false;
                    arrowAnimator = ObjectAnimator.ofFloat(middleArrow, "rotation", -180f, 0f);
                    arrowAnimator.setDuration(1250);
                    arrowAnimator.start();
                } else {
                    middleLayout.expand(true);
                    middleExpanded = true;
                    arrowAnimator = ObjectAnimator.ofFloat(middleArrow, "rotation", 0f, -180f);
                    arrowAnimator.setDuration(1250);
                    arrowAnimator.start();
                }
            }
        });
    }

    /**
     * Flips the top section in the same way as the other bind methods; topToggle must be set
     * before this call, and topLayout and topArrow before the first tap.
     */
    public void bindTopToggle(View view) {
        topToggle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (topExpanded) {
                    topLayout.collapse(true);
                    topExpanded = false;
                    arrowAnimator = ObjectAnimator.ofFloat(topArrow, "rotation", -180f, 0f);
                    arrowAnimator.setDuration(1250);
                    arrowAnimator.start();
                } else {
                    topLayout.expand(true);
                    topExpanded = true;
                    arrowAnimator = ObjectAnimator.ofFloat(topArrow, "rotation", 0f, -180f);
                    arrowAnimator.setDuration(1250);
                    arrowAnimator.start();
                }
            }
        });
    }

    /**
     * Middle counterpart of scheduleTopExpand, with the same 850 ms delay and arrow turn; it marks
     * middleExpanded so the next tap collapses. When the middle section was never set, expand
     * throws first, the exception is caught and dropped, and the flag stays unchanged.
     */
    public void scheduleMiddleExpand() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    middleLayout.expand();
                    arrowAnimator = ObjectAnimator.ofFloat(middleArrow, "rotation", 0f, -180f);
                    arrowAnimator.setDuration(1250);
                    arrowAnimator.start();
                    middleExpanded = true;
                } catch(Exception ignored) {}
            }
        }, 850);
    }

}
