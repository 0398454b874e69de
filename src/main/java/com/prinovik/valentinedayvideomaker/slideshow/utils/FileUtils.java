package com.prinovik.valentinedayvideomaker.slideshow.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import com.prinovik.valentinedayvideomaker.slideshow.data.ImageData;

import java.io.File;

/**
 * File paths of picked items, and the image handed back by the image editor.
 */
public class FileUtils {
    /**
     * The replacement image for the arrange screen's update_image broadcast.
     */
    public static ImageData tempImage;

    /**
     * A real file path for a picked Uri's path, or "" when none is found: the path itself, or a
     * document path such as "/document/primary:Music/a.mp3" on the shared storage.
     */
    public static String CheckSongPath(String path) {
        if (path == null) {
            return "";
        }
        // An existing path is returned unchanged.
        if (new File(path).exists()) {
            return path;
        }
        if (path.contains(":")) {
            // The part after the last colon is taken relative to shared storage:
            // "/document/primary:Music/a.mp3" gives <storage>/Music/a.mp3.
            File file = new File(Environment.getExternalStorageDirectory(), path.substring(path.lastIndexOf(":") + 1));
            if (file.exists()) {
                return file.getAbsolutePath();
            }
        }
        return "";
    }

    /**
     * The file path behind a content or file Uri, or null when it can not be found.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        // File Uris carry the path directly.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Uri contentUri = uri;
        String selection = null;
        String[] selectionArgs = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids read as "type:id" or "volume:path".
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // An id with no colon has no path and gives null.
                return split.length > 1 ? new File(Environment.getExternalStorageDirectory(), split[1]).getAbsolutePath() : null;
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority()) && split.length > 1) {
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else {
                    // Any type other than image or video is looked up among audio.
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // Media documents are found by row id. Other content Uris are queried as they are,
                // with no selection.
                selection = "_id=?";
                selectionArgs = new String[]{split[1]};
            }
        }
        // Any Uri that is not content by now gives null rather than a query.
        if (!"content".equalsIgnoreCase(contentUri.getScheme())) {
            return null;
        }
        try (Cursor cursor = context.getContentResolver().query(contentUri, new String[]{"_data"}, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
