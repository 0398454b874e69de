/*
 * Serializable record for one video template: its id, category name, thumbnail and zip URLs,
 * length in seconds, width, height, and its hide and premium values. Each field has one plain
 * getter and one setter, and nothing is derived or checked.
 */
package com.prinovik.valentinedayvideomaker.theme.model;

import java.io.Serializable;

public class VideoDetails implements Serializable {
    /**
     * The fields are package-private and have capitalised names. Until they are set, the strings
     * are null and the ints are 0.
     */
    String VideoID;
    String CategoryName;
    String ThumbURLs;
    String ZipURLs;
    int VideoSecond;
    int Width;
    int Height;
    int Hide;
    int Premium;

    public String getVideoID() {
        return VideoID;
    }

    public void setVideoID(String videoID) {
        this.VideoID = videoID;
    }

    public String getCategoryName() {
        return CategoryName;
    }

    public void setCategoryName(String categoryName) {
        this.CategoryName = categoryName;
    }

    public String getThumbURLs() {
        return ThumbURLs;
    }

    public void setThumbURLs(String thumbURLs) {
        this.ThumbURLs = thumbURLs;
    }

    public String getZipURLs() {
        return ZipURLs;
    }

    public void setZipURLs(String zipURLs) {
        this.ZipURLs = zipURLs;
    }

    public int getVideoSecond() {
        return VideoSecond;
    }

    public void setVideoSecond(int videoSecond) {
        this.VideoSecond = videoSecond;
    }

    public int getWidth() {
        return Width;
    }

    public void setWidth(int width) {
        this.Width = width;
    }

    public int getHeight() {
        return Height;
    }

    public void setHeight(int height) {
        this.Height = height;
    }

    public int getHide() {
        return Hide;
    }

    public void setHide(int hide) {
        this.Hide = hide;
    }

    public void setPremium(int premium) {
        this.Premium = premium;
    }


    public int getPremium() {
        return this.Premium;
    }
}
