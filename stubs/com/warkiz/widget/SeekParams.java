// Stand-in for the IndicatorSeekBar widget library (com.warkiz.widget), written from the app's
// callers; it has no server to need. What one move of the seek bar reports.
package com.warkiz.widget;

public class SeekParams {

    /** The bar that moved. */
    public IndicatorSeekBar seekBar;
    /** The new progress. */
    public int progress;
    /** Whether the user moved it, rather than a setProgress call. */
    public boolean fromUser;

    SeekParams(IndicatorSeekBar seekBar) {
        this.seekBar = seekBar;
    }
}
