/*
 * Draws a two-thumb range slider and converts between three scales: absolute values of type T,
 * fractions from 0 to 1 held in normalizedMinValue and normalizedMaxValue, and screen x positions
 * inside the padding and thumb radius. On touch down it picks one thumb, moves it on each move
 * without passing the other, and on lift reports both values. setRangeValues resets the selection
 * to the whole range, so selected values must be set after it.
 */
package com.prinovik.valentinedayvideomaker.slideshow.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that select a range [min, max] between the absolute values given to
 * setRangeValues (0 to 100 until then). Dragging a thumb reports the new range to the listener
 * when the finger is lifted; setting values from code reports nothing.
 */
public class RangeSeekBar<T extends Number> extends View {
    /**
     * The boxed type of absoluteMinValue decides which Number type normalizedToValue returns.
     */
    private T absoluteMinValue;
    private T absoluteMaxValue;
    /**
     * Every setter, setRangeValues and trackTouch keep the rule 0 ≤ normalizedMinValue ≤
     * normalizedMaxValue ≤ 1.
     */
    private double normalizedMinValue = 0.0d;
    private double normalizedMaxValue = 1.0d;
    /**
     * 0 while no thumb is held, 1 for the min thumb, 2 for the max thumb; onDraw paints the held
     * thumb dark grey.
     */
    private int draggedThumb = 0;
    private OnRangeSeekBarChangeListener<T> listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private final float lineHeight;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    /**
     * Until setRangeValues is called, the ends are Integers 0 and 100 whatever T is, which needs
     * the unchecked cast. The radius and line height are 10 dp and 4 dp in pixels, for example 30
     * px and 12 px at density 3.
     */
    @SuppressWarnings("unchecked")
    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.absoluteMinValue = (T) Integer.valueOf(0);
        this.absoluteMaxValue = (T) Integer.valueOf(100);
        float density = context.getResources().getDisplayMetrics().density;
        this.thumbRadius = 10.0f * density;
        this.lineHeight = 4.0f * density;
        setFocusable(true);
    }

    public void setRangeValues(T min, T max) {
        this.absoluteMinValue = min;
        this.absoluteMaxValue = max;
        this.normalizedMinValue = 0.0d;
        this.normalizedMaxValue = 1.0d;
        invalidate();
    }

    public T getSelectedMinValue() {
        return normalizedToValue(this.normalizedMinValue);
    }

    public T getSelectedMaxValue() {
        return normalizedToValue(this.normalizedMaxValue);
    }

    /**
     * Clamped so the min thumb never passes the max thumb. For example, with range 0..100 and max
     * at 0.4, setting 70 stores 0.4.
     */
    public void setSelectedMinValue(T value) {
        this.normalizedMinValue = Math.min(valueToNormalized(value), this.normalizedMaxValue);
        invalidate();
    }

    /**
     * Same clamp the other way round: the max never goes below the current min fraction.
     */
    public void setSelectedMaxValue(T value) {
        this.normalizedMaxValue = Math.max(valueToNormalized(value), this.normalizedMinValue);
        invalidate();
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
        this.listener = listener;
    }

    /**
     * A zero span returns 0 rather than dividing by zero. Values outside the range clamp: with
     * range 10..110, 60 gives 0.5 and 200 gives 1.
     */
    private double valueToNormalized(T value) {
        double span = this.absoluteMaxValue.doubleValue() - this.absoluteMinValue.doubleValue();
        if (span == 0.0d) {
            return 0.0d;
        }
        double n = (value.doubleValue() - this.absoluteMinValue.doubleValue()) / span;
        return Math.max(0.0d, Math.min(1.0d, n));
    }

    /** Converts back to the number type of the absolute values (Integer, Long, Float, ...). */
    @SuppressWarnings("unchecked")
    private T normalizedToValue(double normalized) {
        // Integer, Long, Short and Byte are rounded; Float is not, and any other type comes back
        // as Double. Example: range 0..100 at 0.255 gives 25.5, which becomes Integer 26.
        double v = this.absoluteMinValue.doubleValue() + normalized * (this.absoluteMaxValue.doubleValue() - this.absoluteMinValue.doubleValue());
        if (this.absoluteMinValue instanceof Integer) {
            return (T) Integer.valueOf((int) Math.round(v));
        } else if (this.absoluteMinValue instanceof Long) {
            return (T) Long.valueOf(Math.round(v));
        } else if (this.absoluteMinValue instanceof Float) {
            return (T) Float.valueOf((float) v);
        } else if (this.absoluteMinValue instanceof Short) {
            return (T) Short.valueOf((short) Math.round(v));
        } else if (this.absoluteMinValue instanceof Byte) {
            return (T) Byte.valueOf((byte) Math.round(v));
        }
        return (T) Double.valueOf(v);
    }

    /**
     * Thumb centres stay one radius inside the padding so the circles are never cut off. With
     * width 300, no padding and radius 30, 0 maps to 30, 0.5 to 150 and 1 to 270.
     */
    private float normalizedToScreen(double normalized) {
        return (float) (getPaddingLeft() + this.thumbRadius + normalized * (getWidth() - getPaddingLeft() - getPaddingRight() - 2.0f * this.thumbRadius));
    }

    /**
     * Inverse of normalizedToScreen, clamped to [0, 1]. With width 300 and radius 30, x = 90 gives
     * (90 − 30) / 240 = 0.25. A view too narrow for both thumbs gives 0.
     */
    private double screenToNormalized(float x) {
        float usable = getWidth() - getPaddingLeft() - getPaddingRight() - 2.0f * this.thumbRadius;
        if (usable <= 0.0f) {
            return 0.0d;
        }
        return Math.max(0.0d, Math.min(1.0d, (x - getPaddingLeft() - this.thumbRadius) / usable));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the thumb diameter plus vertical padding, capped by the parent's size unless
        // the spec is UNSPECIFIED; width always takes the spec's size.
        int height = (int) (this.thumbRadius * 2.0f) + getPaddingTop() + getPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Paints in order: grey full track, red selected segment, then both thumbs, so the thumbs
        // sit on top.
        float cy = getHeight() / 2.0f;
        float minX = normalizedToScreen(this.normalizedMinValue);
        float maxX = normalizedToScreen(this.normalizedMaxValue);
        this.paint.setColor(Color.LTGRAY);
        canvas.drawRect(normalizedToScreen(0.0d), cy - this.lineHeight / 2.0f, normalizedToScreen(1.0d), cy + this.lineHeight / 2.0f, this.paint);
        this.paint.setColor(0xFFFD1F41);
        canvas.drawRect(minX, cy - this.lineHeight / 2.0f, maxX, cy + this.lineHeight / 2.0f, this.paint);
        this.paint.setColor(this.draggedThumb == 1 ? Color.DKGRAY : 0xFFC2102D);
        canvas.drawCircle(minX, cy, this.thumbRadius, this.paint);
        this.paint.setColor(this.draggedThumb == 2 ? Color.DKGRAY : 0xFFC2102D);
        canvas.drawCircle(maxX, cy, this.thumbRadius, this.paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is dragged; when both sit together the one with room to move.
                float dMin = Math.abs(event.getX() - normalizedToScreen(this.normalizedMinValue));
                float dMax = Math.abs(event.getX() - normalizedToScreen(this.normalizedMaxValue));
                // Example of a tie: with both thumbs at 1.0 the min thumb is taken so it can go
                // left; with both at 0.3 the max thumb is taken.
                if (dMin < dMax || (dMin == dMax && this.normalizedMaxValue >= 1.0d)) {
                    this.draggedThumb = 1;
                } else {
                    this.draggedThumb = 2;
                }
                // Keeps a scrolling parent from taking over the gesture in mid-drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                trackTouch(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event);
                return true;
            case MotionEvent.ACTION_UP:
                // The lift position is applied before reporting. The listener is called only here,
                // never on move or cancel.
                trackTouch(event);
                this.draggedThumb = 0;
                invalidate();
                if (this.listener != null) {
                    this.listener.onRangeSeekBarValuesChanged(this, getSelectedMinValue(), getSelectedMaxValue());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // Cancel drops the hold without tracking or reporting, so the thumb stays where
                // the last move put it.
                this.draggedThumb = 0;
                invalidate();
                return true;
        }
        // Other actions, such as extra pointers, fall through to View's default handling.
        return super.onTouchEvent(event);
    }

    /**
     * Clamping against the other thumb keeps the order rule. For example, with min at 0.2 and max
     * at 0.6, dragging min to 0.8 stops it at 0.6.
     */
    private void trackTouch(MotionEvent event) {
        double n = screenToNormalized(event.getX());
        if (this.draggedThumb == 1) {
            this.normalizedMinValue = Math.min(n, this.normalizedMaxValue);
        } else if (this.draggedThumb == 2) {
            this.normalizedMaxValue = Math.max(n, this.normalizedMinValue);
        }
        invalidate();
    }

    public interface OnRangeSeekBarChangeListener<T extends Number> {
        void onRangeSeekBarValuesChanged(RangeSeekBar<T> bar, T min, T max);
    }
}
