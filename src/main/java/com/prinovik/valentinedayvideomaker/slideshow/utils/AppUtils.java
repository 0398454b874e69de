package com.prinovik.valentinedayvideomaker.slideshow.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import com.prinovik.valentinedayvideomaker.GeneralValues;
import com.prinovik.valentinedayvideomaker.MyApplication;
import com.prinovik.valentinedayvideomaker.slideshow.data.AlbumData;
import com.prinovik.valentinedayvideomaker.slideshow.data.ImageData;
import com.prinovik.valentinedayvideomaker.slideshow.data.MusicData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Device media scans and the folders of the slideshow flow.
 */
public class AppUtils {

    /**
     * The device's images grouped by bucket, newest first. An album's cover and dateModified come
     * from its newest image. Images already in the selection keep their ImageData, so their
     * counts show in the grid.
     */
    public static List<AlbumData> GetAllAlbum(Context context) {
        HashMap<String, ImageData> selected = new HashMap<>();
        // The selection is iterated over a copy and keyed by path, so an image selected more than
        // once maps to one entry, the last.
        for (ImageData imageData : new ArrayList<>(MyApplication.MyApp().GetSelectedImage())) {
            selected.put(imageData.imagePath, imageData);
        }
        LinkedHashMap<Long, AlbumData> albums = new LinkedHashMap<>();
        String[] projection = {"_id", "_data", "bucket_id", "bucket_display_name", "date_modified"};
        // Newest first, so the first row of each bucket is its newest image, which supplies the
        // album's cover and date.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "mime_type LIKE ?", new String[]{"image/%"}, "date_modified DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(1);
                // Rows with no path, or whose file is gone, are skipped.
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                long id = cursor.getLong(0);
                long bucketId = cursor.getLong(2);
                String bucketName = cursor.getString(3);
                long date = cursor.getLong(4);
                AlbumData albumData = albums.get(bucketId);
                // An album is created at the first row of its bucket. The linked map keeps albums
                // in order of their newest image.
                if (albumData == null) {
                    albumData = new AlbumData(bucketId, bucketName, path);
                    albumData.dateModified = date;
                    albums.put(bucketId, albumData);
                }
                // A selected image reuses its ImageData, so the grid shows its count and a tap
                // adds that same object again.
                ImageData imageData = selected.get(path);
                if (imageData == null) {
                    imageData = new ImageData(id, path, date, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id));
                    imageData.folderName = bucketName;
                    imageData.setAlbumName(bucketName);
                }
                albumData.listimagebyalbum.add(imageData);
            }
            cursor.close();
        }
        return new ArrayList<>(albums.values());
    }

    /**
     * The device's songs. The title is the file's display name with its extension, as the song
     * list cuts the text after the last dot.
     */
    public static List<MusicData> GetAllMusic(Context context) {
        ArrayList<MusicData> list = new ArrayList<>();
        String[] projection = {"_id", "_display_name", "_data", "duration"};
        // Songs are sorted by display name.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, "mime_type LIKE ?", new String[]{"audio/%"}, "_display_name ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(2);
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                String title = cursor.getString(1);
                // A title with no dot becomes the file name, e.g. "song.mp3", so cutting after the
                // last dot still leaves the name.
                if (title == null || !title.contains(".")) {
                    title = new File(path).getName();
                }
                list.add(new MusicData(cursor.getLong(0), title, path, cursor.getLong(3)));
            }
            cursor.close();
        }
        return list;
    }

    /**
     * Called by the arrange screen before it goes back to the picker, which keeps the selection;
     * there is nothing to undo.
     */
    public static void handleBack(Activity activity) {
    }

    /**
     * The folder of the finished slideshows, the one My Album lists.
     */
    public static String GetSaveVideoFolderPath() {
        return GeneralValues.GetSlideshow().getAbsolutePath();
    }

    /**
     * The PNG of the chosen frame overlay, scaled to the video size.
     */
    public static File framePath(Context context) {
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "frame.png");
    }

    /**
     * Creates the folder for the slideshow's frame images, or empties it, and returns it.
     */
    public static File prepareImageFolder(Context context) {
        File folder = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "images");
        folder.mkdirs();
        // listFiles gives null when the folder can't be read; then nothing is deleted. A non-empty
        // subfolder is not removed.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        return folder;
    }

    /** Set when the video export is cancelled; read by CreateVideoService's callbacks and waits. */
    private static volatile boolean stopRequested = false;

    public static boolean isStopRequested(Context context) {
        return stopRequested;
    }

    /**
     * Only this changes the flag, so a new export must set it back to false first.
     */
    public static void setStopRequested(Context context, boolean stop) {
        stopRequested = stop;
    }

    /**
     * The export's scratch folder (audio and frame lists, the audio track), beside the frame
     * images so that SlideshowMakerActivity.CleanStorage empties it too.
     */
    public static String getWorkDirectory() {
        // Uses the application, so no context needs passing.
        return new File(MyApplication.MyApp().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "video").getAbsolutePath();
    }

    public static File getMusicFolder(Context context) {
        // Created on each call if missing.
        File folder = new File(context.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "slideshow");
        folder.mkdirs();
        return folder;
    }

    /**
     * Removes what the previous slideshow left: its frame images and its frame overlay.
     */
    public static void DeleteEditImage(Context context) {
        // Deleting an overlay that does not exist does nothing.
        prepareImageFolder(context);
        framePath(context).delete();
    }
}
