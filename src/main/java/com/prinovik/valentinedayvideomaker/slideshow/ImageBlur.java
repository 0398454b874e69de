package com.prinovik.valentinedayvideomaker.slideshow;

import android.graphics.Bitmap;

/**
 * Blurs a bitmap with three passes of a horizontal and a vertical running box average of the
 * given radius, which comes close to a Gaussian blur.
 */
public class ImageBlur {

    /**
     * With reuseInput the pixels of bitmap itself are replaced (it must be mutable) and bitmap is
     * returned; otherwise a blurred mutable copy is returned. A radius below 1 blurs nothing.
     */
    public static Bitmap blur(Bitmap bitmap, int radius, boolean reuseInput) {
        // The copy keeps the source's config and is mutable so setPixels can write to it.
        Bitmap out = reuseInput ? bitmap : bitmap.copy(bitmap.getConfig(), true);
        if (radius < 1) {
            return out;
        }
        int w = out.getWidth();
        int h = out.getHeight();
        // Two full-size buffers: each pass reads one and writes the other.
        int[] pixels = new int[w * h];
        int[] temp = new int[w * h];
        out.getPixels(pixels, 0, w, 0, 0, w, h);
        // Rows go into temp and columns back into pixels, so after every pass the result is in
        // pixels.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, temp, w, h, radius, true);
            boxBlur(temp, pixels, w, h, radius, false);
        }
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    /** One running-average pass over every row (horizontal) or every column, edges clamped. */
    private static void boxBlur(int[] src, int[] dst, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        // Pixels averaged per output, e.g. radius 2 gives 5.
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * w : line;
            int a = 0, r = 0, g = 0, b = 0;
            // Primes the sum for position 0. Clamping repeats the edge pixel, e.g. radius 2 sums
            // pixels 0,0,0,1,2.
            for (int i = -radius; i <= radius; i++) {
                int p = src[start + clamp(i, length) * step];
                // Unsigned shift, so an alpha of 128 or more doesn't come out negative.
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                // Integer division rounds each channel down.
                dst[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                // Slides the window for the next position: add the pixel entering at i+radius+1,
                // drop the one leaving at i-radius.
                int in = src[start + clamp(i + radius + 1, length) * step];
                int outP = src[start + clamp(i - radius, length) * step];
                a += (in >>> 24) - (outP >>> 24);
                r += ((in >> 16) & 0xff) - ((outP >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((outP >> 8) & 0xff);
                b += (in & 0xff) - (outP & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
