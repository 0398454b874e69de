/*
 * Pairs a video's file path with the URI used to show, share or delete it.
 */
package com.prinovik.valentinedayvideomaker;

import android.net.Uri;

import java.io.Serializable;

public class VideoData implements Serializable{
    public Uri VideoUri;
    public String Data;
    public VideoData(String data, Uri videoUri)
    {
        Data = data;
        VideoUri = videoUri;
    }
}
