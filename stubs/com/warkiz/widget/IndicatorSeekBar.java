// Stand-in for the IndicatorSeekBar widget library (com.warkiz.widget), written from the app's
// callers; it has no server to need. A plain android.widget.SeekBar that reports to an
// OnSeekChangeListener; the range comes from android:min / android:max (default 0..100).
package com.warkiz.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class IndicatorSeekBar extends SeekBar {

    private OnSeekChangeListener seekChangeListener;
    private boolean userSeekable = true;

    public IndicatorSeekBar(Context context) {
        super(context);
        init();
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (seekChangeListener != null) {
                    SeekParams params = new SeekParams(IndicatorSeekBar.this);
                    // Only progress and fromUser are filled here; the library's SeekParams also
                    // carries progressFloat, thumbPosition and tickText.
                    params.progress = progress;
                    params.fromUser = fromUser;
                    seekChangeListener.onSeeking(params);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (seekChangeListener != null) {
                    seekChangeListener.onStartTrackingTouch(IndicatorSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekChangeListener != null) {
                    seekChangeListener.onStopTrackingTouch(IndicatorSeekBar.this);
                }
            }
        });
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.seekChangeListener = listener;
    }

    /** Rounds to the nearest whole step. */
    public void setProgress(float progress) {
        setProgress(Math.round(progress));
    }

    /** While false, touches leave the bar where it is. */
    public void setUserSeekAble(boolean seekable) {
        this.userSeekable = seekable;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!userSeekable) {
            return false;
        }
        return super.onTouchEvent(event);
    }
}
