// Stand-in for com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar (the library is not served): a bar with
// two thumbs that pick a range of [minValue, maxValue]. With a fixed gap the thumbs stay that far apart and move
// together. Values are reported as Long (rounded); each listener is told the range once when it is set, the change
// listener then on every drag step and the final-value listener when a thumb is released.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;

public class CrystalRangeSeekbar extends View {
    private static final float NO_FIXED_GAP = -1f;

    private float minValue = 0f, maxValue = 100f, minStartValue = 0f, maxStartValue = 100f, fixGap = NO_FIXED_GAP;
    private double selectedMin = 0d, selectedMax = 100d;
    private int pressedThumb = -1; // 0 = min thumb, 1 = max thumb
    private OnRangeSeekbarChangeListener changeListener;
    private OnRangeSeekbarFinalValueListener finalValueListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;

    public CrystalRangeSeekbar(Context context) {
        this(context, null);
    }

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Unlike the library's widget, which reads settings such as its range, gap, colors and thumb
     * drawables from XML attributes, this stub only passes attrs to the View constructor and
     * ignores them. The range and gap must come from the setters, and colors and sizes are fixed
     * in code.
     */
    public CrystalRangeSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        thumbRadius = 10 * getResources().getDisplayMetrics().density;
    }

    public CrystalRangeSeekbar setMinValue(float minValue) {
        this.minValue = minValue;
        return this;
    }

    public CrystalRangeSeekbar setMaxValue(float maxValue) {
        this.maxValue = maxValue;
        return this;
    }

    public CrystalRangeSeekbar setMinStartValue(float minStartValue) {
        this.minStartValue = minStartValue;
        return this;
    }

    public CrystalRangeSeekbar setMaxStartValue(float maxStartValue) {
        this.maxStartValue = maxStartValue;
        return this;
    }

    public CrystalRangeSeekbar setFixGap(float fixGap) {
        this.fixGap = fixGap;
        return this;
    }

    /** Puts the thumbs on the start values; with a fixed gap the max thumb goes to min + gap. */
    public void apply() {
        selectedMin = clamp(minStartValue, minValue, maxValue);
        selectedMax = clamp(maxStartValue, selectedMin, maxValue);
        if (fixGap != NO_FIXED_GAP) {
            selectedMax = Math.min(selectedMin + gap(), maxValue);
            selectedMin = selectedMax - gap();
        }
        invalidate();
        if (changeListener != null) {
            changeListener.valueChanged(selectedMinValue(), selectedMaxValue());
        }
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        changeListener = listener;
        if (listener != null) {
            listener.valueChanged(selectedMinValue(), selectedMaxValue());
        }
    }

    public void setOnRangeSeekbarFinalValueListener(OnRangeSeekbarFinalValueListener listener) {
        finalValueListener = listener;
        if (listener != null) {
            listener.finalValue(selectedMinValue(), selectedMaxValue());
        }
    }

    private Long selectedMinValue() {
        return Math.round(selectedMin);
    }

    private Long selectedMaxValue() {
        return Math.round(selectedMax);
    }

    /** The fixed gap, no wider than the whole range. */
    private double gap() {
        return Math.max(0d, Math.min(fixGap, maxValue - minValue));
    }

    private static double clamp(double value, double low, double high) {
        return Math.max(low, Math.min(value, high));
    }

    private float barLeft() {
        return getPaddingLeft() + thumbRadius;
    }

    private float barWidth() {
        return getWidth() - getPaddingRight() - thumbRadius - barLeft();
    }

    private double valueAt(float x) {
        float width = barWidth();
        if (width <= 0) {
            return minValue;
        }
        return minValue + clamp(x - barLeft(), 0, width) / width * (maxValue - minValue);
    }

    private float xAt(double value) {
        if (maxValue <= minValue) {
            return barLeft();
        }
        return barLeft() + (float) ((value - minValue) / (maxValue - minValue)) * barWidth();
    }

    private void moveThumb(double value) {
        boolean fixed = fixGap != NO_FIXED_GAP;
        if (pressedThumb == 0) {
            selectedMin = clamp(value, minValue, fixed ? maxValue - gap() : selectedMax);
            if (fixed) {
                selectedMax = selectedMin + gap();
            }
        } else {
            selectedMax = clamp(value, fixed ? minValue + gap() : selectedMin, maxValue);
            if (fixed) {
                selectedMin = selectedMax - gap();
            }
        }
        invalidate();
        if (changeListener != null) {
            changeListener.valueChanged(selectedMinValue(), selectedMaxValue());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                double value = valueAt(event.getX());
                // The thumb nearer the touch is taken (the min one up to the midpoint).
                pressedThumb = value - selectedMin <= selectedMax - value ? 0 : 1;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                moveThumb(value);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pressedThumb != -1) {
                    moveThumb(valueAt(event.getX()));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pressedThumb != -1) {
                    pressedThumb = -1;
                    if (finalValueListener != null) {
                        finalValueListener.finalValue(selectedMinValue(), selectedMaxValue());
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (2 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float minX = xAt(selectedMin), maxX = xAt(selectedMax);
        paint.setStrokeWidth(thumbRadius / 2);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(barLeft(), cy, barLeft() + barWidth(), cy, paint);
        paint.setColor(Color.rgb(0xFD, 0x1F, 0x41));
        canvas.drawLine(minX, cy, maxX, cy, paint);
        // A pressed thumb is drawn darker.
        paint.setColor(pressedThumb == 0 ? Color.rgb(0x9E, 0x0A, 0x22) : Color.rgb(0xFD, 0x1F, 0x41));
        canvas.drawCircle(minX, cy, thumbRadius, paint);
        paint.setColor(pressedThumb == 1 ? Color.rgb(0x9E, 0x0A, 0x22) : Color.rgb(0xFD, 0x1F, 0x41));
        canvas.drawCircle(maxX, cy, thumbRadius, paint);
    }
}
