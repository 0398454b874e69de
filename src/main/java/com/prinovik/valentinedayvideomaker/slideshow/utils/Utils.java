package com.prinovik.valentinedayvideomaker.slideshow.utils;

import android.media.MediaMetadataRetriever;

import com.prinovik.valentinedayvideomaker.slideshow.UtilityClass;

import java.text.Normalizer;
import java.util.regex.Pattern;

/**
 * Text and media helpers of the slideshow screens.
 */
public class Utils {

    /**
     * Removes accents, so "café" becomes "cafe".
     */
    public static String normalizeSearchText(String text) {
        // NFD splits an accented letter into its base letter and a combining mark, and the pattern
        // then drops the marks. "é" becomes "e" plus U+0301, which leaves "e". Letters with no
        // decomposition, such as "ø", are kept.
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /**
     * A duration in milliseconds as "mm:ss", or "h:mm:ss" from one hour on.
     */
    public static String ConvertToTime(long duration) {
        // The long is cast to int, so durations must stay under Integer.MAX_VALUE ms, about 24.8
        // days.
        return UtilityClass.stringForDuration((int) duration);
    }

    /**
     * The file's extension without the dot, e.g. "mp3".
     */
    public static String getFileFormat(String path) {
        // With no dot, lastIndexOf gives -1 and the whole path comes back. A dot in a folder name
        // before an extensionless file gives the text after that dot.
        return path.substring(path.lastIndexOf(".") + 1);
    }

    /**
     * The duration of a media file in milliseconds, or 0 when it can not be read.
     */
    public static long GetMusicPathDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // extractMetadata gives null when the file has no duration; parseLong then throws, and
            // the catch returns 0.
            return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            // release is wrapped on its own, so a failure there cannot replace the value already
            // being returned.
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True when the name holds a character a file name can not have.
     */
    public static boolean CheckSpecialCharacter(String name) {
        // Matches any one of \ / : * ? " < > | anywhere in the name.
        return Pattern.compile("[\\\\/:*?\"<>|]").matcher(name).find();
    }
}
