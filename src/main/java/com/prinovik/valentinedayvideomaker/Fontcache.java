/*
 * Loads typefaces from the app's assets and keeps each one in a static map keyed by its asset
 * path. Later calls for that path reuse the cached typeface. A failed load returns null and is not
 * cached, so it is tried again on the next call.
 */
package com.prinovik.valentinedayvideomaker;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class Fontcache {
    private static HashMap<String, Typeface> fontCache = new HashMap<>();

    public static Typeface getTypeface(String assetPath, Context context) {
        Typeface typeface = fontCache.get(assetPath);
        if (typeface == null) {
            try {
                Typeface loaded = Typeface.createFromAsset(context.getAssets(), assetPath);
                fontCache.put(assetPath, loaded);
                return loaded;
            } catch (Exception e) {
                return null;
            }
        }
        return typeface;
    }
}
