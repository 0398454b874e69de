/*
 * Lets the user pick the slideshow's per-image time from eight fixed values on an
 * IndicatorSeekBar. When the view is built, the current myapp.GetVideoTime() is matched by its
 * text form to pick the starting tick. Each seeking event maps the tick index through time_list
 * into activity.video_time and then calls activity.SelectedTime(). The tick labels and time_list
 * must stay in the same order and have the same length.
 */
package com.prinovik.valentinedayvideomaker.slideshow.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.prinovik.valentinedayvideomaker.GeneralValues;
import com.prinovik.valentinedayvideomaker.MyApplication;
import com.prinovik.valentinedayvideomaker.R;
import com.prinovik.valentinedayvideomaker.slideshow.activity.SlideshowMakerActivity;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

public class TimeFragment extends Fragment {

    private SlideshowMakerActivity activity;
    public MyApplication myapp;
    /**
     * Index i holds the value whose label is labels[i]; OnTimeClick indexes this array with the
     * bar's progress, so it must have one entry per tick.
     */
    private final float[] time_list = {
            1.5f,
            1.6f,
            1.7f,
            1.8f,
            1.9f,
            2.0f,
            2.5f,
            3.0f
    };

    public TimeFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (SlideshowMakerActivity) context;
        // Read in onAttach so it is ready before onCreateView uses it.
        myapp = MyApplication.MyApp();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.slideshow_fragment_time, container, false);

        IndicatorSeekBar seekbar = view.findViewById(R.id.time_seek_bar);
        String[] labels = {"1.5", "1.6", "1.7", "1.8", "1.9", "2.0", "2.5", "3.0"};
        seekbar.customTickTexts(labels);
        // The label typeface is loaded from the asset path in GeneralValues.FontStyle each time
        // the view is created.
        Typeface FontStyle = Typeface.createFromAsset(getContext().getAssets(), GeneralValues.FontStyle);
        seekbar.customTickTextsTypeface(FontStyle);

        // Compares the text form of the stored time; for example 2.0 prints as "2.0" and selects
        // tick 5, while a value not in the list leaves the bar at its default progress.
        if (String.valueOf(myapp.GetVideoTime()).equals("1.5")) {
            seekbar.setProgress(0);
        } else if (String.valueOf(myapp.GetVideoTime()).equals("1.6")) {
            seekbar.setProgress(1);
        } else if (String.valueOf(myapp.GetVideoTime()).equals("1.7")) {
            seekbar.setProgress(2);
        } else if (String.valueOf(myapp.GetVideoTime()).equals("1.8")) {
            seekbar.setProgress(3);
        } else if (String.valueOf(myapp.GetVideoTime()).equals("1.9")) {
            seekbar.setProgress(4);
        } else if (String.valueOf(myapp.GetVideoTime()).equals("2.0")) {
            seekbar.setProgress(5);
        } else if (String.valueOf(myapp.GetVideoTime()).equals("2.5")) {
            seekbar.setProgress(6);
        } else if (String.valueOf(myapp.GetVideoTime()).equals("3.0")) {
            seekbar.setProgress(7);
        }

        seekbar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Fires while the user is still dragging, so video_time updates on every tick
                // change, not only on release; progress is used directly as an index, so the bar's
                // range must be 0 to 7, as the setProgress calls above assume.
                OnTimeClick(seekParams.progress);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
            }
        });
        return view;
    }

    /**
     * For example, pos 6 sets video_time to 2.5 before SelectedTime is called; the Void result is
     * always null.
     */
    public Void OnTimeClick(int pos) {
        activity.video_time = time_list[pos];
        activity.SelectedTime();
        return null;
    }

}
