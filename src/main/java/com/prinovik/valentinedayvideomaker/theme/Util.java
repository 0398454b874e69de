package com.prinovik.valentinedayvideomaker.theme;

import android.content.Context;
import android.graphics.Bitmap;

import com.prinovik.valentinedayvideomaker.slideshow.BitmapOperation;

/**
 * Screen and image helpers of the editors.
 */
public class Util {

    /**
     * True for screens at most 720 px wide.
     */
    public static boolean isSmallScreen(Context context) {
        // widthPixels follows the current orientation, so one device can count as small in
        // portrait and not in landscape.
        return context.getResources().getDisplayMetrics().widthPixels <= 720;
    }

    /**
     * The image at path, subsampled to about maxSize and turned upright by its EXIF orientation;
     * null when it can not be decoded.
     */
    public static Bitmap CreateFilePathBitmap(String path, int maxSize) {
        return new BitmapOperation(null).getBitmapFromPath(path, maxSize, maxSize);
    }
}
