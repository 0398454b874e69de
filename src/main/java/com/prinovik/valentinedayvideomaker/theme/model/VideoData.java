/*
 * Serializable holder for one video's folder path, video path, URL, category and length in
 * seconds, which SelectImageActivity passes on to CropActivity.
 */
package com.prinovik.valentinedayvideomaker.theme.model;

import java.io.Serializable;

public class VideoData implements Serializable {
    public String Category;
    public Integer duration;
    public String DirPath;
    public String videoPath;
    public String VideoUrl;
    public int premium;


    public void setDirPath(String dirPath) {
        this.DirPath = dirPath;
    }

    public String getDirPath() {
        return this.DirPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoPath() {
        return this.videoPath;
    }

    public void setVideoSecond(Integer videoSecond) {
        this.duration = videoSecond;
    }

    /**
     * Falls back to 10 seconds while no length is set, because duration is a boxed Integer that
     * starts as null. Calling setVideoSecond(null) brings this default back.
     */
    public Integer getVideoSecond() {
        if (duration == null) {
            return 10;
        } else {
            return this.duration;
        }
    }

    public void setVideoUrl(String videoUrl) {
        this.VideoUrl = videoUrl;
    }

    public String getVideoUrl() {
        return this.VideoUrl;
    }

}
