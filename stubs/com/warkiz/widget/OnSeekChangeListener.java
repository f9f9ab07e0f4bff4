// Stand-in for the IndicatorSeekBar widget library (com.warkiz.widget), written from the app's
// callers; it has no server to need. Hears the moves of an IndicatorSeekBar.
package com.warkiz.widget;

public interface OnSeekChangeListener {

    /** Called on every change of progress, by the user or by setProgress. */
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
