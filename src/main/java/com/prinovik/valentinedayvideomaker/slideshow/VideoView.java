/*
 * Extends the platform video view so that a ProgressListener receives the playback position on a
 * fixed delay while video plays. Start and resume post a polling runnable on a Handler, while
 * pause and stop remove it. The runnable also ends itself once no listener is set or playback is
 * not running. A paused flag tracks whether pause was the last of these controls to run.
 */
package com.prinovik.valentinedayvideomaker.slideshow;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;

import java.util.Map;

public class VideoView extends android.widget.VideoView {
    public Handler progressHandler;
    public ProgressListener progressListener;
    private Runnable progressRunnable;
    private boolean paused = false;
    /**
     * Keeps the runnable from being posted twice, which would double the callback rate; reset
     * whenever the runnable is removed or stops itself.
     */
    private boolean progressHandlerHasProgressRunnable = false;
    /**
     * Milliseconds between reports; 30 gives about 33 calls per second, and a new value applies
     * from the next repost.
     */
    public int progressListeningDelay = 30;

    public VideoView(Context context) {
        super(context);
        setup();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {
        // A Handler built with no arguments is bound to the looper of the thread that constructs
        // the view.
        this.progressHandler = new Handler();
        this.progressRunnable = new Runnable() {
            public void run() {
                // If playback has not begun by the first tick, polling stops here, and only a
                // later start or resume restarts it.
                if (VideoView.this.progressListener == null || !VideoView.this.isPlaying()) {
                    VideoView.this.stopListeningProgress();
                    return;
                }
                VideoView.this.progressListener.onProgress(VideoView.this.getCurrentPosition());
                VideoView.this.progressHandler.postDelayed(this, (long) VideoView.this.progressListeningDelay);
            }
        };
    }

    public void setVideoPath(String path) {
        super.setVideoPath(path);
        // Loading a new source clears the paused state, so isPaused is true only after pause and
        // before the next start, resume, new source or stop.
        this.paused = false;
    }

    public void setVideoURI(Uri uri) {
        super.setVideoURI(uri);
        this.paused = false;
    }

    public void setVideoURI(Uri uri, Map<String, String> headers) {
        super.setVideoURI(uri, headers);
        this.paused = false;
    }

    public void start() {
        super.start();
        this.paused = false;
        startListeningProgress();
    }

    public void resume() {
        super.resume();
        this.paused = false;
        startListeningProgress();
    }

    public void pause() {
        super.pause();
        this.paused = true;
        stopListeningProgress();
    }

    public void stopPlayback() {
        super.stopPlayback();
        this.paused = false;
        stopListeningProgress();
    }

    private void startListeningProgress() {
        if (!this.progressHandlerHasProgressRunnable) {
            this.progressHandler.post(this.progressRunnable);
            this.progressHandlerHasProgressRunnable = true;
        }
    }

    public void stopListeningProgress() {
        this.progressHandler.removeCallbacks(this.progressRunnable);
        this.progressHandlerHasProgressRunnable = false;
    }

    public void setProgressListeningDelay(int delay) {
        this.progressListeningDelay = delay;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public boolean isPaused() {
        return this.paused;
    }

    public interface ProgressListener {
        void onProgress(int position);
    }
}
