package com.prinovik.valentinedayvideomaker.slideshow;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.prinovik.valentinedayvideomaker.R;

/**
 * The slideshow themes, in the order the pickers show them: each has a thumbnail, a music track
 * and its own transition between two images.
 */
public enum THEMES {
    /** Cross-fade with a white flash at the middle of the change. */
    Shine(R.drawable.theme_shine, R.raw.shine) {
        @Override
        public void drawTransition(Canvas canvas, Bitmap from, Bitmap to, float progress, Paint paint) {
            paint.setAlpha(255);
            canvas.drawBitmap(from, 0.0f, 0.0f, paint);
            // The second image goes from transparent at 0 to opaque at 1.
            paint.setAlpha(Math.round(255.0f * progress));
            canvas.drawBitmap(to, 0.0f, 0.0f, paint);
            // The paint is shared across frames, so it is left opaque for the next draw.
            paint.setAlpha(255);
            // Flash alpha is 180·sin(π·progress): 0 at both ends, 180 at progress 0.5.
            canvas.drawColor(Color.argb(Math.round(180.0f * (float) Math.sin(Math.PI * progress)), 255, 255, 255));
        }
    },
    /** The first image fades out to black, then the second fades in. */
    Fade(R.drawable.theme_fade, R.raw.fade) {
        @Override
        public void drawTransition(Canvas canvas, Bitmap from, Bitmap to, float progress, Paint paint) {
            // Black underneath, so the fading image goes toward black.
            canvas.drawColor(Color.BLACK);
            if (progress < 0.5f) {
                // E.g. progress 0.25 gives alpha 128.
                paint.setAlpha(Math.round(255.0f * (1.0f - progress * 2.0f)));
                canvas.drawBitmap(from, 0.0f, 0.0f, paint);
            } else {
                // At exactly 0.5 the alpha is 0, so the middle frame is all black.
                paint.setAlpha(Math.round(255.0f * (progress * 2.0f - 1.0f)));
                canvas.drawBitmap(to, 0.0f, 0.0f, paint);
            }
            paint.setAlpha(255);
        }
    },
    /** The second image slides in from the right and pushes the first one out to the left. */
    Slide(R.drawable.theme_slide, R.raw.slide) {
        @Override
        public void drawTransition(Canvas canvas, Bitmap from, Bitmap to, float progress, Paint paint) {
            // E.g. width 720 at progress 0.5: from is drawn at -360 and to at 360.
            float offset = canvas.getWidth() * progress;
            paint.setAlpha(255);
            canvas.drawBitmap(from, -offset, 0.0f, paint);
            canvas.drawBitmap(to, canvas.getWidth() - offset, 0.0f, paint);
        }
    };

    /**
     * ImageCreatorService looks constants up by name with valueOf, so renaming one breaks names
     * already passed to it.
     */
    private final int thumbResId;
    private final int musicResId;

    THEMES(int thumbResId, int musicResId) {
        this.thumbResId = thumbResId;
        this.musicResId = musicResId;
    }

    public int getThumbResId() {
        return thumbResId;
    }

    public int getMusicResId() {
        return musicResId;
    }

    /**
     * Draws one frame of the change from one image to the next; progress runs from 0 (only the
     * first image) to 1 (only the second). Both bitmaps have the canvas's size.
     */
    public abstract void drawTransition(Canvas canvas, Bitmap from, Bitmap to, float progress, Paint paint);
}
