package com.prinovik.valentinedayvideomaker.slideshow.utils;

/**
 * One music track of the slideshow: the file and the part of it that is played, in milliseconds.
 * duration is the length of that part (endtime - starttime).
 */
public class SlideMusic {
    public String title;
    public String path;
    public long starttime;
    public long endtime;
    public long duration;

    public SlideMusic(String title, String path, long starttime, long endtime) {
        this.title = title;
        this.path = path;
        this.starttime = starttime;
        this.endtime = endtime;
        // Computed once, so later changes to starttime or endtime do not update it. 5000 to 35000
        // gives 30000.
        this.duration = endtime - starttime;
    }
}
