// Stand-in for com.warkiz.widget.OnSeekChangeListener of the IndicatorSeekBar library (not served
// at the API this code calls): the seek bar's change callbacks.
package com.warkiz.widget;

public interface OnSeekChangeListener {
    /** Called whenever the position changes, from a touch or from setProgress. */
    void onSeeking(SeekParams seekParams);

    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
