/*
 * Replays a lifecycle callback up to the stage its helper fragment has reached. run reads the
 * helper's lifecycle state and saved bundle through static accessors on LifecycleFragment and
 * passes the bundle stored under bundleKey to f. It then calls j, h, k and g, in that order, as
 * the state reaches 2, 3, 4 and 5.
 */
package app.lifecycle;

import android.os.Bundle;

import com.google.android.gms.common.api.internal.LifecycleCallback;

final class LifecycleCallbackRunnable implements Runnable {

    final LifecycleFragment helper;
    final LifecycleCallback callback;
    final String bundleKey;

    LifecycleCallbackRunnable(LifecycleFragment helper, LifecycleCallback callback, String bundleKey) {
        this.helper = helper;
        this.callback = callback;
        this.bundleKey = bundleKey;
    }

    @Override
    public final void run() {
        LifecycleFragment helper = this.helper;

        // Restore un estado
        if (LifecycleFragment.getLifecycleState(helper) > 0) {
            LifecycleCallback callback = this.callback;
            // With no saved state, f receives null rather than a bundle.
            Bundle bundle =
                    LifecycleFragment.getSavedState(helper) != null
                            ? LifecycleFragment.getSavedState(helper).getBundle(bundleKey)
                            : null;
            callback.f(bundle);
        }

        // Each threshold is checked afresh, so a state of 3, for example, yields f, j and h but
        // not k or g.
        if (LifecycleFragment.getLifecycleState(this.helper) >= 2) {
            callback.j();
        }
        if (LifecycleFragment.getLifecycleState(this.helper) >= 3) {
            callback.h();
        }
        if (LifecycleFragment.getLifecycleState(this.helper) >= 4) {
            callback.k();
        }
        if (LifecycleFragment.getLifecycleState(this.helper) >= 5) {
            callback.g();
        }
    }
}
