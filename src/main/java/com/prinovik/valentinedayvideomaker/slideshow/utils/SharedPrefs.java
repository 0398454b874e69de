/*
 * Wraps one private preference file, reached through the application context, and picks the
 * SharedPreferences call for each read or write from the value's class. Integer, Long, Float,
 * Boolean and String are handled. put stores any other value as its String.valueOf text, and get
 * for any other class returns the given default.
 */
package com.prinovik.valentinedayvideomaker.slideshow.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed access to the app's preferences.
 */
public class SharedPrefs {
    private final SharedPreferences prefs;

    private SharedPrefs(Context context) {
        // The application context is used, so the wrapper does not hold on to an activity.
        this.prefs = context.getApplicationContext().getSharedPreferences("slideshow_prefs", Context.MODE_PRIVATE);
    }

    public static SharedPrefs getInstance(Context context) {
        // Builds a new wrapper on every call; each one opens the same named file, so nothing is
        // lost between them.
        return new SharedPrefs(context);
    }

    /**
     * The stored value, or the type's default (0, false, "") when the key is absent.
     */
    public <T> T get(String key, Class<T> cls) {
        Object def = null;
        if (cls == String.class) {
            def = "";
        } else if (cls == Integer.class) {
            def = Integer.valueOf(0);
        } else if (cls == Long.class) {
            def = Long.valueOf(0);
        } else if (cls == Float.class) {
            def = Float.valueOf(0);
        } else if (cls == Boolean.class) {
            def = Boolean.FALSE;
        }
        // For an unsupported class def stays null, and the result is null.
        return get(key, cls, cls.cast(def));
    }

    /**
     * Example: for an absent key with Integer.class this calls getInt(key, 0) and returns 0. A key
     * stored under another type makes SharedPreferences throw ClassCastException.
     */
    public <T> T get(String key, Class<T> cls, T def) {
        Object value = def;
        if (cls == String.class) {
            value = prefs.getString(key, (String) def);
        } else if (cls == Integer.class) {
            value = prefs.getInt(key, (Integer) def);
        } else if (cls == Long.class) {
            value = prefs.getLong(key, (Long) def);
        } else if (cls == Float.class) {
            value = prefs.getFloat(key, (Float) def);
        } else if (cls == Boolean.class) {
            value = prefs.getBoolean(key, (Boolean) def);
        }
        return cls.cast(value);
    }

    public void put(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Strings land here as well; a null value is stored as the text "null".
            editor.putString(key, String.valueOf(value));
        }
        // apply updates the in-memory values at once and writes the file in the background, so a
        // read straight after sees the new value.
        editor.apply();
    }
}
