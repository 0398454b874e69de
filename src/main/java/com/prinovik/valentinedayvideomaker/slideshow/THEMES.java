package com.prinovik.valentinedayvideomaker.slideshow;

import com.prinovik.valentinedayvideomaker.R;

/**
 * The slideshow themes, in the order the pickers show them: each has a thumbnail, a music track
 * and its own transition between two images.
 */
public enum THEMES {
    Shine(R.drawable.theme_shine, R.raw.shine),
    Fade(R.drawable.theme_fade, R.raw.fade),
    Slide(R.drawable.theme_slide, R.raw.slide);

    private final int thumbResId;
    private final int musicResId;

    THEMES(int thumbResId, int musicResId) {
        this.thumbResId = thumbResId;
        this.musicResId = musicResId;
    }

    public int getThumbResId() {
        return thumbResId;
    }

    public int getMusicResId() {
        return musicResId;
    }
}
