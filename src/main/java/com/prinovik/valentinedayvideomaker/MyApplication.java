/*
 * Holds process-wide state for making a slideshow. At start it creates the template, video_temp
 * and music_temp folders under the app's external files folder, plus a ValentineExtractMusic
 * folder in the public Music folder, and stores their paths in static fields. Other code reaches
 * the single instance through MyApp() and keeps the selected images, theme, frame, positions and
 * seconds per image on it between screens. ImageCreatorService reads the selection, fills
 * videoImages with frame paths and watches isBreak.
 */
package com.prinovik.valentinedayvideomaker;

import android.app.Application;
import android.os.Environment;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.RenderersFactory;
import com.prinovik.valentinedayvideomaker.slideshow.OnProgressReceiver;
import com.prinovik.valentinedayvideomaker.slideshow.THEMES;
import com.prinovik.valentinedayvideomaker.slideshow.data.ImageData;

import java.io.File;
import java.util.ArrayList;

/**
 * The process's Application: the folders of the template and music screens, and the state of the
 * slideshow being made (selected images, theme, frame, seconds per image, rendered frames).
 */
public class MyApplication extends Application {
    public static MyApplication instance;
    /**
     * Set to stop a running frame render; it is volatile because the render thread reads it while
     * the UI thread writes it.
     */
    public static volatile boolean isBreak = false;
    /**
     * True while ImageCreatorService has a run pending or running.
     */
    public static volatile boolean ThemeChange = false;
    public static int VIDEO_WIDTH = 720;
    public static int VIDEO_HEIGHT = 720;
    public static String template_path;
    public static String video_temp_path;
    public static String music_temp_path;
    public static String extractmusic;

    /**
     * Paths of the rendered frames in play order; writers synchronize on this list, so it is final
     * and never replaced.
     */
    public final ArrayList<String> videoImages = new ArrayList<>();
    public THEMES selected_theme = THEMES.Shine;
    public boolean selectmusic = false;
    private final ArrayList<ImageData> selectedImages = new ArrayList<>();
    private float videoTime = 2.0f;
    /**
     * Starts at -1, before any frame is set.
     */
    private int videoFrame = -1;
    private int framePosition = 0;
    private int themePosition = 0;
    private OnProgressReceiver onProgressReceiver;

    public static MyApplication MyApp() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that MyApp() returns this object to the code that runs next; before
        // onCreate it is null.
        instance = this;
        new AppOpenManager(this);
        Fresco.initialize(this);
        File files = getExternalFilesDir(null);
        template_path = makeDir(new File(files, "template"));
        video_temp_path = makeDir(new File(files, "video_temp"));
        music_temp_path = makeDir(new File(files, "music_temp"));
        extractmusic = makeDir(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "ValentineExtractMusic"));
    }

    /**
     * Returns the absolute path whether the folder was just made or already existed; mkdirs also
     * creates missing parents.
     */
    private static String makeDir(File dir) {
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public RenderersFactory buildRenderersFactory(boolean preferExtensionDecoders) {
        // True prefers extension decoders over the built-in ones; false still uses them, after the
        // built-in ones.
        return new DefaultRenderersFactory(this).setExtensionRendererMode(preferExtensionDecoders
                ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
    }

    public ArrayList<ImageData> GetSelectedImage() {
        return selectedImages;
    }

    /** Replaces the selection; the live list stays the same object. */
    public void SetSelectedImage(ArrayList<ImageData> images) {
        // Without this guard, clear() would also empty the argument, and addAll would then add
        // nothing.
        if (images == selectedImages) {
            return;
        }
        selectedImages.clear();
        selectedImages.addAll(images);
    }

    public void AddSelectedImage(ImageData imageData) {
        selectedImages.add(imageData);
        // Counts how often this object is in the selection, so adding the same image twice gives
        // 2.
        imageData.countselectimage++;
    }

    public void RemoveImage(int index) {
        // An index outside the list throws IndexOutOfBoundsException before any count changes.
        ImageData imageData = selectedImages.remove(index);
        if (imageData.countselectimage > 0) {
            imageData.countselectimage--;
        }
    }

    public void resetSelection() {
        // Counts are set to zero rather than decremented, so images added more than once also end
        // at 0.
        for (ImageData imageData : selectedImages) {
            imageData.countselectimage = 0;
        }
        selectedImages.clear();
    }

    public float GetVideoTime() {
        return videoTime;
    }

    public void SetVideoTime(float time) {
        videoTime = time;
    }

    public int GetVideoFrame() {
        return videoFrame;
    }

    public void SetVideoFrame(int frame) {
        videoFrame = frame;
    }

    public int GetFramePosition() {
        return framePosition;
    }

    public void SetFramePosition(int position) {
        framePosition = position;
    }

    public int GetThemePosition() {
        return themePosition;
    }

    public void SetThemePosition(int position) {
        themePosition = position;
    }

    public OnProgressReceiver getOnProgressReceiver() {
        return onProgressReceiver;
    }

    public void setOnProgressReceiver(OnProgressReceiver receiver) {
        onProgressReceiver = receiver;
    }
}
