/*
 * Lets the user pick a seconds range of an audio file on a range seekbar, previewing from the
 * chosen start, then copies that slice into a temporary file for the video maker. The start
 * arguments are the length in milliseconds, a gap value, a name and a file path. The seekbar
 * listeners store the chosen range in min_value and max_value, which the background copy task
 * later reads along with duration and filepath. After a successful copy, the task gives the new
 * path to VideoMakerActivity, closes the sheet and pops the activity's back stack. Preview
 * playback uses ExtractedFragment's static player, which is paused whenever the sheet closes.
 */
package com.prinovik.valentinedayvideomaker.music;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.prinovik.valentinedayvideomaker.MyApplication;
import com.prinovik.valentinedayvideomaker.R;
import com.prinovik.valentinedayvideomaker.theme.videomaker.VideoMakerActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public class ExtractedAudioCutDialogFragment extends BottomSheetDialogFragment {

    FrameLayout top_bar_done_button;
    FrameLayout top_bar_close_button;
    public TextView tv_audio_end;
    public TextView tv_cut_start;
    public TextView tv_cut_end;
    public CrystalRangeSeekbar rangeSeekbar;

    /**
     * Track length in milliseconds; the seekbar uses it divided by 1000, and the cut divides byte
     * offsets by it.
     */
    public int duration;
    public int fixGap;
    /**
     * Range bounds in whole seconds, written by the seekbar change listener and read by CutAudio.
     */
    public long min_value;
    public long max_value;

    public String audioName;
    public String filepath;

    VideoMakerActivity mContext;

    /**
     * Runs the byte copy off the UI thread, then updates the host activity on the UI thread; a
     * null result means the copy failed.
     */
    private class CutAudio extends AsyncTask<String, Void, String> {
        String outputPath;
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            // Creates the temp music folder first so the output stream can open a file inside it.
            File direct = new File(MyApplication.music_temp_path);
            if (!direct.exists()) {
                direct.mkdirs();
            }

            // Takes the text from the last dot to the end, so "/x/song.mp3" gives ".mp3"; a path
            // with no dot makes lastIndexOf return -1 and substring throws. Every cut writes to
            // the same temp file name.
            String extension = filepath.substring(filepath.lastIndexOf('.', filepath.length()), filepath.length());
            outputPath =  MyApplication.music_temp_path + File.separator + "temp" + extension;

            // Byte offsets are estimated proportionally from the selected range and the file size
            long fileSize = new File(filepath).length();
            // Byte offsets assume a constant bitrate: range seconds times 1000 over duration in
            // ms, scaled by file size. Example: 5,000,000-byte file, duration 200000 ms, min 20 s
            // gives 20*1000*5000000/200000 = 500000 bytes. Multiplying before dividing keeps
            // precision; a duration of zero throws ArithmeticException.
            long start = (min_value * 1000 * fileSize) / duration;
            long end = (max_value * 1000 * fileSize) / duration;

            try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(new File(filepath)));
                 BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(new File(outputPath)))) {
                bis.skip(start);
                // Copies exactly end minus start bytes, one byte per pass; end is decremented as
                // the counter.
                while ((end-- - start) > 0) {
                    bos.write(bis.read());
                }

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // Returning null makes onPostExecute show the failure toast and leave the dialog
                // open.
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // A failed copy keeps the current music.
            if (result == null) {
                Toast.makeText(mContext, "Cutting the music failed", Toast.LENGTH_SHORT).show();
                return;
            }

            String name = new File(filepath).getName();

            // The activity now plays the cut copy, but the label shows the source file's name
            // without its extension.
            mContext.music_path = outputPath;
            mContext.txt_music_name.setText(name.substring(0, name.lastIndexOf(".")));
            if (mContext.music_path.equals("")) {
                mContext.ll_add_music.setVisibility(View.VISIBLE);
                mContext.ll_selected_music.setVisibility(View.GONE);
            } else {
                mContext.ll_add_music.setVisibility(View.GONE);
                mContext.ll_selected_music.setVisibility(View.VISIBLE);
            }

            // Pauses LocalFragment's player, which is separate from the ExtractedFragment preview
            // player.
            if (LocalFragment.mediaplayer != null && LocalFragment.mediaplayer.isPlaying()) {
                LocalFragment.mediaplayer.pause();
            }

            // Closing the sheet runs onDismiss, which pauses the preview, and then the activity's
            // back stack is popped.
            dismiss();
            goBack();

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_audio_cut, container, false);
        // The host must be a VideoMakerActivity; any other activity makes this cast throw.
        mContext = (VideoMakerActivity) getActivity();
        // Arguments are required; without a bundle the getInt calls below throw a
        // NullPointerException.
        Bundle bundle = getArguments();
        duration = bundle.getInt("duration");
        fixGap = bundle.getInt("fixGap");
        audioName = bundle.getString("name");
        filepath = bundle.getString("filepath");

        tv_audio_end = view.findViewById(R.id.tv_audio_end);
        top_bar_close_button = view.findViewById(R.id.top_bar_close_button);
        rangeSeekbar = view.findViewById(R.id.rangeSeekbar);
        tv_cut_start = view.findViewById(R.id.tv_cut_start);
        tv_cut_end = view.findViewById(R.id.tv_cut_end);
        top_bar_done_button = view.findViewById(R.id.top_bar_done_button);
        top_bar_done_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap starts a new copy task using the range values stored at that moment.
                new CutAudio().execute("");
            }
        });

        top_bar_close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() instanceof VideoMakerActivity) {
                    if (ExtractedFragment.mediaplayer != null && ExtractedFragment.mediaplayer.isPlaying()) {
                        ExtractedFragment.mediaplayer.pause();
                    }
                }
                dismiss();
            }
        });


        // Integer division drops partial seconds, so 125900 ms gives 125 and the seekbar ends at
        // 125.
        int durationSeconds = (duration / 1000);
        // The seekbar spans the whole track in seconds, with both thumbs starting at its ends.
        rangeSeekbar.setFixGap(fixGap);
        rangeSeekbar.setMinValue(0);
        rangeSeekbar.setMaxValue(durationSeconds);
        rangeSeekbar.setMinStartValue(0);
        rangeSeekbar.setMaxStartValue(durationSeconds);
        rangeSeekbar.setLeft(0);
        rangeSeekbar.setRight(12);
        rangeSeekbar.apply();
        tv_audio_end.setText(formatTime(durationSeconds));
        // The end label first shows fixGap, not the full length; e.g. fixGap 30 shows "00:30".
        tv_cut_end.setText(formatTime(fixGap));


        rangeSeekbar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number min, Number max) {
                // The library sends these bounds as Number; they are cast to Long and kept in
                // seconds for the byte estimate.
                min_value = (Long) min;
                max_value = (Long) max;
                tv_cut_start.setText(formatTime(min.intValue()));
                tv_cut_end.setText(formatTime(max.intValue()));
            }
        });

        // When a drag ends, the preview restarts from the new start; 20 seconds becomes
        // seekTo(20000) in milliseconds.
        rangeSeekbar.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
            @Override
            public void finalValue(Number minValue, Number maxValue) {
                tv_cut_start.setText(formatTime(minValue.intValue()));
                tv_cut_end.setText(formatTime(maxValue.intValue()));
                if (getActivity() instanceof VideoMakerActivity) {
                    int startSeconds = minValue.intValue();
                    MediaPlayer mediaplayer = ExtractedFragment.mediaplayer;
                    if (mediaplayer != null) {
                        if (mediaplayer.isPlaying()) {
                            mediaplayer.pause();
                        }
                        mediaplayer.seekTo(startSeconds * 1000);
                        mediaplayer.start();
                    }
                }
            }
        });
        return view;
    }

    /**
     * Formats a seconds count as two-digit mm:ss, or hh:mm:ss from 3599 up. Example: 125 gives
     * "02:05", 3599 gives "00:59:59", 3725 gives "01:02:05".
     */
    public String formatTime(int i) {
        DecimalFormat df = new DecimalFormat("00");
        if (i < 3599) {
            return df.format(i / 60) + ":" + df.format(i % 60);
        } else {
            return df.format((i / 60) / 60) + ":" + df.format((i / 60) % 60) + ":" + df.format(i % 60);
        }
    }

    /**
     * Runs on every close, whether from the close button or after a successful cut, so the preview
     * never keeps playing behind the sheet.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {

        if (getActivity() instanceof VideoMakerActivity) {
            if (ExtractedFragment.mediaplayer != null && ExtractedFragment.mediaplayer.isPlaying()) {
                ExtractedFragment.mediaplayer.pause();
            }
        }
        super.onDismiss(dialog);
    }

    /**
     * Pops the host activity's fragment back stack, returning from the screen that opened this
     * sheet.
     */
    public final void goBack() {
        ((VideoMakerActivity) getActivity()).getSupportFragmentManager().popBackStack();
    }
}
