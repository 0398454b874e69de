// Stand-in for com.warkiz.widget.SeekParams of the IndicatorSeekBar library (not served at the
// API this code calls): what a seek change reports.
package com.warkiz.widget;

public class SeekParams {
    /** The seek bar that changed. */
    public IndicatorSeekBar seekBar;
    /** The new position: the tick index, 0 to tick count - 1. */
    public int progress;
    /** True when the change came from the user's touch. */
    public boolean fromUser;

    SeekParams(IndicatorSeekBar seekBar) {
        this.seekBar = seekBar;
    }
}
