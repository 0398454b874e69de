/*
 * Serializable holder of one song's path, display name and duration in milliseconds.
 */
package com.prinovik.valentinedayvideomaker.music;

import java.io.Serializable;

public class MusicData implements Serializable {
    public String music_path;
    public String display_name;
    public long duration;
}
