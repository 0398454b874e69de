package com.prinovik.valentinedayvideomaker.slideshow.utils;

import android.content.Context;

import com.prinovik.valentinedayvideomaker.slideshow.THEMES;

/**
 * The slideshow settings kept in the preferences.
 */
public class PrefUtils {
    private static final String SELECTED_THEME = "selected_theme";

    public static void setSelectedTheme(Context context, String theme) {
        // put stores this as a string.
        SharedPrefs.getInstance(context).put(SELECTED_THEME, theme);
    }

    /**
     * The name of the chosen THEMES constant, Shine when none was chosen.
     */
    public static String getSelectedTheme(Context context) {
        // Shine is returned only while the key is absent; a stored empty string is returned as it
        // is.
        return SharedPrefs.getInstance(context).get(SELECTED_THEME, String.class, THEMES.Shine.toString());
    }
}
