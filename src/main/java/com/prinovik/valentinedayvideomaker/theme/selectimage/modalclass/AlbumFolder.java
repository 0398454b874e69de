/*
 * An album's name, its checked mark in the album list, and its images. The list starts empty and
 * grows only through addAlbumFile. getAlbumFiles hands out the live list, so callers share it and
 * can change it.
 */
package com.prinovik.valentinedayvideomaker.theme.selectimage.modalclass;

import java.util.ArrayList;

/**
 * An album (MediaStore bucket, or "All Images") and its images.
 */
public class AlbumFolder {
    private String name;
    private boolean checked;
    private ArrayList<AlbumFile> albumFiles = new ArrayList<>();

    public AlbumFolder() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public ArrayList<AlbumFile> getAlbumFiles() {
        return albumFiles;
    }

    public void addAlbumFile(AlbumFile albumFile) {
        albumFiles.add(albumFile);
    }
}
