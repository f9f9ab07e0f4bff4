/*
 * setScrollingEnabled flips one flag that both touch methods read. When the flag is false, the &&
 * stops before the ScrollView's own handling, so that handling never sees those events. Unlocking
 * takes effect from the next event on.
 */
package com.talvivan.numerologija;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView whose scrolling can be switched off, for example while the affirmation scratch
 * card takes the touches. While locked, touches pass to the children but never scroll the view.
 */
public class LockableScrollView extends ScrollView {
    /**
     * Starts unlocked, so the view scrolls normally until a caller locks it.
     */
    private boolean scrollingEnabled = true;

    public LockableScrollView(Context context) {
        super(context);
    }

    public LockableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollingEnabled(boolean enabled) {
        scrollingEnabled = enabled;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While locked, the view does not consume drags, so it never scrolls by touch.
        return scrollingEnabled && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While locked, drags are left to the child under the finger (the scratch card).
        return scrollingEnabled && super.onInterceptTouchEvent(ev);
    }
}
