/*
 * Holds the slideshow's music tracks in one lazily created instance, with every method locked on
 * it, so calls from different threads share one list. SetMusicData appends, so replacing the track
 * means calling ClearMusicList first.
 */
package com.prinovik.valentinedayvideomaker.slideshow.utils;

import java.util.ArrayList;

/**
 * The process-wide list of the slideshow's music tracks (the preview and the export use the first).
 */
public class SlideMusicList {
    private static SlideMusicList instance;
    private final ArrayList<SlideMusic> music_list = new ArrayList<>();

    public static synchronized SlideMusicList SlideMusicData() {
        if (instance == null) {
            instance = new SlideMusicList();
        }
        return instance;
    }

    public synchronized int GetMusicListSize() {
        return this.music_list.size();
    }

    /**
     * An index outside 0 to size - 1 throws IndexOutOfBoundsException, so check GetMusicListSize
     * first.
     */
    public synchronized SlideMusic GetMusicData(int i) {
        return this.music_list.get(i);
    }

    public synchronized void ClearMusicList() {
        this.music_list.clear();
    }

    public synchronized void SetMusicData(SlideMusic slideMusic) {
        this.music_list.add(slideMusic);
    }
}
