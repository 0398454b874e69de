package com.prinovik.valentinedayvideomaker.slideshow;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;

import com.prinovik.valentinedayvideomaker.MyApplication;
import com.prinovik.valentinedayvideomaker.slideshow.data.ImageData;
import com.prinovik.valentinedayvideomaker.slideshow.utils.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Renders the slideshow's frames: for each pair of consecutive selected images, FRAMES_PER_IMAGE
 * frames of the theme's transition (extra "selected_theme", a THEMES name) at VIDEO_WIDTH x
 * VIDEO_HEIGHT. Each frame is written as a file into the folder of AppUtils.prepareImageFolder and
 * its path appended to MyApplication.videoImages in play order, (n - 1) * 50 in all.
 * A run stops early when MyApplication.isBreak is set or a newer run is asked for. While a run is
 * alive MyApplication.ThemeChange is true; at its end it is cleared and action_change_theme is
 * broadcast. Failures broadcast action_create_image_failed_v2 (an image can't be decoded),
 * action_not_enough_space_storage (disk full) or fail_stop_service (anything else).
 */
public class ImageCreatorService extends IntentService {
    /**
     * Frames per pair. Progress runs j / 49, so the first frame is at 0 and the last at 1.
     */
    public static final int FRAMES_PER_IMAGE = 50;
    /** True once a run has written the full set of frames; cleared when a run starts. */
    public static volatile boolean imagesReady = false;
    /** True while no run is alive. */
    public static volatile boolean isStopped = true;
    /**
     * Number of the newest request; a run whose number differs from it stops.
     */
    private static final AtomicInteger lastRequest = new AtomicInteger();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ImageCreatorService() {
        super("ImageCreatorService");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs are handled one after the other; a newer request makes the running one stop.
        if (intent != null) {
            // Stamped on the main thread before queueing, so a run already working sees the newer
            // number at once.
            intent.putExtra("request", lastRequest.incrementAndGet());
        }
        // Set here too, so the service shows as busy before the worker thread picks the intent up.
        MyApplication.ThemeChange = true;
        isStopped = false;
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        MyApplication.ThemeChange = true;
        isStopped = false;
        imagesReady = false;
        try {
            if (intent != null) {
                createImages(intent.getIntExtra("request", lastRequest.get()), getTheme(intent.getStringExtra("selected_theme")));
            }
        } finally {
            // Always runs, also on cancel or failure. With another intent queued, ThemeChange is
            // false until that run sets it again.
            isStopped = true;
            MyApplication.ThemeChange = false;
            sendBroadcast(new Intent("action_change_theme"));
        }
    }

    /**
     * A missing or unknown name falls back to the app's selected_theme.
     */
    private THEMES getTheme(String name) {
        if (name != null) {
            try {
                return THEMES.valueOf(name);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return MyApplication.MyApp().selected_theme;
    }

    private boolean isCancelled(int request) {
        return MyApplication.isBreak || request != lastRequest.get();
    }

    private void createImages(int request, THEMES theme) {
        MyApplication myApp = MyApplication.MyApp();
        // A copy, so changes to the selection during the run don't affect it.
        ArrayList<ImageData> images = new ArrayList<>(myApp.GetSelectedImage());
        int width = MyApplication.VIDEO_WIDTH;
        int height = MyApplication.VIDEO_HEIGHT;
        // E.g. 5 images give 4 pairs, 200 frames. Fewer than two images give 0.
        int total = Math.max(images.size() - 1, 0) * FRAMES_PER_IMAGE;
        if (isCancelled(request)) {
            return;
        }
        File folder = AppUtils.prepareImageFolder(this);
        // This run is the only writer of the list, so it starts from an empty one.
        synchronized (myApp.videoImages) {
            myApp.videoImages.clear();
        }
        BitmapOperation bitmapOperation = new BitmapOperation(this);
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        Bitmap from = null;
        Bitmap to = null;
        int index = 0;
        try {
            for (int i = 0; i < images.size() - 1; i++) {
                if (isCancelled(request)) {
                    return;
                }
                try {
                    // The previous pair's second image is carried over, so each image is decoded
                    // once.
                    if (from == null) {
                        from = decode(bitmapOperation, images.get(i).imagePath, width, height);
                    }
                    to = decode(bitmapOperation, images.get(i + 1).imagePath, width, height);
                } catch (Exception | OutOfMemoryError e) {
                    e.printStackTrace();
                    sendBroadcast(new Intent("action_create_image_failed_v2"));
                    return;
                }
                for (int j = 0; j < FRAMES_PER_IMAGE; j++) {
                    if (isCancelled(request)) {
                        return;
                    }
                    canvas.drawColor(Color.BLACK);
                    // E.g. j = 0 gives 0.0, j = 49 gives 1.0.
                    theme.drawTransition(canvas, from, to, ((float) j) / (FRAMES_PER_IMAGE - 1), paint);
                    // Zero-padded, e.g. img_00042.jpg, so name order is play order up to 100000
                    // frames.
                    File file = new File(folder, String.format(Locale.US, "img_%05d.jpg", index));
                    try {
                        FileOutputStream out = new FileOutputStream(file);
                        boolean written = frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        out.close();
                        if (!written) {
                            throw new IOException("Frame " + index + " not written");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Less room than a few frames need means the storage is full.
                        sendBroadcast(new Intent(folder.getUsableSpace() < 5L * 1024 * 1024 ? "action_not_enough_space_storage" : "fail_stop_service"));
                        return;
                    }
                    // Checked again after writing, so a cancelled run adds no path after a newer
                    // run has cleared the list.
                    if (isCancelled(request)) {
                        return;
                    }
                    synchronized (myApp.videoImages) {
                        myApp.videoImages.add(file.getAbsolutePath());
                    }
                    index++;
                    // total is above zero here. E.g. frame 50 of 200 reports 25.
                    reportProgress(((float) index) * 100.0f / ((float) total));
                }
                // from is recycled only after its last frame; to becomes the next pair's from.
                from.recycle();
                from = to;
                to = null;
            }
            imagesReady = true;
            // With fewer than two images no frame was reported, so the bar is moved to the end
            // here.
            if (total == 0) {
                reportProgress(100.0f);
            }
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            sendBroadcast(new Intent("fail_stop_service"));
        } finally {
            // Frees whatever bitmaps are still held when the run returns early or fails.
            if (from != null) {
                from.recycle();
            }
            if (to != null) {
                to.recycle();
            }
            frame.recycle();
        }
    }

    /** The image centre-cropped to a square of the video width, then stretched to the video size. */
    private static Bitmap decode(BitmapOperation bitmapOperation, String path, int width, int height) {
        Bitmap bitmap = bitmapOperation.getCenterCroppedBitmapFromPath(path, width);
        if (bitmap.getHeight() != height) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
            // createScaledBitmap may return the same bitmap; recycling it then would free the
            // result.
            if (scaled != bitmap) {
                bitmap.recycle();
            }
            bitmap = scaled;
        }
        return bitmap;
    }

    /** Reports the share of frames written so far (0 to 100) to the progress receiver, if any. */
    private void reportProgress(final float percent) {
        // Read at each report, so a screen that registers during the run gets the later reports.
        final OnProgressReceiver receiver = MyApplication.MyApp().getOnProgressReceiver();
        if (receiver != null) {
            // Posted to the main thread because the receiver updates views.
            this.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    receiver.OnCreateImage(percent);
                }
            });
        }
    }
}
