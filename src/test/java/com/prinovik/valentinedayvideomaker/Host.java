package com.prinovik.valentinedayvideomaker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.prinovik.valentinedayvideomaker.theme.model.VideoData;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Does the host's part for the start and the tests: what a device and its user do around the app.
 * It grants the permissions, sets up Fresco without native code, runs lifecycle-process's initializer (Robolectric creates no manifest
 * providers), makes sample media with Debian's ffmpeg and indexes them as a device's media scanner
 * would (MediaIndex): a row, and the real duration (ffprobe) and a frame registered with Robolectric's
 * MediaPlayer and MediaMetadataRetriever, which know no file otherwise.
 */
public final class Host {
    /**
     * Paths already indexed since start(), however they arrived: the app's broadcast,
     * MediaScannerConnection, or a test's scan. Each path is indexed at most once.
     */
    private static final Set<String> scanned = new HashSet<>();

    private Host() {
    }

    /**
     * Call this first in each test. Every other Host method expects its providers, storage folder
     * and receiver.
     */
    public static Application start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, app.getPackageName() + ".lifecycle-process");
        Robolectric.setupContentProvider(MediaIndex.class, MediaStore.AUTHORITY);
        // A device's shared folders (Movies, Music, Pictures) lie in its external storage directory;
        // Robolectric puts that directory elsewhere, out of the FileProvider's external-path.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES).getParentFile().toPath());
        // FileProvider keeps each authority's roots for the whole JVM; each test's shared storage is new.
        try {
            // The roots are only worked out again once the cache is emptied. Clearing it after the
            // storage directory moves makes them follow this test's folder.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Fresco without its native code, which the JVM has not (BUILD.md §12).
        Fresco.shutDown();
        Fresco.initialize(app, ImagePipelineConfig.newBuilder(app)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true)
                .build());
        // Paths seen by an earlier test must not keep this test's files out of the index.
        scanned.clear();
        IntentFilter scanFile = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanFile.addDataScheme("file");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The filter accepts only intents with a file: Uri, so getData() is never null
                // here.
                scanPath(intent.getData().getPath());
            }
        }, scanFile, null, null);
        // Media that a test did not scan (raw resources, files the app writes) plays for 6 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(6000, 0));
        return app;
    }

    /**
     * mkdirs' result is ignored, so an existing folder is used as it is.
     */
    public static File shared(String directory, String folder) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(directory), folder);
        dir.mkdirs();
        return dir;
    }

    /** A 640x480 JPEG of one colour in Pictures/album, scanned. */
    public static File picture(String album, String name, String colour) {
        File file = new File(shared(Environment.DIRECTORY_PICTURES, album), name + ".jpg");
        // The colour goes straight into the lavfi filter string, so it must be a colour name
        // ffmpeg knows.
        ffmpeg("-f", "lavfi", "-i", "color=c=" + colour + ":s=640x480", "-frames:v", "1", file.getPath());
        scan(file);
        return file;
    }

    /** A tone of the given length in Music/folder, scanned. */
    public static File song(String folder, String name, int seconds) {
        File file = new File(shared(Environment.DIRECTORY_MUSIC, folder), name + ".mp3");
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, file.getPath());
        scan(file);
        return file;
    }

    /** A 320x240 video with sound, scanned. */
    public static File video(File dir, String name, int seconds) {
        dir.mkdirs();
        File file = new File(dir, name + ".mp4");
        ffmpeg("-f", "lavfi", "-i", "testsrc=s=320x240:d=" + seconds, "-f", "lavfi", "-i", "sine=duration=" + seconds,
                "-pix_fmt", "yuv420p", "-shortest", file.getPath());
        scan(file);
        return file;
    }

    /** Indexes what the app handed to MediaScannerConnection.scanFile since the last call. */
    static void indexScannedPaths() {
        for (String path : ShadowMediaScannerConnection.getSavedPaths()) {
            scanPath(path);
        }
    }

    /** Indexes a file the app asked to have scanned, unless the app already inserted its row. */
    private static void scanPath(String path) {
        // add() comes before the query. MediaIndex.query calls back into indexScannedPaths, and
        // that nested call finds the path already marked and stops. A path whose file is gone is
        // marked too and not tried again.
        if (scanned.add(path) && new File(path).isFile()) {
            try (Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Files.getContentUri("external"),
                    new String[]{"_id"}, "_data = ?", new String[]{path}, null)) {
                if (row.getCount() == 0) {
                    scan(new File(path));
                }
            }
        }
    }

    /** Indexes the file as the device's media scanner does, and returns its content Uri. */
    public static Uri scan(File file) {
        String path = file.getAbsolutePath();
        scanned.add(path);
        // A name with no dot yields the whole name as its extension, and so is indexed as video.
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        // Any extension other than jpg, png, mp3, m4a or aac is indexed as video/mp4.
        boolean image = ext.equals("jpg") || ext.equals("png");
        boolean audio = ext.equals("mp3") || ext.equals("m4a") || ext.equals("aac");
        Uri collection = image ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : audio ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        // m4a and aac are labelled audio/mpeg too.
        values.put(MediaStore.MediaColumns.MIME_TYPE, image ? "image/" + (ext.equals("jpg") ? "jpeg" : ext) : audio ? "audio/mpeg" : "video/mp4");
        // MediaStore dates are in seconds, not ms.
        values.put(MediaStore.MediaColumns.DATE_ADDED, file.lastModified() / 1000);
        // ffprobe runs on every non-image, so a file it cannot read fails here.
        long duration = image ? 0 : durationMs(file);
        if (!image) {
            values.put(MediaStore.MediaColumns.DURATION, duration);
        }
        Application app = RuntimeEnvironment.getApplication();
        Uri uri = app.getContentResolver().insert(collection, values);
        if (!image) {
            // The device knows the media by its path and by its content Uri.
            for (DataSource source : new DataSource[]{DataSource.toDataSource(path), DataSource.toDataSource(app, uri)}) {
                // A preparation delay of 0 makes prepare() finish at once.
                ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo((int) duration, 0));
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(duration));
                if (!audio) {
                    // Only the frame at time 0 is registered, as a blank bitmap of the sample's
                    // 320x240.
                    ShadowMediaMetadataRetriever.addFrame(source, 0, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
                }
            }
        }
        return uri;
    }

    /** The real duration, in ms, that ffprobe reads from the file. */
    public static long durationMs(File file) {
        // ffprobe prints seconds, e.g. "2.0235", which gives 2024 ms. An "N/A" duration throws
        // NumberFormatException.
        return Math.round(Double.parseDouble(probe(file, "format=duration")) * 1000);
    }

    /** The values of the given ffprobe entries, one line per stream or format. */
    public static String probe(File file, String entries) {
        // With stderr merged into the output, "-v error" keeps warnings out of the values. p=0
        // drops the section name, leaving only the values.
        return run("ffprobe", "-v", "error", "-show_entries", entries, "-of", "csv=p=0", file.getPath()).trim();
    }

    /**
     * What ThemeFragment leaves behind for a downloaded theme: the sample zip unpacked into
     * template_path/&lt;category&gt;/&lt;id&gt;/.
     */
    public static File sampleTheme() throws IOException {
        File dir = new File(MyApplication.template_path, "Love/101");
        dir.mkdirs();
        // The path is relative to the working directory, the module root under Maven.
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream("stubs/firebase-sample/theme.zip"))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                try (OutputStream out = new FileOutputStream(new File(dir, entry.getName()))) {
                    // ZipInputStream ends each read at the current entry, so this copies just that
                    // entry.
                    zip.transferTo(out);
                }
            }
        }
        return dir;
    }

    /** The intent ThemeFragment.PassIntent opens the template editor with. */
    public static Intent editorIntent(File themeDir, int seconds) {
        VideoData videoData = new VideoData();
        videoData.setDirPath(themeDir.getAbsolutePath());
        videoData.setVideoSecond(seconds);
        return new Intent().putExtra("videodata", videoData);
    }

    /** Runs what the main looper has due now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper with its clock moved on by ms. */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Lets the main looper run, its clock moved on by stepMs each round, while the app's other
     * threads work, until the condition holds; fails after timeoutMs.
     */
    public static void waitFor(BooleanSupplier condition, long stepMs, long timeoutMs) {
        // The timeout is wall-clock time. The looper's clock moves stepMs every round regardless.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idleFor(stepMs);
            try {
                // idleFor moves only the looper's clock. This sleep gives the app's background
                // threads real time to work.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void ffmpeg(String... args) {
        // -y overwrites an existing output instead of waiting at a prompt. A sample made twice
        // under one name is simply replaced.
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
        command.addAll(Arrays.asList(args));
        run(command.toArray(new String[0]));
    }

    static String run(String... command) {
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            StringBuilder out = new StringBuilder();
            // The output is read to its end before waitFor, so a full pipe cannot block the
            // process.
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    out.append(line).append('\n');
                }
            }
            if (process.waitFor() != 0) {
                throw new IllegalStateException(String.join(" ", command) + " failed: " + out);
            }
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
