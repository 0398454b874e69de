/*
 * Turns the images and music the user picked into a saved mp4. onHandleIntent prepares the
 * notification, the optional audio track and the image concat list, then calls runConvert, which
 * runs ffmpeg on this worker thread and hands each log line and the result to an in-place
 * ConvertListener. The listener uses shared fields to know which run ended: audioMode is true
 * during the audio run, and audioDone releases the wait loop. A stop flag kept in AppUtils is set
 * by CancelReceiver or by a failed run. It is checked on every log line, in the wait loops and
 * before the video run, and a stopped job deletes its partial output.
 */
package com.prinovik.valentinedayvideomaker.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;
import com.prinovik.valentinedayvideomaker.GeneralValues;
import com.prinovik.valentinedayvideomaker.MyApplication;
import com.prinovik.valentinedayvideomaker.R;
import com.prinovik.valentinedayvideomaker.slideshow.ImageCreatorService;
import com.prinovik.valentinedayvideomaker.slideshow.OnProgressReceiver;
import com.prinovik.valentinedayvideomaker.slideshow.utils.AppUtils;
import com.prinovik.valentinedayvideomaker.slideshow.utils.SlideMusic;
import com.prinovik.valentinedayvideomaker.slideshow.utils.SlideMusicList;
import com.prinovik.valentinedayvideomaker.slideshow.utils.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Renders the final video with two ffmpeg runs on this worker thread. The first run, only when
 * music is chosen, builds audio.mp3 from a concat list. The second run joins the frame images from
 * MyApplication.videoImages, adds the frame layer and the audio, and writes the mp4. A broadcast
 * can cancel the job at any stage.
 */
public class CreateVideoService extends IntentService {
    public static final int STATE_NONE = 0;
    /**
     * Seconds of the finished video, computed in onHandleIntent. It is passed to ffmpeg as -t,
     * divides the parsed time stamps for progress, and gives the MediaStore duration in save.
     */
    public float durationSeconds;
    /**
     * The same id names the channel created on API 26+ and the channel the notification builder
     * posts to, so the two must stay equal.
     */
    public String channelId = "chanel_id_create";
    /**
     * audio.txt in workDir, the concat list of music entries that the audio run reads.
     */
    public File audioListFile;
    /**
     * audio.mp3 in workDir, written by the audio run and used as the audio input of the video run.
     */
    public File audioMp3File;
    /**
     * Created in onHandleIntent before any ffmpeg run, because onProgress updates it on every log
     * line with a time stamp.
     */
    public NotificationCompat.Builder notificationBuilder = null;
    public NotificationManager notificationManager = null;
    /**
     * The chosen file name without ".mp4". It is the title in both MediaStore and tbl_video.
     */
    public String videoName = null;
    /**
     * Full path of the mp4. save, addToDB, the delete paths and the finish broadcast all key on
     * this exact string.
     */
    public String outputPath = null;
    public String workDir = null;
    /**
     * True only while the audio run executes. onProgress then leaves the progress bar alone, and
     * onFinish turns it into audioDone instead of saving the video.
     */
    public boolean audioMode = false;
    /**
     * Set when audio.mp3 is ready or when no music is chosen. The first wait loop in
     * onHandleIntent spins until this or the stop flag is true.
     */
    public boolean audioDone = false;
    public BroadcastReceiver cancelReceiver = new CancelReceiver();
    /**
     * Matches an ffmpeg stats stamp such as "time=00:00:12.50". onProgress turns the part after
     * '=' into seconds.
     */
    public String timePattern = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";
    /**
     * Last percent computed from a time stamp. Log lines without a stamp reuse it, so the
     * notification bar does not fall back to zero between stats lines.
     */
    public int lastProgress = 0;

    public CreateVideoService() {
        // The name is passed to IntentService, which uses it for its worker thread.
        super(CreateVideoService.class.getName());
    }

    /**
     * Used on every cancel path. It removes the partial mp4 and the MediaStore Files row whose
     * _data equals outputPath, then stops the service. With outputPath still null it only stops.
     */
    public void deleteOutputAndStop() {
        if (this.outputPath != null) {
            File file = new File(this.outputPath);
            if (file.exists()) {
                file.delete();
                getApplicationContext().getContentResolver().delete(MediaStore.Files.getContentUri("external"), "_data=?", new String[]{this.outputPath});
            }
        }
        stopSelf();
    }

    /**
     * What runConvert reports while ffmpeg runs: each line of its log, then the end or the failure.
     */
    public interface ConvertListener {
        void onStart();

        void onProgress(String line);

        void onFinish(String log);

        void onError(String log);
    }

    /**
     * Runs one ffmpeg command synchronously and returns after ffmpeg exits. The log callback
     * installed here feeds each log line to onProgress while the command runs, then the return
     * code selects onFinish or onError.
     */
    public final void runConvert(String[] command) {
        final ConvertListener listener = new ConvertListener() {
            @Override
            public void onProgress(String line) {
                // Checked on every log line, so a cancel broadcast takes effect during encoding.
                // It cancels ffmpeg, removes notification 1001 and deletes the output.
                if (AppUtils.isStopRequested(CreateVideoService.this.getApplicationContext())) {
                    FFmpeg.cancel();
                    CreateVideoService.this.notificationManager.cancel(1001);
                    CreateVideoService.this.deleteOutputAndStop();
                    return;
                }
                // The audio run has no progress display, and its stamps would be measured against
                // the video length.
                if (!CreateVideoService.this.audioMode) {
                    int percent;
                    Matcher matcher = Pattern.compile(CreateVideoService.this.timePattern).matcher(line);
                    // A missing or empty line, or one without "time=", keeps lastProgress.
                    if (TextUtils.isEmpty(line) || !line.contains("time=")) {
                        percent = CreateVideoService.this.lastProgress;
                    } else {
                        float seconds;
                        percent = 0;
                        // If several stamps match, only the last one sets percent, but every match
                        // posts a UI update.
                        while (matcher.find()) {
                            String group = matcher.group();
                            // The text after '=' is split into hours, minutes and seconds.
                            // Example: "time=00:00:12.50" gives 0*3600 + 0*60 + 12.5 = 12.5 s, and
                            // with durationSeconds 20 the percent is (100*12.5)/20 = 62.
                            String[] split = group.substring(group.lastIndexOf('=') + 1).split(":");
                            seconds = ((Float.valueOf(split[0]).floatValue() * 3600.0f) + (Float.valueOf(split[1]).floatValue() * 60.0f)) + Float.valueOf(split[2]).floatValue();
                            percent = (int) ((100.0f * seconds) / CreateVideoService.this.durationSeconds);
                            // seconds*100 over the total makes ProgressRunnable's ratio a
                            // percentage: 1250/20 = 62.5 for the example above.
                            new Handler(Looper.getMainLooper()).post(new ProgressRunnable(seconds * 100.0d, CreateVideoService.this.durationSeconds));
                        }
                        CreateVideoService.this.lastProgress = percent;
                    }
                    // The first 25% of the bar is reserved for the image preparation step
                    int barProgress = (int) ((((float) percent) * 75.0f) / 100.0f) + 25;
                    CreateVideoService.this.notificationBuilder.setProgress(100, barProgress, false);
                    CreateVideoService.this.notificationManager.notify(1001, CreateVideoService.this.notificationBuilder.build());
                }
            }

            @Override
            public void onFinish(String log) {
                // A run stopped by cancel reaches here because runConvert treats it like success,
                // so the output is discarded instead of saved.
                if (AppUtils.isStopRequested(CreateVideoService.this.getApplicationContext())) {
                    CreateVideoService.this.deleteOutputAndStop();
                } else {
                    if (CreateVideoService.this.audioMode) {
                        CreateVideoService.this.audioMode = false;
                        CreateVideoService.this.audioDone = true;
                    } else {
                        // Takes the first ", WIDTHxHEIGHT" in the whole ffmpeg log. For ",
                        // 720x1280" the space split gives [",", "720x1280"], so the resolution is
                        // "720x1280". Without a match the value is "unknown".
                        Matcher matcher = Pattern.compile(", ([\\d]+)x([\\d]+)").matcher(log);
                        String group = matcher.find() ? String.valueOf(matcher.group(0)) : "";
                        String resolution;
                        if (!TextUtils.isEmpty(group) && group.split(" ").length == 2) {
                            resolution = group.split(" ")[1];
                        } else {
                            resolution = "unknown";
                        }
                        // MediaStore is updated first, then the app's own table. Both read the
                        // file at outputPath, which must still exist.
                        CreateVideoService.this.save(resolution);
                        CreateVideoService.this.addToDB(resolution);
                        GeneralValues.MainActivityRestart = true;
                        ((NotificationManager) CreateVideoService.this.getApplicationContext().getSystemService(NOTIFICATION_SERVICE)).cancel(1001);
                        // The finished path travels in the "File_path" extra of the finish
                        // broadcast.
                        CreateVideoService.this.sendBroadcast(new Intent("MusicVideoMakerFinish_create").putExtra("File_path", CreateVideoService.this.outputPath));
                        CreateVideoService.this.stopSelf();
                    }
                }
            }

            @Override
            public void onError(String log) {
                // Removes any partial output. Unlike deleteOutputAndStop, no MediaStore row is
                // touched here.
                File file = new File(CreateVideoService.this.outputPath);
                if (file.exists()) {
                    file.delete();
                }
                Toast.makeText(CreateVideoService.this.getApplicationContext(), "Cannot create video, please try again later!", Toast.LENGTH_SHORT).show();
                // The stop flag also ends the wait loops in onHandleIntent when the audio run fails.
                AppUtils.setStopRequested(CreateVideoService.this.getApplicationContext(), true);
                CreateVideoService.this.sendBroadcast(new Intent("MusicVideoMakeraction_faild_create_video"));
                CreateVideoService.this.stopSelf();
            }

            @Override
            public void onStart() {
            }
        };
        // The callback is installed before every run, so each run's log lines reach the listener
        // created for that run.
        Config.enableLogCallback(new LogCallback() {
            @Override
            public void apply(LogMessage logMessage) {
                listener.onProgress(logMessage.getText());
            }
        });
        listener.onStart();
        // ffmpeg runs to its end on this worker thread. A cancelled run ends in onFinish, which
        // discards the output.
        int returnCode = FFmpeg.execute(command);
        // A success code goes to onFinish. With the stop flag set, any return code also goes to
        // onFinish. Otherwise onError handles the failure.
        if (returnCode == Config.RETURN_CODE_SUCCESS || AppUtils.isStopRequested(getApplicationContext())) {
            listener.onFinish(Config.getLastCommandOutput());
        } else {
            listener.onError(Config.getLastCommandOutput());
        }
    }

    /**
     * Adds or refreshes the MediaStore video row for outputPath. It does nothing if the file is
     * absent.
     */
    public final void save(String resolution) {
        Context applicationContext = getApplicationContext();
        File file = new File(this.outputPath);
        if (!file.exists()) {
            return;
        }
        // Example: 20 s of video gives 20000 ms. With a single image durationSeconds is (1-1)*t =
        // 0, so the length is read from the file instead.
        long durationMs = (long) (this.durationSeconds * 1000.0f);
        ContentValues contentValues = new ContentValues();
        contentValues.put("mime_type", "video/*");
        contentValues.put("_size", Long.valueOf(file.length()));
        contentValues.put("title", this.videoName);
        contentValues.put("_data", this.outputPath);
        if (durationMs == 0) {
            durationMs = Utils.GetMusicPathDuration(this.outputPath);
        }
        contentValues.put("duration", Long.valueOf(durationMs));
        contentValues.put("resolution", resolution);
        // MediaStore dates are in seconds since the epoch, unlike tbl_video, which stores
        // milliseconds.
        contentValues.put("date_added", String.valueOf(Calendar.getInstance().getTimeInMillis() / 1000));
        contentValues.put("date_modified", String.valueOf(Calendar.getInstance().getTimeInMillis() / 1000));
        ContentResolver contentResolver = applicationContext.getContentResolver();
        Cursor query = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "_data = ?", new String[]{this.outputPath}, null);
        // No existing row for this path: the row is inserted and a media scan is broadcast for the
        // file. Otherwise the existing row is updated in place, so saving the same path twice
        // leaves one row.
        if (query == null || query.getCount() <= 0) {
            if (query != null) {
                query.close();
            }
            contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
            applicationContext.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(this.outputPath))));
            return;
        }
        contentResolver.update(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues, "_data = ?", new String[]{this.outputPath});
        query.close();
    }

    /**
     * Adds one row to tbl_video for the finished video. Unlike save, the duration here is always
     * read from the file, and video_create_at is in milliseconds.
     */
    public final void addToDB(String resolution) {
        long fileDuration = Utils.GetMusicPathDuration(this.outputPath);
        long length = new File(this.outputPath).length();
        // The helper is a process-wide singleton, so repeated jobs share one database.
        SQLiteDatabase writableDatabase = DraftDbHelper.getInstance(getApplicationContext()).getWritableDatabase();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("video_path", this.outputPath);
            contentValues.put("video_title", this.videoName);
            contentValues.put("video_duration", Long.valueOf(fileDuration));
            contentValues.put("video_size", Long.valueOf(length));
            contentValues.put("video_create_at", Long.valueOf(Calendar.getInstance().getTimeInMillis()));
            contentValues.put("video_resolution", resolution);
            writableDatabase.insert("tbl_video", null, contentValues);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                writableDatabase.close();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    @Override
    @SuppressLint({"WrongConstant"})
    public void onHandleIntent(Intent intent) {
        // Each job listens for the cancel action. onDestroy unregisters the receiver.
        registerReceiver(this.cancelReceiver, new IntentFilter("MusicVideoMakeraction_cancel_create_video"));
        // A cancel of an earlier job must not stop this one.
        AppUtils.setStopRequested(getApplicationContext(), false);
        // Scratch folder for audio.txt, audio.mp3 and video.txt, created if needed.
        this.workDir = AppUtils.getWorkDirectory();
        File file = new File(this.workDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The file name ("<name>.mp4") is the one the user chose in SlideshowMakerActivity's save
        // dialog. The video goes into the slideshow folder that My Album lists.
        String fileName = intent.getStringExtra(Intent.EXTRA_TEXT);
        // The extra must be present and end in ".mp4". The last four characters are dropped, so
        // "love.mp4" gives the title "love".
        this.videoName = fileName.substring(0, fileName.length() - ".mp4".length());
        this.outputPath = AppUtils.GetSaveVideoFolderPath() + File.separator + fileName;
        this.notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26. The channel is low importance and without
        // vibration, so progress updates stay quiet.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && this.notificationManager != null) {
            NotificationChannel notificationChannel = new NotificationChannel(this.channelId, "create_notification", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription("create_description");
            notificationChannel.enableVibration(false);
            this.notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), this.channelId);
        builder.setContentTitle("Creating video");
        builder.setContentText("Making in progress");
        // Before API 21 the launcher icon is used instead of the progress drawable
        builder.setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.ic_export_progress : R.mipmap.ic_launcher);
        this.notificationBuilder = builder;
        this.notificationBuilder.build();
        // One image is taken off the image count and the rest is scaled by the seconds per image,
        // since each image but the last makes one transition. Example: 11 images at 2 s gives
        // (11 - 1) * 2 = 20 s. This value caps the output with -t and is the denominator for
        // progress.
        this.durationSeconds = (MyApplication.MyApp().GetSelectedImage().size() - 1.0f) * MyApplication.MyApp().GetVideoTime();
        // Music counts as chosen when the list has at least one entry. Only entry 0 is used.
        if (SlideMusicList.SlideMusicData().GetMusicListSize() >= 1) {
            int i = 0;
            this.audioListFile = new File(this.workDir + "/audio.txt");
            this.audioMp3File = new File(this.workDir + "/audio.mp3");
            // Both files are deleted first because the list below is opened in append mode, and a
            // leftover audio.txt would add the previous job's entries.
            this.audioMp3File.delete();
            this.audioListFile.delete();
            // Repeat the first track in the concat list until it covers the whole video. Each repeat
            // plays only the part of the track kept in MusicActivity (start and end in ms); a track
            // whose length could not be read is played whole.
            SlideMusic slideMusic = SlideMusicList.SlideMusicData().GetMusicData(0);
            while (true) {
                // Example: starttime 5000 and endtime 11000 give "inpoint 5.000" and "outpoint
                // 11.000". Locale.US keeps the decimal separator a dot, which the concat list
                // needs.
                String entry = slideMusic.duration <= 0 ? String.format("file '%s'", slideMusic.path) : String.format(Locale.US, "file '%s'%ninpoint %.3f%noutpoint %.3f", slideMusic.path, slideMusic.starttime / 1000.0f, slideMusic.endtime / 1000.0f);
                File folder = new File(this.workDir);
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                File listFile = new File(this.workDir + "/audio.txt");
                if (!listFile.exists()) {
                    try {
                        listFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(listFile, true));
                    bufferedWriter.append(entry);
                    bufferedWriter.newLine();
                    bufferedWriter.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
                // The list line is written before this check, so the track ends up listed i + 1
                // times. The left side is in milliseconds, so the track's duration is compared as
                // milliseconds too. Example: 20 s of video and a 6000 ms track break at i = 4
                // (24000 ≥ 20000), which leaves 5 entries in audio.txt. A track of no length
                // is listed once.
                if (this.durationSeconds * 1000.0f <= slideMusic.duration * i || slideMusic.duration <= 0) {
                    break;
                }
                i++;
            }
            String[] strArr = new String[13];
            strArr[0] = "-f";
            strArr[1] = "concat";
            strArr[2] = "-safe";
            strArr[3] = "0";
            strArr[4] = "-i";
            strArr[5] = this.audioListFile.getAbsolutePath();
            // Re-encoded, because the chosen music need not be an mp3.
            strArr[6] = "-c:a";
            strArr[7] = "libmp3lame";
            strArr[8] = "-preset";
            strArr[9] = "ultrafast";
            strArr[10] = "-ac";
            strArr[11] = "2";
            strArr[12] = this.audioMp3File.getAbsolutePath();
            // Set before the run so the listener treats its end as the audio step. Since
            // runConvert blocks, audioDone or the stop flag is already set when it returns.
            this.audioMode = true;
            runConvert(strArr);
        } else {
            this.audioMode = false;
            this.audioDone = true;
        }
        // Wait for the audio track and the frame images to be ready
        while (!AppUtils.isStopRequested(getApplicationContext()) && !this.audioDone) {
        }
        // ImageCreatorService sets this static flag when the frame images in
        // MyApplication.videoImages are written.
        while (!AppUtils.isStopRequested(getApplicationContext()) && !ImageCreatorService.imagesReady) {
        }
        // Deleted for the same reason as audio.txt: entries below are appended.
        File videoListFile = new File(this.workDir + "/video.txt");
        if (videoListFile.exists()) {
            videoListFile.delete();
        }
        // One "file '<path>'" line per prepared image, in list order, which is the order the
        // frames play in.
        for (int i = 0; i < MyApplication.MyApp().videoImages.size(); i++) {
            String entry = String.format("file '%s'", MyApplication.MyApp().videoImages.get(i));
            File folder = new File(this.workDir);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            File listFile = new File(this.workDir + "/video.txt");
            Log.d("FFMPEG", "File append " + entry);
            if (!listFile.exists()) {
                try {
                    listFile.createNewFile();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
            try {
                BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(listFile, true));
                bufferedWriter.append(entry);
                bufferedWriter.newLine();
                bufferedWriter.close();
            } catch (IOException e4) {
                e4.printStackTrace();
            }
        }
        String[] strArr3;
        String[] strArr4;
        // The frame layer: the frame PNG goes over the images. This program has no watermark layer.
        if (MyApplication.MyApp().GetVideoFrame() != -1) {
            writeBackgroundImage();
            String overlayPath = AppUtils.framePath(this).getAbsolutePath();
            if (SlideMusicList.SlideMusicData().GetMusicListSize() >= 1) {
                // Inputs are numbered in order: 0 is the image list, 1 is the frame PNG and 2 is
                // audio.mp3. overlay=0:0 draws input 1 over input 0 from the top-left corner.
                strArr3 = new String[29];
                strArr3[0] = "-r";
                // Each image has 50 frames, so the input frame rate is 50 divided by the seconds
                // per image: at 2 s that is 25 a second. The second -r 50 sets the output rate.
                strArr3[1] = String.valueOf(50.0f / MyApplication.MyApp().GetVideoTime());
                strArr3[2] = "-f";
                strArr3[3] = "concat";
                strArr3[4] = "-safe";
                strArr3[5] = "0";
                strArr3[6] = "-i";
                strArr3[7] = videoListFile.getAbsolutePath();
                strArr3[8] = "-i";
                strArr3[9] = overlayPath;
                strArr3[10] = "-i";
                strArr3[11] = this.audioMp3File.getAbsolutePath();
                strArr3[12] = "-filter_complex";
                strArr3[13] = "overlay= 0:0";
                strArr3[14] = "-strict";
                strArr3[15] = "experimental";
                strArr3[16] = "-r";
                strArr3[17] = "50";
                strArr3[18] = "-t";
                // -t cuts the output at the video length, so the repeated music, which may run
                // past it, is trimmed. Example: 24 s of audio and a 20 s video give a 20 s file.
                strArr3[19] = String.valueOf(this.durationSeconds);
                strArr3[20] = "-c:v";
                strArr3[21] = "libx264";
                strArr3[22] = "-preset";
                strArr3[23] = "ultrafast";
                strArr3[24] = "-pix_fmt";
                strArr3[25] = "yuv420p";
                strArr3[26] = "-ac";
                strArr3[27] = "2";
                strArr3[28] = this.outputPath;
            } else {
                // Same command without the audio input, so the output has no sound.
                strArr3 = new String[27];
                strArr3[0] = "-r";
                strArr3[1] = String.valueOf(50.0f / MyApplication.MyApp().GetVideoTime());
                strArr3[2] = "-f";
                strArr3[3] = "concat";
                strArr3[4] = "-safe";
                strArr3[5] = "0";
                strArr3[6] = "-i";
                strArr3[7] = videoListFile.getAbsolutePath();
                strArr3[8] = "-i";
                strArr3[9] = overlayPath;
                strArr3[10] = "-filter_complex";
                strArr3[11] = "overlay= 0:0";
                strArr3[12] = "-strict";
                strArr3[13] = "experimental";
                strArr3[14] = "-r";
                strArr3[15] = "50";
                strArr3[16] = "-t";
                strArr3[17] = String.valueOf(this.durationSeconds);
                strArr3[18] = "-c:v";
                strArr3[19] = "libx264";
                strArr3[20] = "-preset";
                strArr3[21] = "ultrafast";
                strArr3[22] = "-pix_fmt";
                strArr3[23] = "yuv420p";
                strArr3[24] = "-ac";
                strArr3[25] = "2";
                strArr3[26] = this.outputPath;
            }
        } else {
            // Without a frame there is no filter, and audio.mp3 becomes input 1.
            if (SlideMusicList.SlideMusicData().GetMusicListSize() >= 1) {
                strArr4 = new String[25];
                strArr4[0] = "-r";
                strArr4[1] = String.valueOf(50.0f / MyApplication.MyApp().GetVideoTime());
                strArr4[2] = "-f";
                strArr4[3] = "concat";
                strArr4[4] = "-safe";
                strArr4[5] = "0";
                strArr4[6] = "-i";
                strArr4[7] = videoListFile.getAbsolutePath();
                strArr4[8] = "-i";
                strArr4[9] = this.audioMp3File.getAbsolutePath();
                strArr4[10] = "-strict";
                strArr4[11] = "experimental";
                strArr4[12] = "-r";
                strArr4[13] = "50";
                strArr4[14] = "-t";
                strArr4[15] = String.valueOf(this.durationSeconds);
                strArr4[16] = "-c:v";
                strArr4[17] = "libx264";
                strArr4[18] = "-preset";
                strArr4[19] = "ultrafast";
                strArr4[20] = "-pix_fmt";
                strArr4[21] = "yuv420p";
                strArr4[22] = "-ac";
                strArr4[23] = "2";
                strArr4[24] = this.outputPath;
            } else {
                // Images only: no frame, no audio input.
                strArr4 = new String[23];
                strArr4[0] = "-r";
                strArr4[1] = String.valueOf(50.0f / MyApplication.MyApp().GetVideoTime());
                strArr4[2] = "-f";
                strArr4[3] = "concat";
                strArr4[4] = "-safe";
                strArr4[5] = "0";
                strArr4[6] = "-i";
                strArr4[7] = videoListFile.getAbsolutePath();
                strArr4[8] = "-strict";
                strArr4[9] = "experimental";
                strArr4[10] = "-r";
                strArr4[11] = "50";
                strArr4[12] = "-t";
                strArr4[13] = String.valueOf(this.durationSeconds);
                strArr4[14] = "-c:v";
                strArr4[15] = "libx264";
                strArr4[16] = "-preset";
                strArr4[17] = "ultrafast";
                strArr4[18] = "-pix_fmt";
                strArr4[19] = "yuv420p";
                strArr4[20] = "-ac";
                strArr4[21] = "2";
                strArr4[22] = this.outputPath;
            }
            // Both branches leave the final command in strArr3.
            strArr3 = strArr4;
        }
        System.gc();
        // Last stop check before the long video run. A cancel during the waits or the list writing
        // ends the job here without encoding.
        if (AppUtils.isStopRequested(getApplicationContext())) {
            deleteOutputAndStop();
            return;
        } else {
            runConvert(strArr3);
            return;
        }
    }

    /**
     * The frame PNG is written only when the file is missing. SlideshowMakerActivity writes it on
     * save, so an existing file is reused as it is.
     */
    public final void writeBackgroundImage() {
        File file = AppUtils.framePath(this);
        if (!file.exists()) {
            try {
                Bitmap decodeResource = BitmapFactory.decodeResource(getResources(), MyApplication.MyApp().GetVideoFrame());
                // A frame whose decoded size differs from MyApplication.VIDEO_WIDTH by
                // VIDEO_HEIGHT is scaled to that size. This way the overlay at 0:0 covers exactly
                // that area.
                if (!(decodeResource.getWidth() == MyApplication.VIDEO_WIDTH && decodeResource.getHeight() == MyApplication.VIDEO_HEIGHT)) {
                    decodeResource = Bitmap.createScaledBitmap(decodeResource, MyApplication.VIDEO_WIDTH, MyApplication.VIDEO_HEIGHT, true);
                }
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                // PNG keeps the transparency that lets the images show through the frame. The
                // quality value 100 does not matter for PNG.
                decodeResource.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                decodeResource.recycle();
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Matches the registration made in onHandleIntent.
        unregisterReceiver(this.cancelReceiver);
        super.onDestroy();
    }

    /**
     * Posted on the main thread: hands the encoding progress, done over total as a percentage, to
     * the screen registered in MyApplication (ProgressActivity).
     */
    public static class ProgressRunnable implements Runnable {
        private final double done;
        private final double total;

        public ProgressRunnable(double done, double total) {
            this.done = done;
            this.total = total;
        }

        @Override
        public void run() {
            OnProgressReceiver onProgressReceiver = MyApplication.MyApp().getOnProgressReceiver();
            if (onProgressReceiver != null) {
                // Example: done 1250 and total 20 send 62.5. Nothing is sent when no receiver is
                // registered.
                onProgressReceiver.OnCreateVideo((float) (this.done / this.total));
            }
        }
    }

    /**
     * The app's own list of the videos it made, table tbl_video (filled by addToDB).
     */
    public static class DraftDbHelper extends SQLiteOpenHelper {
        private static DraftDbHelper instance;

        private DraftDbHelper(Context context) {
            // Database "video_maker.db" at version 1. onUpgrade does nothing, so a schema change
            // here has no migration step.
            super(context, "video_maker.db", null, 1);
        }

        /**
         * Synchronized lazy singleton built on the application context, so it does not keep a
         * service or activity alive.
         */
        public static synchronized DraftDbHelper getInstance(Context context) {
            if (instance == null) {
                instance = new DraftDbHelper(context.getApplicationContext());
            }
            return instance;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Durations and sizes are INTEGER, and video_create_at holds milliseconds as written
            // by addToDB.
            db.execSQL("CREATE TABLE tbl_video (_id INTEGER PRIMARY KEY AUTOINCREMENT, video_path TEXT, video_title TEXT, video_duration INTEGER, video_size INTEGER, video_create_at INTEGER, video_resolution TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * It only sets the stop flag. Each stage of the job checks that flag and stops itself.
     */
    public class CancelReceiver extends BroadcastReceiver {
        public CancelReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the cancel action sets the flag. Other actions delivered to this receiver are
            // ignored.
            if (action.hashCode() == -782916478 && action.equals("MusicVideoMakeraction_cancel_create_video")) {
                AppUtils.setStopRequested(CreateVideoService.this.getApplicationContext(), true);
            }
        }
    }
}
