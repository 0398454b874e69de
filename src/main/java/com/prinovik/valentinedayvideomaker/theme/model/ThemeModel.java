/*
 * Serializable theme record with an id, a thumbnail string, a zip string, a duration and a hide
 * value, which can only be read.
 */
package com.prinovik.valentinedayvideomaker.theme.model;

import java.io.Serializable;

public class ThemeModel implements Serializable {
    private String id, thumb, zip;
    private int duration, hide;

    /**
     * The strings start as empty strings rather than null. Duration and hide keep Java's default
     * of 0, and the class has no setters.
     */
    public ThemeModel() {
        this.id = "";
        this.thumb = "";
        this.zip = "";
    }


    public String getId() {
        return id;
    }

    public String getThumb() {
        return thumb;
    }

    public String getZip() {
        return zip;
    }

    public int getDuration() {
        return duration;
    }

    public int getHide() {
        return hide;
    }
}
