package com.prinovik.valentinedayvideomaker.slideshow.utils;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays the part of a SlideMusic between its starttime and endtime. Positions given and returned
 * are relative to starttime. Every method does nothing (or returns 0) while no music is loaded.
 */
public class SlideMusicPlayer {
    private MediaPlayer mediaPlayer;
    private SlideMusic slideMusic;

    public SlideMusicPlayer(Context context) {
    }

    /** Loads the track and goes to its start; a file that cannot be played leaves no music set. */
    public void SetSlideMusic(SlideMusic music) {
        // Releases any earlier player first, so only one holds the audio.
        StopMusic();
        this.slideMusic = music;
        try {
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setDataSource(music.path);
            // prepare blocks the calling thread until the file is ready.
            this.mediaPlayer.prepare();
            this.mediaPlayer.seekTo((int) music.starttime);
        } catch (Exception e) {
            e.printStackTrace();
            // StopMusic also clears slideMusic, so every later call sees no music.
            StopMusic();
        }
    }

    public void StartMusic() {
        // A second start while playing does nothing.
        if (this.mediaPlayer != null && !this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.start();
        }
    }

    public void PauseMusic() {
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
        }
    }

    /** Stops and releases the player; SetSlideMusic loads a track again. */
    public void StopMusic() {
        if (this.mediaPlayer != null) {
            try {
                // stop can throw in some player states. It is caught so release still runs.
                this.mediaPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        this.slideMusic = null;
    }

    public long GetCurrentPosition() {
        if (this.mediaPlayer == null) {
            return 0;
        }
        try {
            // Relative to starttime: with the player at 12000 and starttime 5000, this returns
            // 7000.
            return this.mediaPlayer.getCurrentPosition() - this.slideMusic.starttime;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public void SetSeekPosition(long position) {
        if (this.mediaPlayer != null) {
            try {
                // The position is relative: 3000 with starttime 5000 seeks to 8000.
                this.mediaPlayer.seekTo((int) (this.slideMusic.starttime + position));
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }
}
