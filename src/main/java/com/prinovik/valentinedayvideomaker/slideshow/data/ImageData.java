/*
 * Holds one image's id, file path, modification time and content Uri, along with its folder and
 * album names, a selection count and a failure flag. The getters and setters read and write these
 * public fields directly. toString reports the path, folder name and count only when a path is
 * present.
 */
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
     * Starts at 0 for every new instance; only SetCountSelectImage or direct field writes change
     * it.
     */
    public int countselectimage = 0;
    public boolean imageFailed = false;

    public ImageData(long imageid, String imagePath, long datemodified, Uri imageuri) {
        this.imageid = imageid;
        this.imagePath = imagePath;
        this.datemodified = datemodified;
        this.imageuri = imageuri;
    }

    /**
     * Leaves the id and time at 0 and the path, Uri and names null; only the two initialised
     * fields get values.
     */
    public ImageData() {
    }

    public long GetDateModified() {
        return this.datemodified;
    }

    public void SetDateModified(long datemodified) {
        this.datemodified = datemodified;
    }

    public long GetImageID() {
        return this.imageid;
    }

    public void SetImageID(long imageid) {
        this.imageid = imageid;
    }

    public String GetImagePath() {
        return this.imagePath;
    }

    public void SetImagePath(String imagepath) {
        this.imagePath = imagepath;
    }

    public void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public String getAlbumName() {
        return this.albumName;
    }

    public int GetCountSelectImage() {
        return this.countselectimage;
    }

    public void SetCountSelectImage(int countselectimage) {
        this.countselectimage = countselectimage;
    }

    public String toString() {
        // TextUtils.isEmpty is true for both a null and a zero-length path; either one falls back
        // to Object.toString, which gives the class name and hash.
        if (TextUtils.isEmpty(this.imagePath)) {
            return super.toString();
        }
        // For example, path "/a.jpg", folder "Cam" and count 2 give "ImageData {
        // imagePath=/a.jpg,folderName=Cam,imageCount=2 }".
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
