/*
 * Callbacks for video and image creation progress and status text.
 */
package com.prinovik.valentinedayvideomaker.slideshow;

public interface OnProgressReceiver {
    void OnCreateVideo(float percent);

    void OnCreateImage(float percent);

    void onProgressMessage(String message);
}
