/*
 * Limits typed or pasted text to letters and space characters. If any character in the inserted
 * chunk fails, the whole chunk is dropped.
 */
package com.prinovik.valentinedayvideomaker.theme.text;

import android.text.InputFilter;
import android.text.Spanned;

public final class LetterOrSpaceFilter implements InputFilter {
    public static final LetterOrSpaceFilter INSTANCE = new LetterOrSpaceFilter();

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        while (start < end) {
            if (!Character.isLetter(source.charAt(start)) && !Character.isSpaceChar(source.charAt(start))) {
                return "";
            }
            start++;
        }
        // Returning null keeps the insertion unchanged, while returning "" drops it, so pasting
        // "ab1" inserts nothing at all.
        return null;
    }
}
