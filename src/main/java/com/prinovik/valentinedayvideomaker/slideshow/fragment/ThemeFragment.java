/*
 * Lists the slideshow themes in a single horizontal row and applies the one the user taps.
 * Applying prepares the image folder, clears myApp.videoImages, and stores the theme in myApp and
 * in preferences. It then tells SlideshowMakerActivity through SelectedTheme and starts
 * ImageCreatorService with the saved theme name. A tap made while MyApplication.ThemeChange is
 * true is only remembered, and a later "action_change_theme" broadcast applies it. The receiver is
 * registered in onCreateView and removed in onDestroy.
 */
package com.prinovik.valentinedayvideomaker.slideshow.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prinovik.valentinedayvideomaker.MyApplication;
import com.prinovik.valentinedayvideomaker.R;
import com.prinovik.valentinedayvideomaker.slideshow.ImageCreatorService;
import com.prinovik.valentinedayvideomaker.slideshow.THEMES;
import com.prinovik.valentinedayvideomaker.slideshow.activity.SlideshowMakerActivity;
import com.prinovik.valentinedayvideomaker.slideshow.adapter.ThemeAdapter;
import com.prinovik.valentinedayvideomaker.slideshow.utils.AppUtils;
import com.prinovik.valentinedayvideomaker.slideshow.utils.PrefUtils;

import java.util.ArrayList;

public class ThemeFragment extends Fragment implements ThemeAdapter.ThemeInterface {

    /**
     * Set in onAttach; the host must be a SlideshowMakerActivity.
     */
    public SlideshowMakerActivity activity;
    private MyApplication myApp;
    /**
     * Replaced by the adapter's list on each tap; ApplyTheme indexes into it.
     */
    private ArrayList<THEMES> theme_list = new ArrayList();
    /**
     * True only while a tap is waiting for the action_change_theme broadcast; cleared when that
     * tap is applied or a later tap goes straight through.
     */
    public boolean pendingThemeChange = false;
    /**
     * Index of the last tapped theme, which the deferred apply reuses.
     */
    public int position = 0;

    private final BroadcastReceiver ThemeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // isAdded guards ApplyTheme, whose requireContext calls throw
                // IllegalStateException once the fragment is detached.
                if (intent.getAction() != null && isAdded()) {
                    // Clearing the flag first stops a repeated broadcast from applying twice; for
                    // example, a tap on index 3 while ThemeChange is true sets position 3, and the
                    // broadcast then sets theme_position 3 and calls ApplyTheme(3).
                    if (intent.getAction().equals("action_change_theme") && pendingThemeChange) {
                        pendingThemeChange = false;
                        activity.theme_position = position;
                        ApplyTheme(position);
                    }
                }
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (SlideshowMakerActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.slideshow_fragment_theme, container, false);
        myApp = MyApplication.MyApp();
        // Passing this as the ThemeInterface routes adapter taps back to OnThemeClick.
        ThemeAdapter theme_adapter = new ThemeAdapter(activity, this);
        RecyclerView rvTheme = view.findViewById(R.id.rv_themes);
        // A span count of 1 with horizontal orientation lays the themes out as one row that
        // scrolls sideways.
        rvTheme.setLayoutManager(new GridLayoutManager(requireContext(), 1, GridLayoutManager.HORIZONTAL, false));
        rvTheme.setItemAnimator(new DefaultItemAnimator());
        rvTheme.setAdapter(theme_adapter);

        requireContext().registerReceiver(ThemeReceiver, new IntentFilter("action_change_theme"));

        return view;
    }

    @Override
    public void onDestroy() {
        try {
            // The fragment is still attached during onDestroy, so requireContext works; the catch
            // logs an unregister of a receiver that is not registered.
            requireContext().unregisterReceiver(ThemeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void OnThemeClick(SlideshowMakerActivity activity, int pos, ArrayList theme_list) {
        this.theme_list = theme_list;
        this.position = pos;
        // While ThemeChange is set, only index and flag are kept, and the receiver applies them
        // later.
        if (MyApplication.ThemeChange) {
            pendingThemeChange = true;
            return;
        }
        this.pendingThemeChange = false;
        Object selectedTheme = theme_list.get(pos);
        THEMES currentSelectedTheme = myApp.selected_theme;
        // Compared by reference, so tapping the theme already selected does nothing.
        if (selectedTheme != currentSelectedTheme) {
            ApplyTheme(pos);
        }
    }

    public void ApplyTheme(int pos) {
        // The folder is prepared and videoImages cleared before the new theme is stored and the
        // service is started.
        AppUtils.prepareImageFolder(requireContext());
        myApp.videoImages.clear();
        myApp.selected_theme = theme_list.get(pos);
        // The theme is saved via toString and read straight back for the intent extra, so the
        // service gets the same string the preferences hold.
        PrefUtils.setSelectedTheme(requireContext(), myApp.selected_theme.toString());
        activity.SelectedTheme();
        Intent intent = new Intent(requireContext(), ImageCreatorService.class);
        intent.putExtra("selected_theme", PrefUtils.getSelectedTheme(requireContext()));
        requireContext().startService(intent);
    }

    public interface ThemeCallback {
        void onComplete();
    }
}
