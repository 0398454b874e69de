/*
 * Shows a bottom sheet where the user picks a start and end second of an audio file on a range
 * seek bar, then copies the matching slice of bytes into a temp file. The caller's bundle gives
 * the duration in milliseconds, the fixGap, a name and the file path. The seek bar listener stores
 * the chosen seconds in min_value and max_value, which CutAudio later reads on its background
 * thread. Releasing a thumb seeks LocalFragment's static player to the new start, and closing the
 * sheet pauses it. After a successful copy, onPostExecute points the activity's music_path at the
 * temp file, updates its music views, dismisses the sheet and pops the activity's back stack.
 */
package com.prinovik.valentinedayvideomaker.music;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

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

public class LocalAudioCutDialogFragment extends BottomSheetDialogFragment {


    /**
     * Host activity, cast from getActivity() in onCreateView; CutAudio writes its music fields and
     * shows its toast through it.
     */
    VideoMakerActivity mContext;
    /**
     * Length in milliseconds; CutAudio divides by it to turn seconds into byte offsets.
     */
    public int duration;//总时长
    /**
     * Passed to the seek bar's setFixGap and shown, as seconds, in the end label before any drag.
     */
    public int fixGap;//裁剪时长范围控制
    /**
     * Chosen start second, written by the change listener and read by CutAudio.
     */
    public long min_value;//裁剪时间段
    /**
     * Chosen end second, from the same listener.
     */
    public long max_value;
    public String filepath;
    public String displayName;

    public TextView tv_cut_start, tv_cut_end, tv_audio_end;
    public CrystalRangeSeekbar rangeSeekbar;
    FrameLayout top_bar_close_button, top_bar_done_button;


    //格式化时间:分:秒
    public String formatTime(int time) {
        // Takes whole seconds. Below 3599 it prints mm:ss, so 125 gives 02:05. From 3599 up it
        // adds hours, so 3725 gives 01:02:05 and 3599 gives 00:59:59.
        DecimalFormat format = new DecimalFormat("00");
        if (time < 3599) {
            int minute = time / 60;
            int second = time % 60;
            return format.format(minute) + ":" + format.format(second);
        } else {
            int temp = time / 60;
            int hour = temp / 60;
            int second = time % 60;
            int minute = temp % 60;
            return format.format(hour) + ":" + format.format(minute) + ":" + format.format(second);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_audio_cut, container, false);
        // Later code casts this and uses its members, so the sheet must be shown from
        // VideoMakerActivity.
        mContext = (VideoMakerActivity) getActivity();

        Bundle b = getArguments();
        // Duration is in milliseconds, from MediaPlayer or, if the caller could not open the file
        // with it, from the media store.
        duration = b.getInt("duration");
        fixGap = b.getInt("fixGap");
        displayName = b.getString("name");
        filepath = b.getString("filepath");

        tv_audio_end = view.findViewById(R.id.tv_audio_end);
        top_bar_close_button = view.findViewById(R.id.top_bar_close_button);
        rangeSeekbar = view.findViewById(R.id.rangeSeekbar);
        tv_cut_end = view.findViewById(R.id.tv_cut_end);
        tv_cut_start = view.findViewById(R.id.tv_cut_start);
        top_bar_done_button = view.findViewById(R.id.top_bar_done_button);

        top_bar_done_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // doInBackground ignores the string argument and reads the fields set from the
                // bundle and the seek bar.
                new CutAudio().execute("");

            }
        });

        top_bar_close_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The player is only paused, not released, so LocalFragment keeps ownership of it.
                if (getActivity() instanceof VideoMakerActivity) {
                    if (LocalFragment.mediaplayer != null && LocalFragment.mediaplayer.isPlaying()) {
                        LocalFragment.mediaplayer.pause();
                    }
                }


                dismiss();

            }
        });


        //秒为单位
        int time = duration / 1000;


        // The bar works in whole seconds from 0 to the truncated length, with both thumbs starting
        // at the ends; 215900 ms gives a range of 0 to 215.
        rangeSeekbar.setFixGap(fixGap);
        rangeSeekbar.setMinValue(0);
        rangeSeekbar.setMaxValue(time);

        rangeSeekbar.setMinStartValue(0);
        rangeSeekbar.setMaxStartValue(time);


        rangeSeekbar.setLeft(0);
        rangeSeekbar.setRight(12);
        rangeSeekbar.apply();


        tv_audio_end.setText(formatTime(time));//设置结束时间
        // fixGap is formatted as seconds here, so 30 shows 00:30.
        tv_cut_end.setText(formatTime(fixGap));

        rangeSeekbar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {

                // The cast assumes the seek bar reports Long values. The bar calls this once when
                // the listener is set, so pressing done before moving the bar copies the first
                // fixGap seconds.
                min_value = (Long) minValue;
                max_value = (Long) maxValue;

                // The labels follow the thumbs while dragging, but playback only moves once a
                // thumb is released.
                tv_cut_start.setText(formatTime(minValue.intValue()));
                tv_cut_end.setText(formatTime(maxValue.intValue()));
            }
        });


        rangeSeekbar.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
            @Override
            public void finalValue(Number minValue, Number maxValue) {
                tv_cut_start.setText(formatTime(minValue.intValue()));
                tv_cut_end.setText(formatTime(maxValue.intValue()));

                if (getActivity() instanceof VideoMakerActivity) {
                    // Only the start thumb drives the preview. Its second becomes milliseconds for
                    // seekTo, so 30 seeks to 30000, and then playback restarts there.
                    int i = minValue.intValue();

                    if (LocalFragment.mediaplayer != null) {
                        if (LocalFragment.mediaplayer.isPlaying())
                            LocalFragment.mediaplayer.pause();
                        LocalFragment.mediaplayer.seekTo(i * 1000);
                        LocalFragment.mediaplayer.start();
                    }
                }
            }
        });
        return view;
    }

    private class CutAudio extends AsyncTask<String, Void, String> {



        /**
         * Output path, set in doInBackground and read in onPostExecute.
         */
        String tempPath;


        @Override
        protected String doInBackground(String... strings) {

            // The folder is created first because opening a FileOutputStream fails on a missing
            // directory.
            if (!new File(MyApplication.music_temp_path).exists()) {
                new File(MyApplication.music_temp_path).mkdirs();
            }
            // The extension keeps its dot, so /x/song.mp3 gives temp.mp3 in the temp folder. Each
            // later cut with that extension overwrites it.
            String extension = filepath.substring(filepath.lastIndexOf('.'), filepath.length());
            tempPath = MyApplication.music_temp_path + File.separator + "temp" + extension;


            //将裁剪后的音频文件保存至指定路径
            long clip_len = duration;
            // Time maps linearly to bytes: seconds times 1000 times file length, divided by
            // duration. With 200000 ms, a 4000000-byte file, start 30 and end 60, the copy skips
            // 600000 bytes and then copies 600000 more.
            long total_len = new File(filepath).length();
            //需要跳过的字节数
            long start_position = min_value * 1000 * total_len / clip_len;
            //end_position表示扣除前面不需要的部分后实际要读取的字节数
            long end_position = max_value * 1000 * total_len / clip_len - start_position;
            // Try-with-resources closes both streams, which flushes the buffered output.
            try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(new File(filepath)));
                 BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(new File(tempPath)))) {
                //定位至需要读取的地方
                bis.skip(start_position);
                // Copies one byte per step, counting end_position down to zero. The buffered
                // streams keep each single-byte call off the file.
                while (end_position-- > 0) {
                    bos.write(bis.read());
                }
            } catch (FileNotFoundException e) {
                // A null result tells onPostExecute the copy failed.
                e.printStackTrace();
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            return "Executed";
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onPostExecute(String result) {
            // A failed copy keeps the current music.
            if (result == null) {
                Toast.makeText(mContext, "Cutting the music failed", Toast.LENGTH_SHORT).show();
                return;
            }

            // Taken from the source file, so the activity shows the song's own name rather than
            // temp.
            String fileName = new File(filepath).getName();


            // music_path is only set once the copy succeeded, so the UI below always takes the
            // "selected music" branch.
            mContext.music_path = tempPath;


            // Cuts at the last dot, so My Song.mp3 shows as My Song.
            mContext.txt_music_name.setText(fileName.substring(0, fileName.lastIndexOf(".")));

            if (mContext.music_path.equals("")) {
                mContext.ll_add_music.setVisibility(View.VISIBLE);
                mContext.ll_selected_music.setVisibility(View.GONE);
            } else {
                mContext.ll_add_music.setVisibility(View.GONE);
                mContext.ll_selected_music.setVisibility(View.VISIBLE);
            }


            //暂停音乐
            if (LocalFragment.mediaplayer != null && LocalFragment.mediaplayer.isPlaying()) {
                LocalFragment.mediaplayer.pause();
            }


            // dismiss() also triggers onDismiss, which pauses the player again if it is still
            // playing.
            dismiss();

            //将dialogfragment从返回栈中删除
            popFragmentStack();

        }
    }

    /**
     * Pops the top entry of the activity's support back stack. popBackStack is queued, so the pop
     * happens after this call returns.
     */
    public final void popFragmentStack() {
        FragmentManager fm = ((VideoMakerActivity) getActivity()).getSupportFragmentManager();
        fm.popBackStack();
    }


    /**
     * Pauses the local tab's player when the sheet closes, on every path including swipe-down.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {

        //暂停音乐
        if (getActivity() instanceof VideoMakerActivity) {
            if (LocalFragment.mediaplayer != null && LocalFragment.mediaplayer.isPlaying()) {
                LocalFragment.mediaplayer.pause();
            }
        }


        super.onDismiss(dialog);

    }
}
