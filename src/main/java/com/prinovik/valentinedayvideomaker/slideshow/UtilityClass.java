package com.prinovik.valentinedayvideomaker.slideshow;

import java.util.Locale;

/**
 * Formatting helpers of the slideshow screens.
 */
public class UtilityClass {

    /**
     * A duration in milliseconds as "mm:ss", or "h:mm:ss" from one hour on. For example 83500
     * gives "01:23".
     */
    public static String stringForDuration(int ms) {
        // Truncates: 83500 ms counts as 83 seconds.
        int totalSeconds = ms / 1000;
        int seconds = totalSeconds % 60;
        // Whole hours are taken out, e.g. 3723000 gives "1:02:03".
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
