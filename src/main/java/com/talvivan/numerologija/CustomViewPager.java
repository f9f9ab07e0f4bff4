package com.talvivan.numerologija;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * A ViewPager whose paging can be switched off, with a scroller that ignores requested durations.
 */
public class CustomViewPager extends ViewPager {
    private DurationScroller scroller = null;
    private int scrollDuration = 250;
    private boolean slowScrollPending;

    private int currentPage;
    private boolean pagingEnabled = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller();
    }

    private void initScroller() {
        try {
            // "mScroller" is ViewPager's private field. If the lookup or set fails, the error is
            // swallowed, the field scroller stays null and setScrollDuration then throws
            // NullPointerException.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            this.scroller = new DurationScroller(getContext(), new DecelerateInterpolator());
            scrollerField.set(this, this.scroller);
        } catch (Exception e) { }
    }

    public void disablePaging() {
        pagingEnabled = false;
    }
    public void enablePaging() {
        pagingEnabled = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (currentPage == 2 && !pagingEnabled) {
            // Never allow swiping to switch between pages
            return false;
        }
        // Handle all other touch events normally.

        if (pagingEnabled) {
            try {
                // An exception from the base handling counts as not intercepting.
                return super.onInterceptTouchEvent(ev);
            } catch (Exception e) {
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While paging is off, touches are not consumed, so swipes never move the pager.
        if (pagingEnabled) {
            return super.onTouchEvent(ev);
        } else {
            return false;
        }
    }

    public void setCurrentPage(int page) {
        this.currentPage = page;
    }

    private class DurationScroller extends Scroller {

        public DurationScroller(Context context, Interpolator interpolator) {
            super(context, interpolator);
        }

        public void setDuration(int time) {
            scrollDuration = time;
        }


        @Override
        public void startScroll(int x, int y, int dx, int dy, int duration) {
            // Ignore received duration, use fixed one instead
            if (slowScrollPending) {
                // This is one-shot. The flag is cleared here, so only the scroll started by
                // setCurrentItemSlow takes 1200 ms and every other scroll takes 250 ms.
                scrollDuration = 1200;
                slowScrollPending = false;
            } else {
                scrollDuration = 250;
            }

            super.startScroll(x, y, dx, dy, scrollDuration);
        }
        @Override
        public void startScroll(int x, int y, int dx, int dy) {
            // Ignore received duration, use fixed one instead
            if (slowScrollPending) {
                scrollDuration = 1200;
                slowScrollPending = false;
            } else {
                scrollDuration = 250;
            }

            super.startScroll(x, y, dx, dy, scrollDuration);

        }
    }

    public void setScrollDuration(int time) {
        scroller.setDuration(time);
    }

    /**
     * Like setCurrentItem with smooth scrolling, but the scroll it starts takes 1200 ms.
     */
    public void setCurrentItemSlow(int item) {
        // The flag is set before setCurrentItem so the scroll that call starts picks up the slow
        // duration. It is cleared after it, so when no scroll starts, for example when the pager
        // is already on that page, the next scroll keeps the usual duration.
        slowScrollPending = true;
        setCurrentItem(item,true);
        slowScrollPending = false;
    }
}
