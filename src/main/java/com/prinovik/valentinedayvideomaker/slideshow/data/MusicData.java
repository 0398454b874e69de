/*
 * Describes one music track (id, title, file path, duration) and lets Android pass it between
 * components as a Parcelable. writeToParcel writes id, title, path and duration in that order.
 * CREATOR rebuilds an instance through the Parcel constructor, which reads the four values back in
 * the same order.
 */
package com.prinovik.valentinedayvideomaker.slideshow.data;

import android.os.Parcel;
import android.os.Parcelable;

public class MusicData implements Parcelable {
    /**
     * Android looks up this public static field by name to recreate MusicData objects and arrays
     * from a Parcel.
     */
    public static final Creator<MusicData> CREATOR = new MusicDataCreator();
    private String title;
    private String path;
    private long duration;
    private long id;

    static class MusicDataCreator implements Creator<MusicData> {
        MusicDataCreator() {
        }

        public MusicData createFromParcel(Parcel in) {
            return new MusicData(in);
        }

        public MusicData[] newArray(int size) {
            return new MusicData[size];
        }
    }

    public MusicData(long id, String title, String path, long duration) {
        this.id = id;
        this.title = title;
        this.path = path;
        this.duration = duration;
    }

    /**
     * Leaves the id and duration at 0 and the title and path null until the setters fill them.
     */
    public MusicData() {

    }

    public long GetId() {
        return this.id;
    }

    public void SetId(long id) {
        this.id = id;
    }

    public String GetTitle() {
        return this.title;
    }

    public void SetTitle(String title) {
        this.title = title;
    }

    public String GetMusicPath() {
        return this.path;
    }

    public void SetMusicPath(String path) {
        this.path = path;
    }

    public void SetMusicDuration(long duration) {
        this.duration = duration;
    }

    public long GetMusicDuration() {
        return this.duration;
    }

    /**
     * Must read in exactly the order writeToParcel writes; reordering would, for example, load the
     * title into path.
     */
    protected MusicData(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.path = in.readString();
        this.duration = in.readLong();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeString(this.path);
        dest.writeLong(this.duration);
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    public int describeContents() {
        return 0;
    }
}
