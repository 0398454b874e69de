// Stand-in for com.warkiz.widget.IndicatorSeekBar of the IndicatorSeekBar library (not served at
// the API this code calls): a seek bar that snaps to ticks and writes a label under each tick.
package com.warkiz.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A SeekBar whose positions are the ticks 0 .. n-1, where n is the number of labels given to
 * customTickTexts. Every position change is reported to the OnSeekChangeListener as a SeekParams
 * whose progress is the tick index.
 */
public class IndicatorSeekBar extends SeekBar {
    private String[] tickTexts = new String[0];
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSeekChangeListener seekChangeListener;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        this.textPaint.setTextSize(12.0f * density);
        this.textPaint.setColor(Color.DKGRAY);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        // Room under the bar for the tick labels.
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + Math.round(this.textPaint.getTextSize() * 1.5f));
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (IndicatorSeekBar.this.seekChangeListener != null) {
                    SeekParams params = new SeekParams(IndicatorSeekBar.this);
                    params.progress = progress;
                    params.fromUser = fromUser;
                    IndicatorSeekBar.this.seekChangeListener.onSeeking(params);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (IndicatorSeekBar.this.seekChangeListener != null) {
                    IndicatorSeekBar.this.seekChangeListener.onStartTrackingTouch(IndicatorSeekBar.this);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (IndicatorSeekBar.this.seekChangeListener != null) {
                    IndicatorSeekBar.this.seekChangeListener.onStopTrackingTouch(IndicatorSeekBar.this);
                }
            }
        });
    }

    /** One label per tick; the bar gets as many positions as labels. */
    public void customTickTexts(String[] texts) {
        this.tickTexts = texts;
        setMax(Math.max(texts.length - 1, 0));
        invalidate();
    }

    public void customTickTextsTypeface(Typeface typeface) {
        this.textPaint.setTypeface(typeface);
        invalidate();
    }

    /** Moves to the tick nearest to progress. */
    public void setProgress(float progress) {
        setProgress(Math.round(progress));
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.seekChangeListener = listener;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.tickTexts.length == 0) {
            return;
        }
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float y = getHeight() - this.textPaint.descent();
        for (int i = 0; i < this.tickTexts.length; i++) {
            float x = this.tickTexts.length == 1 ? left + width / 2.0f : left + width * i / (this.tickTexts.length - 1);
            this.textPaint.setColor(i == getProgress() ? 0xFFFD1F41 : Color.DKGRAY);
            canvas.drawText(this.tickTexts[i], x, y, this.textPaint);
        }
    }
}
