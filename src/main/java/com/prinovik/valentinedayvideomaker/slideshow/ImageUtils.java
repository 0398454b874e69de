package com.prinovik.valentinedayvideomaker.slideshow;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * Bitmap placement helpers.
 */
public class ImageUtils {

    /**
     * Returns a transparent width x height bitmap with the source fitted inside (aspect ratio kept),
     * then scaled by scale and rotated by rotation degrees about the centre.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height, float scale, float rotation) {
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Fit factor times scale. E.g. a 1440 x 720 source in 720 x 720 gives min(0.5, 1.0) = 0.5.
        float fit = Math.min(((float) width) / ((float) bitmap.getWidth()), ((float) height) / ((float) bitmap.getHeight())) * scale;
        Matrix matrix = new Matrix();
        matrix.postScale(fit, fit);
        // Centres the scaled image in the output.
        matrix.postTranslate((width - bitmap.getWidth() * fit) / 2.0f, (height - bitmap.getHeight() * fit) / 2.0f);
        // Rotation comes last, about the output's centre; corners that turn outside the bitmap are
        // cut off.
        matrix.postRotate(rotation, width / 2.0f, height / 2.0f);
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        paint.setAntiAlias(true);
        new Canvas(out).drawBitmap(bitmap, matrix, paint);
        return out;
    }
}
