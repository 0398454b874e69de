package com.prinovik.valentinedayvideomaker.slideshow.data;

import android.net.Uri;
import android.text.TextUtils;

public class ImageData {
    public long datemodified;
    public String folderName;
    public long imageid;
    public String imagePath;
    public Uri imageuri;
    public String albumName;
    /**
     * Starts at 0 and is changed only through SetCountSelectImage.
     */
    public int countselectimage = 0;
    public boolean imageFailed = false;

    /**
     * The parameter names do not match their roles: counts becomes datemodified and imageid
     * becomes the Uri.
     */
    public ImageData(long sourceid, String filename, long counts, Uri imageid) {
        this.imageid = sourceid;
        this.imagePath = filename;
        this.datemodified = counts;
        this.imageuri = imageid;
    }

    public ImageData() {
    }

    public long GetDateModified() {
        return this.datemodified;
    }

    public void SetDateModified(long datemodified2) {
        this.datemodified = datemodified2;
    }

    public long GetImageID() {
        return this.imageid;
    }

    public void SetImageID(long imageid2) {
        this.imageid = imageid2;
    }

    public String GetImagePath() {
        return this.imagePath;
    }

    public void SetImagePath(String imagepath) {
        this.imagePath = imagepath;
    }

    public void setAlbumName(String folderName_) {
        this.albumName = folderName_;
    }

    public String getAlbumName() {
        return this.albumName;
    }

    public int GetCountSelectImage() {
        return this.countselectimage;
    }

    public void SetCountSelectImage(int countselectimage2) {
        this.countselectimage = countselectimage2;
    }

    /**
     * Falls back to Object.toString when imagePath is null or empty, so such items print only
     * their class and hash.
     */
    public String toString() {
        if (TextUtils.isEmpty(this.imagePath)) {
            return super.toString();
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("ImageData { imagePath=");
        stringBuilder.append(this.imagePath);
        stringBuilder.append(",folderName=");
        stringBuilder.append(this.folderName);
        stringBuilder.append(",imageCount=");
        stringBuilder.append(this.countselectimage);
        stringBuilder.append(" }");
        return stringBuilder.toString();
    }
}
