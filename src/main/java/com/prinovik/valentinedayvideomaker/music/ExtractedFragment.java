/*
 * Lists the mp3 files in the app's extract folder and turns a picked video's audio track into a
 * new mp3 there with FFmpeg. onCreateView builds the list and a progress dialog, then LoadMusic
 * reads the media store in the background and hands the rows to AdapterLocalMusic. Tapping a row
 * opens the cut dialog and previews the track through one static MediaPlayer. The extract button
 * opens a video picker, and onActivityResult picks an output name and calls processcommand.
 * Progress parses FFmpeg's log to show a percentage, and on success the file is scanned and the
 * list reloads.
 */
package com.prinovik.valentinedayvideomaker.music;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.LogCallback;
import com.arthenica.mobileffmpeg.LogMessage;
import com.prinovik.valentinedayvideomaker.AppOpenManager;
import com.prinovik.valentinedayvideomaker.MyApplication;
import com.prinovik.valentinedayvideomaker.R;
import com.prinovik.valentinedayvideomaker.theme.videomaker.VideoMakerActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Also serves as the click listener for the extract button; all other clicks go to anonymous
 * listeners.
 */
public class ExtractedFragment extends Fragment implements View.OnClickListener {
    /**
     * Created only when a load finds at least one track, so it stays null if every load comes back
     * empty.
     */
    public AdapterLocalMusic adapter_local_music;
    /**
     * Id returned by FFmpeg.executeAsync, which the dialog's Cancel button passes to
     * FFmpeg.cancel; it is 0 before the first run.
     */
    long ffmpeg_id = 0;
    /**
     * Read from the arguments and passed unchanged to each cut dialog.
     */
    int fixGap;
    RecyclerView local_rAll_storage_song;
    TextView local_label_storage_song;
    public ArrayList<MusicData> local_music_list;
    /**
     * Static, so one player is shared by every instance of this fragment; playMusic and onDestroy
     * are the only places that release it.
     */
    public static MediaPlayer mediaplayer;
    /**
     * Set in onActivityResult before processcommand runs, and read by the success callback to scan
     * the new file.
     */
    public String output_file_path;
    public ProgressBar progressbar;
    /**
     * Duration of the picked video in milliseconds, used by Progress as the denominator for the
     * percentage.
     */
    public long video_duration = 0;
    public String video_path;
    VideoMakerActivity mContext;
    public String currentMusicPath;
    public int selectedPosition;
    public Handler handler = new Handler();
    /**
     * Posted 500 ms after a successful extraction to reload the list.
     */
    public Runnable runnable = new ReloadRunnable();
    public Dialog dialog;
    TextView percentText;

    /**
     * The fragment must be made here, because onCreateView reads fixGap back from getArguments().
     */
    public static Fragment newInstance(int fixGap) {
        ExtractedFragment extractedFragment = new ExtractedFragment();
        Bundle args = new Bundle();
        args.putInt("fixGap", fixGap);
        extractedFragment.setArguments(args);
        return extractedFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View refView = inflater.inflate(R.layout.fragment_music_local_extracted, container, false);
        // The cast needs the host to be a VideoMakerActivity; its fragment manager is later used
        // to show the cut dialog.
        this.mContext = (VideoMakerActivity) getActivity();
        this.fixGap = getArguments().getInt("fixGap");
        refView.findViewById(R.id.btn_extracted).setOnClickListener(this);
        refView.findViewById(R.id.rl_local_tt).setVisibility(View.GONE);
        this.local_rAll_storage_song = refView.findViewById(R.id.local_rAll_storage_song);
        this.local_rAll_storage_song.setLayoutManager(new LinearLayoutManager(this.mContext, RecyclerView.VERTICAL, false));
        this.local_label_storage_song = refView.findViewById(R.id.local_label_storage_song);
        this.progressbar = refView.findViewById(R.id.progressbar);
        // A fresh load runs every time the view is created.
        new LoadMusic().execute("");
        // One dialog per view; because it cannot be cancelled, only its Cancel button or a
        // successful run closes it.
        dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_extract_audio, null);
        dialog.setContentView(dialogView);
        dialog.setCancelable(false);
        percentText = dialogView.findViewById(R.id.txt_downloding);
        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling makes the execute callback report RETURN_CODE_CANCEL, which is only
                // logged.
                FFmpeg.cancel(ffmpeg_id);
                dialog.dismiss();
            }
        });
        return refView;
    }

    private class LoadMusic extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            progressbar.setVisibility(View.VISIBLE);
            // The list is swapped for a new empty one on the UI thread before doInBackground fills
            // it.
            local_music_list = new ArrayList<>();
        }
        @Override
        protected String doInBackground(String... params) {
            try {
                // Only rows whose _data path starts with MyApplication.extractmusic are returned,
                // newest date_modified first.
                Cursor cursor = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_data", "_display_name", "duration", "_size", "date_modified"}, "_data LIKE ?", new String[]{MyApplication.extractmusic + "%"}, "date_modified DESC");
                while (cursor.moveToNext()) {
                    String filename = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                    // A row is kept only if its file is non-empty, its path ends in lower-case
                    // ".mp3", and the store reports a duration above 0.
                    if(new File(filename).length()>0 && new File(filename).getPath().endsWith(".mp3")){
                        MusicData local_song = new MusicData();
                        local_song.music_path = filename;
                        local_song.display_name = cursor.getString(cursor.getColumnIndexOrThrow("_display_name"));
                        local_song.duration = cursor.getLong(cursor.getColumnIndexOrThrow("duration"));
                        cursor.getString(cursor.getColumnIndexOrThrow("_size"));
                        cursor.getString(cursor.getColumnIndexOrThrow("date_modified"));
                        if (cursor.getLong(cursor.getColumnIndexOrThrow("duration")) > 0) {
                            local_music_list.add(local_song);
                        }
                    }

                }
                cursor.close();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            return "Executed";
        }
        @Override
        protected void onPostExecute(String result) {
            // An empty result shows the "no songs" label; otherwise a new adapter wraps the filled
            // list.
            if (local_music_list.size() == 0) {
                progressbar.setVisibility(View.GONE);
                local_label_storage_song.setVisibility(View.VISIBLE);
            } else {
                progressbar.setVisibility(View.GONE);
                local_label_storage_song.setVisibility(View.GONE);
                adapter_local_music = new AdapterLocalMusic(local_music_list);
                local_rAll_storage_song.setAdapter(adapter_local_music);
            }
        }
    }

    /**
     * Inflates with the parent's context, so rows pick up the RecyclerView's theme.
     */
    public static View inflateItem(ViewGroup parent, int itemId, ViewGroup root, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(itemId, root, attachToRoot);
    }

    /**
     * Binds each MusicData to an item_music row and opens the cut dialog for the tapped track.
     */
    public class AdapterLocalMusic extends RecyclerView.Adapter<AdapterLocalMusic.MyViewHolder> {
        public ArrayList<MusicData> musicList;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView tv_name_song;
            public TextView tv_time;
            public TextView tv_size;
            public TextView tv_formate;
            public MyViewHolder(View view) {
                super(view);
                this.tv_name_song = view.findViewById(R.id.tv_name_song);
                this.tv_time = view.findViewById(R.id.tv_time);
                this.tv_size = view.findViewById(R.id.tv_size);
                this.tv_formate = view.findViewById(R.id.tv_formate);
            }
        }

        public AdapterLocalMusic(ArrayList<MusicData> list) {
            this.musicList = list;
        }

        public int getItemCount() {
            return this.musicList.size();
        }

        public void onBindViewHolder(ExtractedFragment.AdapterLocalMusic.MyViewHolder myViewHolder, int position) {
            // The title is the display name cut at its last dot, so "extract_x.mp3" shows as
            // "extract_x".
            myViewHolder.tv_name_song.setText(this.musicList.get(position).display_name.substring(0, this.musicList.get(position).display_name.lastIndexOf('.')));
            myViewHolder.tv_time.setText(ConvertToTime(this.musicList.get(position).duration));
            float length = new File(this.musicList.get(position).music_path).length();
            // Sizes under 1048576 bytes show in KB, the rest in MB, so a recycled view always gets
            // its own size.
            if (length < 1048576.0f) {
                myViewHolder.tv_size.setText(Math.round(length / 1024.0f) + " KB");
            } else {
                // Math.round rounds halves up, so a file of 1572864 bytes (1.5 MB) shows as "2
                // MB".
                myViewHolder.tv_size.setText(Math.round(length / 1048576.0f) + " MB");
            }
            // Shows the text after the last dot of the path, which is "mp3" for every row that
            // passes LoadMusic's filter.
            myViewHolder.tv_formate.setText(getFileExtension(this.musicList.get(position).music_path));
            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Uses the position captured at bind time, so it depends on the list being
                    // rebound after any change.
                    String musicPath = new File(musicList.get(position).music_path).getAbsolutePath();
                    if (new File(musicPath).exists()) {

                        Bundle bundle = new Bundle();
                        ExtractedAudioCutDialogFragment cutDialog = new ExtractedAudioCutDialogFragment();
                        // The player here is used only to read the duration; if it cannot be
                        // created the dialog gets the media store's duration.
                        MediaPlayer mp=MediaPlayer.create(mContext, Uri.parse(musicPath));
                        bundle.putInt("duration", (int) musicList.get(position).duration);
                        if (mp!= null) {
                            bundle.putInt("duration", mp.getDuration());
                            mp.release();
                        }
                        // The cut dialog receives the path, fixGap and file name along with the
                        // duration set above.
                        bundle.putString("filepath", musicPath);
                        bundle.putInt("fixGap", fixGap);
                        bundle.putString("name", new File(musicPath).getName());
                        cutDialog.setArguments(bundle);
                        cutDialog.show(mContext.getSupportFragmentManager(), "add_photo_dialog_fragment");
                        // Preview playback starts at the same time the dialog opens.
                        playMusic(musicPath);
                    }
                    // Every row is rebound on each tap, even when the file no longer exists.
                    AdapterLocalMusic.this.notifyDataSetChanged();
                }
            });
        }

        public ExtractedFragment.AdapterLocalMusic.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new ExtractedFragment.AdapterLocalMusic.MyViewHolder(ExtractedFragment.inflateItem(viewGroup, R.layout.item_music, viewGroup, false));
        }
    }

    /**
     * Returns the text after the last dot; a path with no dot comes back whole, and null gives "".
     */
    public String getFileExtension(String path) {
        return path != null ? path.substring(path.lastIndexOf(".") + 1, path.length()) : "";
    }

    /**
     * Hours are not padded and appear only when non-zero: 3725000 ms gives "1:02:05", and 65000 ms
     * gives "01:05".
     */
    public String ConvertToTime(long millis) {
        long s = (millis / 1000) % 60;
        long m = (millis / 60000) % 60;
        long h = millis / 3600000;
        String sec = "";
        String min = "";
        if (s < 10) {
            sec = sec + "0";
        }
        sec = sec + s;

        if (m < 10) {
            min = min + "0";
        }
        min = min + m;
        String hour = "" + h;

        if (h > 0) {
            return hour + ":" + min + ":" + sec;
        }
        return min + ":" + sec;
    }

    /**
     * A player from MediaPlayer.create is prepared but not started, so in practice the start
     * branch runs. A null result means the file could not be opened, and nothing plays.
     */
    public void playMusic(String musicPath) {
        currentMusicPath = musicPath;
        // The shared static player is released before being replaced so only one track plays at a
        // time.
        if (mediaplayer != null) {
            mediaplayer.release();
        }
        mediaplayer = MediaPlayer.create(mContext, Uri.parse(musicPath));
        if (mediaplayer != null) {
            mediaplayer.setVolume(50, 50);
            if (mediaplayer.isPlaying()) {
                mediaplayer.pause();
            } else {
                mediaplayer.start();
            }
        }
    }

    /**
     * Clearing the static reference keeps a later playMusic from releasing the same player again.
     */
    public void onDestroy() {
        super.onDestroy();
        if (mediaplayer != null) {
            mediaplayer.release();
            mediaplayer = null;
        }
    }

    /**
     * Stopping keeps the player allocated until playMusic or onDestroy releases it; the next tap
     * builds a new one.
     */
    public void onPause() {
        super.onPause();
        if (mediaplayer != null && mediaplayer.isPlaying()) {
            mediaplayer.stop();
        }
    }

    public void onStop() {
        super.onStop();
        if (mediaplayer != null && mediaplayer.isPlaying()) {
            mediaplayer.stop();
        }
    }

    @Override
    public void onClick(View v) {
        // Request code 101 is the one onActivityResult checks for.
        if (v.getId() == R.id.btn_extracted) {
            AppOpenManager.isShowingAd=false;
            AppOpenManager.appOpenAd=null;
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), 101);
        }
    }

    /**
     * Each run installs a new log callback for progress and stores the execution id so Cancel can
     * stop this run.
     */
    public void processcommand(final String[] command) {
        Config.enableLogCallback(new Progress(new int[]{0}));
        ffmpeg_id = FFmpeg.executeAsync(command, new ExecuteCallback() {
            @Override
            public void apply(long executionId, int returnCode) {
                if (returnCode == Config.RETURN_CODE_SUCCESS) {
                    // The list is reloaded after a short delay so the new file can be picked up by
                    // the media store before LoadMusic queries it again.
                    handler.postDelayed(runnable, 500);
                    // Scanning registers the new mp3 with the media store; LoadMusic only lists
                    // files the store knows about.
                    MediaScannerConnection.scanFile(getActivity(), new String[]{output_file_path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });

                    // Only the success path closes the dialog here; on cancel, the Cancel button
                    // has already closed it.
                    dialog.dismiss();
                } else if (returnCode == Config.RETURN_CODE_CANCEL) {
                    Log.i(Config.TAG, "Async command execution cancelled by user.");
                } else {
                    Log.i(Config.TAG, String.format("Async command execution failed with returnCode=%d.", returnCode));
                }
            }
        });
    }

    /**
     * Removes any pending copies of itself before starting a fresh LoadMusic, so reloads that were
     * posted close together run once.
     */
    class ReloadRunnable implements Runnable {
        @Override
        public void run() {
            handler.removeCallbacks(runnable);
            new LoadMusic().execute("");
        }
    }


    /**
     * Unlike ConvertToTime, it always pads hours: 3725000 ms gives "01:02:05".
     */
    public static final String formatTime(int milliseconds) {
        return String.format("%02d:%02d:%02d", milliseconds / 3600000, (milliseconds / 60000) % 60, (milliseconds / 1000) % 60);
    }

    /**
     * Receives every FFmpeg log line and posts it to the main looper, because percentText may only
     * be changed on the UI thread.
     */
    class Progress implements LogCallback {
        int[] progressHolder;

        public Progress(int[] iArr) {
            this.progressHolder = iArr;
        }

        @Override
        public void apply(LogMessage logMessage) {
            new Handler(Looper.getMainLooper()).post(new ProgressTime(logMessage.getText()));
        }

        class ProgressTime implements Runnable {
            final String logText;

            ProgressTime(String logText) {
                this.logText = logText;
            }

            @Override
            public void run() {
                // Looks for the text between "time=" and " bitrate"; for "time=00:00:30.00
                // bitrate=…" that is "00:00:30.00".
                int timeIndex = this.logText.indexOf("time=");
                int bitrateIndex = this.logText.indexOf(" bitrate");
                if (timeIndex != -1 && bitrateIndex != -1) {
                    String time = this.logText.substring(timeIndex + "time=".length(), bitrateIndex);
                    if (time != "") {
                        try {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                            // Putting the epoch date in front and parsing in UTC turns the clock
                            // text into milliseconds since midnight: "00:00:30.00" gives 30000.
                            // For a 60000 ms video, (30000*100)/60000 is 50, shown as "50%".
                            int progressTime = (int) (float) (sdf.parse("1970-01-01 " + time).getTime());
                            int progress = (progressTime * 100) / ((int) video_duration);
                            // Values over 100 are skipped, so the display never shows more than
                            // 100%.
                            if (progress <= 100) {
                                percentText.setText(progress + "%");
                                int seconds = progressTime / 1000;
                                String.format(getResources().getString(R.string.durationformatprogress), (long) (seconds / 3600), (long) ((seconds % 3600) / 60), (seconds % 3600) % 60);
                                ExtractedFragment.formatTime((int) video_duration);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The request must be 101 with result -1, the platform's Activity.RESULT_OK, and must
        // carry data.
        if (requestCode == 101 && resultCode == -1 && intent != null) {
            Uri data = intent.getData();
            String[] projection = new String[]{"_data"};
            // The content URI is turned into a file path through its _data column, because FFmpeg
            // is given a path to read.
            Cursor query = getActivity().getContentResolver().query(data, projection, null, null, null);
            if (query != null) {
                int columnIndex = query.getColumnIndexOrThrow(projection[0]);
                query.moveToFirst();
                video_path = query.getString(columnIndex);
                query.close();
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(getActivity(), data);
                // The metadata value is parsed as a long and kept in milliseconds for the progress
                // calculation.
                video_duration = Long.parseLong(mediaMetadataRetriever.extractMetadata(9));
                try {
                    mediaMetadataRetriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The dialog is shown before the command starts, so the first progress updates
                // have somewhere to appear.
                dialog.show();

                File file = new File(MyApplication.extractmusic);
                if (!file.exists()) {
                    file.mkdirs();

                }

                // Names are "extract_" plus day_month_year; if that file exists, a counter is
                // added, giving names such as "extract_<date>_1.mp3", until the name is free.
                String timeStamp = new SimpleDateFormat("dd_MM_yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime());
                String audioName = "extract_" + timeStamp;
                File new_audiofile = new File(file, audioName + ".mp3");

                int i_name = 0;
                while (new_audiofile.exists()) {
                    i_name++;
                    new_audiofile = new File(file, audioName + "_" + i_name + ".mp3");
                }

                output_file_path = new_audiofile.getAbsolutePath();

                processcommand(videotoaudio(video_path, output_file_path));
            }
        }
    }

    /**
     * Builds "-i <video> -q:a 0 -map a <audio>": FFmpeg takes every audio stream at top variable
     * quality and picks the mp3 encoder from the output file's extension.
     */
    public String[] videotoaudio(String video_path, String audio) {
        String[] str = new String[7];
        str[0] = "-i";
        str[1] = video_path;
        str[2] = "-q:a";
        str[3] = "0";
        str[4] = "-map";
        str[5] = "a";
        str[6] = audio;
        return str;
    }
}
