/*
 * Holds one image's fields from a media query. Only the path and the date added have getters here;
 * the other fields are set but not read in this class. compareTo sorts by date added, newest
 * first.
 */
package com.prinovik.valentinedayvideomaker.theme.selectimage.modalclass;

/**
 * One image row of the MediaStore query in SelectImageActivity. Sorting puts the newest first
 * (by date added).
 */
public class AlbumFile implements Comparable<AlbumFile> {
    private int mediaType;
    private String path;
    private String bucketName;
    private String mimeType;
    private long addDate;
    private float latitude;
    private float longitude;
    private long size;

    public AlbumFile() {
    }

    @Override
    public int compareTo(AlbumFile albumFile) {
        // The arguments are swapped from ascending order. For example, this = 100 and other = 200
        // gives a positive result, so this sorts after the newer file.
        return Long.compare(albumFile.getAddDate(), getAddDate());
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getAddDate() {
        return addDate;
    }

    public void setAddDate(long addDate) {
        this.addDate = addDate;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
