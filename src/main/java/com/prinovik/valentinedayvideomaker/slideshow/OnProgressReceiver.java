package com.prinovik.valentinedayvideomaker.slideshow;

/**
 * Callback for slideshow rendering progress. The float meaning and range are set by the caller.
 */
public interface OnProgressReceiver {
    void OnCreateVideo(float f);

    void OnCreateImage(float f);

    void onProgressMessage(String str);
}
