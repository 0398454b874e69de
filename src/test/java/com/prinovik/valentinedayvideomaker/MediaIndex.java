/*
 * Stands in for the device's media store. Every collection Uri maps onto one in-memory files
 * table: where() turns the collection segment into a media_type filter and a trailing number into
 * an _id filter, and query, delete, update and openFile all share it. insert fills the display
 * name, title, bucket, size and modification date from the _data path, and returns the new row's
 * Uri under the collection it was inserted into. Each query first lets Host index the paths the
 * app asked to have scanned, so reads see them.
 */
package com.prinovik.valentinedayvideomaker;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The host's media index (the device's MediaProvider) for the start and the tests: one SQLite table of
 * files, content://media/VOLUME/{images,audio,video}/media[/ID] and .../file[/ID], which takes rows with
 * _data as the legacy MediaProvider does, fills the bucket of the file's own folder and deletes a row's file
 * with the row. Robolectric's FakeMediaProvider refuses _data and names buckets after the top folder, so Host registers this one.
 */
public class MediaIndex extends ContentProvider {
    /**
     * The order matters, because a segment's index is its media_type.
     */
    private static final List<String> TYPES = Arrays.asList("file", "images", "audio", "video");
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        // The database is held in memory, so each provider instance that Host sets up starts with
        // no rows.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, media_type INTEGER, _data TEXT,"
                + " _display_name TEXT, title TEXT, bucket_id INTEGER, bucket_display_name TEXT, mime_type TEXT,"
                + " _size INTEGER, date_added INTEGER, date_modified INTEGER, datetaken INTEGER, duration INTEGER,"
                + " width INTEGER, height INTEGER, orientation INTEGER, latitude REAL, longitude REAL, relative_path TEXT,"
                + " artist TEXT, album TEXT, resolution TEXT,"
                + " album_id INTEGER, is_pending INTEGER DEFAULT 0)");
        return true;
    }

    /** media_type of the collection: 1 images, 2 audio, 3 video, 0 for files (all). */
    private static int type(Uri uri) {
        return Math.max(0, TYPES.indexOf(uri.getPathSegments().get(1)));
    }

    private static String where(Uri uri, String selection) {
        List<String> parts = new ArrayList<>();
        if (type(uri) > 0) {
            parts.add("media_type = " + type(uri));
        }
        String last = uri.getLastPathSegment();
        // Collection Uris end in "media" or "file", so only an item Uri narrows the result to one
        // row.
        if (last.matches("\\d+")) {
            parts.add("_id = " + last);
        }
        if (selection != null && !selection.isEmpty()) {
            // The parentheses keep an OR in the caller's selection from escaping the type and id
            // filters.
            parts.add("(" + selection + ")");
        }
        return parts.isEmpty() ? null : String.join(" AND ", parts);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // scanPath's own query re-enters here; Host's scanned set already holds that path, so the
        // path is not indexed twice.
        Host.indexScannedPaths();
        return db.query("files", projection, where(uri, selection), selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        try (Cursor cursor = query(uri, new String[]{"mime_type"}, null, null, null)) {
            // For a collection Uri this is the first row's type. It is null when no row matches.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The copy keeps the caller's values unchanged.
        ContentValues row = new ContentValues(values);
        if (type(uri) > 0) {
            row.put("media_type", type(uri));
        }
        String data = row.getAsString("_data");
        if (data != null) {
            File file = new File(data);
            String name = file.getName();
            putIfAbsent(row, "_display_name", name);
            // "rose.jpg" gives "rose", "a.b.mp3" gives "a.b", and a name with no dot is used
            // whole.
            putIfAbsent(row, "title", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
            putIfAbsent(row, "bucket_display_name", file.getParentFile().getName());
            if (!row.containsKey("bucket_id")) {
                // Files in the same folder share a bucket_id, because the id is the hash of that
                // folder's lower-cased absolute path.
                row.put("bucket_id", file.getParentFile().getAbsolutePath().toLowerCase().hashCode());
            }
            if (!row.containsKey("_size")) {
                row.put("_size", file.length());
            }
            if (!row.containsKey("date_modified")) {
                row.put("date_modified", file.lastModified() / 1000);
            }
        }
        long id = db.insert("files", null, row);
        Uri base = type(uri) > 0 ? uri : Uri.parse("content://media/" + uri.getPathSegments().get(0) + "/file");
        // Any id already at the end of the Uri is stripped first, so inserting into
        // .../images/media returns .../images/media/12 when the new row's id is 12.
        return ContentUris.withAppendedId(base.buildUpon().path(base.getPath().replaceAll("/\\d+$", "")).build(), id);
    }

    private static void putIfAbsent(ContentValues row, String key, String value) {
        if (!row.containsKey(key)) {
            row.put(key, value);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // As the device's provider does, the files named by the rows go with them.
        String where = where(uri, selection);
        // The paths are read before the rows go, because once the rows are deleted nothing names
        // the files.
        try (Cursor cursor = db.query("files", new String[]{"_data"}, where, selectionArgs, null, null, null)) {
            while (cursor.moveToNext()) {
                if (!cursor.isNull(0)) {
                    new File(cursor.getString(0)).delete();
                }
            }
        }
        return db.delete("files", where, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("files", values, where(uri, selection), selectionArgs);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only the first matching row's file is opened. The mode string, such as "r" or "rw", is
        // parsed into the descriptor's flags.
        try (Cursor cursor = query(uri, new String[]{"_data"}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(new File(cursor.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }
}
