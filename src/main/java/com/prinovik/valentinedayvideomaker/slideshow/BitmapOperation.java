/*
 * Loads bitmaps from resources, assets and file paths through one shared BitmapFactory.Options set
 * to ARGB_8888, unscaled decoding and sRGB on API 26 and above. It can downsample by a power of
 * two and correct EXIF orientation. Sized decodes first read only the image bounds, pick
 * inSampleSize from them, decode, then reset the options. Static helpers build a 640 by 640 square
 * with a blurred fill, and resize, flip, mask or add a background colour. When a step returns a
 * new bitmap, the chained methods recycle the one it replaced, comparing by identity so a bitmap
 * returned unchanged is not recycled.
 */
package com.prinovik.valentinedayvideomaker.slideshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorSpace;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.Log;
import android.util.Size;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

public class BitmapOperation {
    /**
     * Shared by every decode on this instance; getImageSize toggles inJustDecodeBounds and sized
     * decodes set inSampleSize, each restoring the default afterwards, so calls on one instance
     * must not run concurrently.
     */
    private BitmapFactory.Options bitmapFactOptions;
    private Context context;

    public BitmapOperation(Context context) {
        Log.d("Enter..Touch", "Enter..BitmapOperation...0..");
        this.context = context;
        this.bitmapFactOptions = new BitmapFactory.Options();
        this.bitmapFactOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // With inScaled false, resources decode at their stored pixel size instead of being scaled
        // to the screen density.
        this.bitmapFactOptions.inScaled = false;
        this.bitmapFactOptions.inSampleSize = 1;
        this.bitmapFactOptions.inJustDecodeBounds = false;
        this.bitmapFactOptions.inDither = true;
        if (Build.VERSION.SDK_INT >= 26) {
            this.bitmapFactOptions.inPreferredColorSpace = ColorSpace.get(ColorSpace.Named.SRGB);
        }
    }

    public Bitmap getBitmapFromResource(int resId) {
        Log.d("Enter..Touch", "Enter..BitmapOperation...1..");
        // Width and height of -1 skip downsampling and decode at full size.
        return getBitmapFromResource(resId, -1, -1);
    }

    public Bitmap getBitmapFromResource(int resId, int width, int height) {
        Log.d("Enter..Touch", "Enter..BitmapOperation...2..");
        // Both bounds must be positive; otherwise the current inSampleSize, normally 1, is used.
        if (width > 0 && height > 0) {
            this.bitmapFactOptions.inSampleSize = getInSampleSize(null, Integer.valueOf(resId), width, height);
        }
        Bitmap decodeResource = BitmapFactory.decodeResource(this.context.getResources(), resId, this.bitmapFactOptions);
        // Reset so the next decode on this shared options object is not downsampled.
        this.bitmapFactOptions.inSampleSize = 1;
        return decodeResource;
    }

    /**
     * Decodes with the shared options at their current sample size. The stream is closed on both
     * success and failure. A missing asset returns null, and any other throwable is rethrown,
     * caught by the outer handler, printed, and also ends in null. decodeStream itself may yield
     * null for data it cannot decode.
     */
    public Bitmap getBitmapFromAsset(String fileName) {
        Log.d("Enter..Touch", "Enter..BitmapOperation...3..");
        Bitmap bitmap = null;
        try {
            InputStream open = this.context.getAssets().open(fileName);
            try {
                Bitmap decodeStream = BitmapFactory.decodeStream(open, null, this.bitmapFactOptions);
                if (open != null) {
                    try {
                        open.close();
                        return decodeStream;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return decodeStream;
                    }
                }
                return decodeStream;
            } catch (Throwable t) {
                if (open != null) {
                    try {
                        open.close();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                }
                throw t;
            }
        } catch (IOException ignored) {
            return bitmap;
        }
        catch (Throwable t) {
            try {
                throw t;
            } catch (Throwable e3) {
                e3.printStackTrace();
            }
        }
        return bitmap;
    }

    public Bitmap getBitmapFromPath(String path) {
        Log.d("Enter..Touch", "Enter..BitmapOperation...4..");
        return getBitmapFromPath(path, -1, -1);
    }

    public Bitmap getBitmapFromPath(String path, int width, int height) {
        Log.d("Enter..Touch", "Enter..BitmapOperation...5..");
        return getBitmapFromPath(path, width, height, true);
    }

    /**
     * When fixOrientation is false the raw decode is returned; otherwise the EXIF orientation is
     * applied. If decodeFile yields null, the orientation step returns null as well.
     */
    public Bitmap getBitmapFromPath(String path, int width, int height, boolean fixOrientation) {
        Log.d("Enter..Touch", "Enter..BitmapOperation...6..");
        if (width > 0 && height > 0) {
            this.bitmapFactOptions.inSampleSize = getInSampleSize(path, null, width, height);
        }
        Bitmap decodeFile = BitmapFactory.decodeFile(path, this.bitmapFactOptions);
        this.bitmapFactOptions.inSampleSize = 1;
        if (!fixOrientation) {
            return decodeFile;
        }
        Bitmap bitmapFixingExifOrientation = getBitmapFixingExifOrientation(path, decodeFile);
        // The unrotated decode is recycled only when a rotated copy replaced it; otherwise it is
        // the bitmap being returned.
        if (decodeFile != bitmapFixingExifOrientation) {
            decodeFile.recycle();
        }
        return bitmapFixingExifOrientation;
    }

    /**
     * Decodes with a sample size that keeps both sides at least size, builds the 640 by 640 square
     * from it, then scales that square to size by size, recycling each replaced intermediate.
     */
    public Bitmap getCenterCroppedBitmapFromPath(String path, int size) {
        Log.d("Enter..Touch", "Enter..BitmapOperation...7..");
        Log.d("Enter..Touch", "Enter..BitmapOperation...CroppedBitmap...3.." + path);
        Bitmap bitmapFromPath = getBitmapFromPath(path, size, size);
        Log.d("Enter..Touch", "Enter..BitmapOperation...CroppedBitmap...1-2.Width..." + bitmapFromPath.getWidth() + "...." + "Height.." + bitmapFromPath.getHeight());
        Bitmap centerCroppedBitmap = getCenterCroppedBitmap(bitmapFromPath);
        if (bitmapFromPath != centerCroppedBitmap) {
            bitmapFromPath.recycle();
        }
        // Scales the 640x640 crop to the requested side, for example 640 to 320 when size is 320.
        Bitmap createScaledBitmap = Bitmap.createScaledBitmap(centerCroppedBitmap, size, size, true);
        if (centerCroppedBitmap != createScaledBitmap) {
            centerCroppedBitmap.recycle();
        }
        return createScaledBitmap;
    }

    /**
     * Builds the size by size square, then fills behind it with color; a color of 0 returns the
     * square itself, which is why the identity check guards the recycle.
     */
    public Bitmap getCenterCroppedBitmapFromPathWithBackgroundColor(String path, int size, int color) {
        Log.d("Enter..Touch", "Enter..BitmapOperation...8..");
        Bitmap centerCroppedBitmapFromPath = getCenterCroppedBitmapFromPath(path, size);
        Bitmap bitmapWithBackgroundColor = getBitmapWithBackgroundColor(centerCroppedBitmapFromPath, color);
        if (centerCroppedBitmapFromPath != bitmapWithBackgroundColor) {
            centerCroppedBitmapFromPath.recycle();
        }
        return bitmapWithBackgroundColor;
    }

    /**
     * Reads only the image bounds, then computes a power-of-two sample size from them.
     */
    public int getInSampleSize(String path, Integer resId, int width, int height) {
        Log.d("Enter..Touch", "Enter..BitmapOperation...9..");
        Size imageSize = getImageSize(path, resId);
        return getInSampleSize(imageSize.getWidth(), imageSize.getHeight(), width, height);
    }

    public Size getImageSize(String path) {
        Log.d("Enter..Touch", "Enter..BitmapOperation...10..");
        return getImageSize(path, null);
    }

    public Size getImageSize(String path, Integer resId) {
        Log.d("Enter..Touch", "Enter..BitmapOperation...11..");
        // With inJustDecodeBounds set, BitmapFactory only fills outWidth and outHeight and returns
        // no pixels. A non-null path is used first; otherwise resId must be non-null, since it is
        // unboxed.
        this.bitmapFactOptions.inJustDecodeBounds = true;
        if (path != null) {
            BitmapFactory.decodeFile(path, this.bitmapFactOptions);
        } else {
            BitmapFactory.decodeResource(this.context.getResources(), resId, this.bitmapFactOptions);
        }
        // Cleared so the next decode on the shared options returns pixels.
        this.bitmapFactOptions.inJustDecodeBounds = false;
        return new Size(this.bitmapFactOptions.outWidth, this.bitmapFactOptions.outHeight);
    }

    /**
     * Doubles inSampleSize while the half-size image still covers the request in both dimensions,
     * so the decode stays at least as large as requested. For 4000x3000 with a 1000x1000 request,
     * the halves are 2000 and 1500. At 1 both pass, giving 2; at 2, 1500/2 = 750 is below 1000, so
     * 2 is returned and the decode is 2000x1500. An image already within the request gets 1.
     */
    private int getInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        Log.d("Enter..Touch", "Enter..BitmapOperation...12..");
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Orientation 0 (read failure) and 1 (upright) return the input unchanged, and so does any
     * exception or out-of-memory while building the rotated copy, so callers must check identity
     * before recycling.
     */
    public static Bitmap getBitmapFixingExifOrientation(String path, Bitmap bitmap) {
        Log.d("Enter..Touch", "Enter..BitmapOperation...13..");
        try {
            int exifOrientation = getExifOrientation(path);
            if (exifOrientation != 0 && exifOrientation != 1) {
                try {
                    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), getMatrixForExifOrientation(exifOrientation), true);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    return bitmap;
                }
            }
            return bitmap;
        } catch (Exception e2) {
            e2.printStackTrace();
            return bitmap;
        }
    }

    /**
     * The cases follow the EXIF orientation tag values 2 to 8: mirrors, 180 and 90 degree
     * rotations, and rotations combined with a horizontal mirror. Any other value yields the
     * identity matrix.
     */
    public static Matrix getMatrixForExifOrientation(int orientation) {
        Log.d("Enter..Touch", "Enter..BitmapOperation...14..");
        Matrix matrix = new Matrix();
        switch (orientation) {
            case 2:
                matrix.setScale(-1.0f, 1.0f);
                break;
            case 3:
                matrix.setRotate(180.0f);
                break;
            case 4:
                matrix.setScale(1.0f, -1.0f);
                break;
            case 5:
                matrix.setRotate(90.0f);
                matrix.postScale(-1.0f, 1.0f);
                break;
            case 6:
                matrix.setRotate(90.0f);
                break;
            case 7:
                matrix.setRotate(-90.0f);
                matrix.postScale(-1.0f, 1.0f);
                break;
            case 8:
                matrix.setRotate(-90.0f);
                break;
        }
        return matrix;
    }

    public static int getExifOrientation(String path) {
        Log.d("Enter..Touch", "Enter..BitmapOperation...15..");
        try {
            // Returns 1 when the tag is absent; any exception, such as an unreadable path, gives
            // 0, which getBitmapFixingExifOrientation treats like 1.
            return new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
        } catch (Exception unused) {
            return 0;
        }
    }

    /**
     * Scales so the longer side equals i and the shorter keeps the aspect ratio. For an 800x400
     * bitmap and i = 320, the else branch computes round(320 * 400 / 800) = 160 and returns
     * 320x160; a 400x800 bitmap becomes 160x320.
     */
    public static Bitmap createResizedBitmap(Bitmap bitmap, int i) {
        Log.d("Enter..Touch", "Enter..BitmapOperation...16..");
        float f;
        if (bitmap.getWidth() == bitmap.getHeight()) {
            f = i;
        } else if (bitmap.getHeight() > bitmap.getWidth()) {
            f = Math.round(((float) i) * (((float) bitmap.getWidth()) / ((float) bitmap.getHeight())));
        } else {
            int round = Math.round(((float) i) * (((float) bitmap.getHeight()) / ((float) bitmap.getWidth())));
            f = i;
            i = round;
        }
        return Bitmap.createScaledBitmap(bitmap, (int) f, i, true);
    }

    public static Bitmap getCenterCroppedBitmap(Bitmap bitmap) {
        Log.d("Enter..Touch", "Enter..BitmapOperation...17..");
        Log.d("Enter..Touch", "Enter..BitmapOperation...CroppedBitmap...1.");
        return getCenterCroppedBitmap(bitmap, -1);
    }

    /**
     * Scales the input to cover a 640 by 640 square using the larger of the two ratios, centres it
     * and cuts off the overflow. For 1280x960 the ratios are 0.5 and 0.667, so the image is drawn
     * at about 853x640 with left = -106.7 and top = 0. A bitmap already 640 by 640 skips this
     * step.
     */
    public static Bitmap getCenterCroppedBitmap(Bitmap bitmap, int i) {
        Log.d("Enter..Touch", "Enter..BitmapOperation...18..");
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Log.d("Enter..Touch", "Enter..BitmapOperation...width.." + bitmap.getWidth());
        Log.d("Enter..Touch", "Enter..BitmapOperation...height.." + bitmap.getHeight());
        Canvas canvas=null;
        Bitmap croppedBitmap = bitmap;
        if (width != 640 || height != 640) {
            float max = Math.max(640.0f / width, 640.0f / height);
            float scaledWidth = width * max;
            float scaledHeight = max * height;
            float left = (640.0f - scaledWidth) / 2.0f;
            float top = (640.0f - scaledHeight) / 2.0f;
            RectF rectF = new RectF(left, top, scaledWidth + left, scaledHeight + top);
            croppedBitmap = Bitmap.createBitmap(640, 640, bitmap.getConfig());
            new Canvas(croppedBitmap).drawBitmap(bitmap, null, rectF, null);
        }
        try {
            // A mutable copy is always made, so the returned bitmap is never the input; if copying
            // in the source config throws, an RGB_565 copy is used instead.
            croppedBitmap = croppedBitmap.copy(croppedBitmap.getConfig(), true);
        } catch (Exception e) {
            System.out.println("exception");
            croppedBitmap = croppedBitmap.copy(Bitmap.Config.RGB_565, true);
            e.printStackTrace();
        }
        try {
            Bitmap blurredBitmap = ImageBlur.blur(croppedBitmap, 25, true);
            // Throws NullPointerException if blur returned null; the catch below then leaves
            // canvas null so the overlay is skipped.
            blurredBitmap.getClass();
            canvas = new Canvas(blurredBitmap);
        } catch (OutOfMemoryError e2) {
            e2.printStackTrace();
        } catch (Exception e3) {
            e3.printStackTrace();
        }
        Paint paint = new Paint();
        new Rect(0, 0, 640, 640);
        try {
            // The original, passed through ImageUtils.scaleBitmap at 640 by 640, is drawn onto the
            // blurred canvas; any failure here is printed and the square is still returned.
            if (canvas != null) {
                canvas.drawBitmap(ImageUtils.scaleBitmap(bitmap, 640, 640, 1.0f, 0.0f), 0.0f, 0.0f, paint);
            }
        } catch (Exception e4) {
            e4.printStackTrace();

        }
        return croppedBitmap;
    }

    /**
     * Rotates 180 degrees and then mirrors about the centre. With "x" the net effect is a
     * left-right mirror, with "y" an upside-down flip, and any other value leaves just the
     * 180-degree rotation.
     */
    public static Bitmap getFlippedBitmap(Bitmap bitmap, String axis) {
        Log.d("Enter..Touch", "Enter..BitmapOperation...19..");
        Matrix matrix = new Matrix();
        matrix.postRotate(180.0f);
        if (axis.equals("x")) {
            matrix.postScale(1.0f, -1.0f, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        } else if (axis.equals("y")) {
            matrix.postScale(-1.0f, 1.0f, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap getMaskedBitmap(Bitmap bitmap, Bitmap mask) {
        Log.d("Enter..Touch", "Enter..BitmapOperation...20..");
        return getMaskedBitmap(bitmap, mask, 0.0f);
    }

    public static Bitmap getMaskedBitmap(Bitmap bitmap, Bitmap mask, float degrees) {
        Log.d("Enter..Touch", "Enter..BitmapOperation...21..");
        // Draws the base image into a new ARGB_8888 bitmap of the same size, then draws the mask
        // over it.
        Bitmap createBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(createBitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
        // save and restore limit the rotation to the mask draw.
        canvas.save();
        canvas.rotate(degrees, ((float) canvas.getWidth()) / 2.0f, ((float) canvas.getHeight()) / 2.0f);
        // DST_IN keeps the base image only where the mask is opaque. The mask is stretched to the
        // output size and rotated by the given degrees about the centre.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, new Rect(0, 0, mask.getWidth(), mask.getHeight()), new RectF(0.0f, 0.0f, (float) canvas.getWidth(), (float) canvas.getHeight()), paint);
        canvas.restore();
        return createBitmap;
    }

    public static Bitmap getBitmapWithBackgroundColor(Bitmap bitmap, int color) {
        Log.d("Enter..Touch", "Enter..BitmapOperation...22..");
        // A color of 0, fully transparent, returns the input itself rather than a copy.
        if (color == 0) {
            return bitmap;
        }
        Bitmap createBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        Canvas canvas = new Canvas(createBitmap);
        // The colour is painted first so it shows through wherever the bitmap is transparent.
        canvas.drawColor(color);
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
        return createBitmap;
    }
}
