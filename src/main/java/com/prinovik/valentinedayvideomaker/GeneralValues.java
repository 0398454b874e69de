/*
 * Holds app-wide static flags, strings and cached objects, along with helpers for strings,
 * connectivity, pixel sizes and storage paths. The folder getters build a path under the public
 * Movies directory, or under the app's external cache or files directory, and create the folder
 * when it is missing. They return the path even if creating it fails. The flags are shared mutable
 * state: MainActivity resets MainActivityRestart on pause and reads and clears MainActivityAdsLoad
 * to decide whether to reload its interstitial.
 */
package com.prinovik.valentinedayvideomaker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Environment;

import com.google.android.gms.ads.nativead.NativeAd;

import java.io.File;
import java.util.Locale;

public class GeneralValues {
    public static int CountnativeAd = 2;
    public static String FontStyle = "appfont.ttf";
    /**
     * While true, MainActivity reloads its interstitial on every resume. MainActivity.PassIntent
     * sets it back to false.
     */
    public static boolean MainActivityAdsLoad = false;
    /**
     * Reset to false in MainActivity.onPause.
     */
    public static boolean MainActivityRestart = false;
    public static boolean NativeAdsSucessFailed = false;
    public static final String Slideshow_Folder = "AcmeValentineSlideshowMaker";
    public static final String Status_Folder = "AcmeValentineStatusMaker";
    public static String emptyText = "";
    public static NativeAd nativeAd = null;
    public static String play_store_link = "https://play.google.com/store/apps/details?id=com.prinovik.valentinedayvideomaker";
    public static String share_string = "Hey!Check Out Valentine's Day Video Maker is the easiest way to create, edit and share amazing love music videos, slideshows and love stories with your photos, videos and free music.!!!";
    public static Typeface txtface = null;
    public static String video_file_path = null;

    /**
     * Appends the two strings in order, with no separator between them.
     */
    public static void appendPair(StringBuilder sb, String first, String second) {
        sb.append(first);
        sb.append(second);
    }

    /**
     * Returns the builder's whole content, not just the two parts added. For example, a builder
     * holding "ab" with "/" and "c" gives "ab/c".
     */
    public static String appendAndGet(StringBuilder sb, String first, String second) {
        sb.append(first);
        sb.append(second);
        return sb.toString();
    }

    /**
     * True only when an active network exists and reports connected or connecting. With no active
     * network the first check returns false.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * Locale.ENGLISH keeps digits and number formatting the same whatever the device locale is.
     */
    public static String Path_Formate(String format, Object... args) {
        return String.format(Locale.ENGLISH, format, args);
    }

    /**
     * The file name is checked before the directory. For "d" and "f.mp4" the result is "d/f.mp4"
     * on Android. A directory that already ends with a separator gives "d//f.mp4".
     */
    public static String Generate_Real_Path(String dir, String fileName) {
        if (fileName == null) {
            throw new IllegalStateException("can't generate real path, the file name is null");
        }
        if (dir == null) {
            throw new IllegalStateException("can't generate real path, the directory is null");
        }
        return Path_Formate("%s%s%s", dir, File.separator, fileName);
    }

    /**
     * Targets Movies/AcmeValentineStatusMaker. The mkdirs result is ignored and exceptions are
     * only printed, so the returned File may not exist.
     */
    public static File GetStatus() {
        StringBuilder sb = new StringBuilder().append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES));
        File file = new File(appendAndGet(sb, File.separator, Status_Folder));
        try {
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Same steps as GetStatus, but for the slideshow folder.
     */
    public static File GetSlideshow() {
        StringBuilder sb = new StringBuilder().append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES));
        File file = new File(appendAndGet(sb, File.separator, Slideshow_Folder));
        try {
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Uses the system display metrics, so no Context is needed. The cast truncates: 10 dp at
     * density 2.75 is 27.5, which becomes 27.
     */
    public static int dpToPx(int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * Returns externalCacheDir/folderName, creating it if needed. If getExternalCacheDir returns
     * null, the path is built from the text "null".
     */
    public static String GetCacheDirPath(Context context, String folderName) {
        if (fileExists(context.getExternalCacheDir() + "/" + folderName)) {
            return context.getExternalCacheDir() + "/" + folderName;
        }
        // The mkdirs result is not checked, so the same path string comes back whether or not the
        // folder was created.
        new File(context.getExternalCacheDir() + "/" + folderName).mkdirs();
        return context.getExternalCacheDir() + "/" + folderName;
    }

    /**
     * Only builds a 7z extract command string and does not run it. For "a.zip" and "out" it gives
     * "7z x 'a.zip' '-oout' ", including the trailing space.
     */
    public static String ZiptoUnZip(String zipPath, String outputDir) {
        return String.format("7z x '%s' '-o%s' ", zipPath, outputDir);
    }

    /**
     * Creates the app-specific Pictures directory when it is missing and returns its absolute
     * path.
     */
    public static String GetFileDirPath(Context context) {
        File externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (!externalFilesDir.exists()) {
            externalFilesDir.mkdirs();
        }
        return externalFilesDir.getAbsolutePath();
    }
}
