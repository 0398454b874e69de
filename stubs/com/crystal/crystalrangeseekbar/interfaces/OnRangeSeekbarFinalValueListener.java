// Stand-in for com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener (the library is not
// served): told the selected range when a thumb is released.
package com.crystal.crystalrangeseekbar.interfaces;

public interface OnRangeSeekbarFinalValueListener {
    void finalValue(Number minValue, Number maxValue);
}
