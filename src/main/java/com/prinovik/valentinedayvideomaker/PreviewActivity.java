/*
 * Runs the slideshow editor screen: it restores a saved draft or starts from defaults, starts
 * ImageCreatorService to render frames into RenderQueue, and plays those frames back by posting
 * PlaybackTicker on a Handler, which calls advanceFrame on each tick while MusicPlayerHelper plays
 * the first track of MusicTrackList. Six tab fragments are shown, and callbacks such as
 * insertClips and setClipsFromList change the shared ClipManager list and set needsRefresh, so the
 * next tap on the preview restarts rendering and playback. Positions are counted in frames, 30 per
 * image, and converted to seconds with secondsPerImage. saveDraft writes the project to tbl_draft
 * when the screen stops, unless hasError or skipSave is set. Export starts from the toolbar save
 * item through a resolution picker.
 */
package com.prinovik.valentinedayvideomaker;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import c.c.b.c.a.l;
import c.c.e.o;
import app.videomaker.core.BaseActivity;
import app.videomaker.core.CancelExitListener;
import app.videomaker.core.DiscardExitListener;
import app.videomaker.core.ExportJob;
import app.videomaker.core.SaveAndExitListener;
import app.videomaker.core.util.ClipManager;
import app.videomaker.core.util.ExportLauncher;
import app.videomaker.core.util.ExportSettings;
import app.videomaker.core.util.DraftDbHelper;
import app.videomaker.core.util.ListPickerDialog;
import app.videomaker.core.util.MusicPlayerHelper;
import app.videomaker.core.util.MusicTrackList;
import app.videomaker.core.util.RenderQueue;
import app.videomaker.core.util.ResolutionDialog;
import app.videomaker.core.util.ThemeData;
import app.videomaker.core.util.ThemeManager;
import app.videomaker.core.util.TimingManager;
import app.videomaker.core.fragment.EditPhotoFragment;
import app.videomaker.core.fragment.EffectFragment;
import app.videomaker.core.fragment.FrameFragment;
import app.videomaker.core.fragment.MusicFragment;
import app.videomaker.core.fragment.PlayerFragment;
import app.videomaker.core.fragment.TimeFragment;
import app.videomaker.core.fragment.TransitionFragment;
import app.videomaker.core.fragment.TrimFragment;
import app.videomaker.core.model.AudioSelection;
import app.videomaker.core.model.DraftEntry;
import app.videomaker.core.model.ExportSupport;
import app.videomaker.core.model.ImageClip;
import app.videomaker.core.model.MusicTrack;
import app.videomaker.core.model.ResolutionOption;

import com.google.android.material.tabs.TabLayout;
import com.prinovik.valentinedayvideomaker.custom.CustomViewPager;
import com.prinovik.valentinedayvideomaker.slideshow.ImageCreatorService;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Editor activity whose fields are public; the nested classes read and write them, and listener
 * objects such as SaveAndExitListener are constructed with this activity.
 */
@SuppressLint("WrongConstant")
public class PreviewActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, PlayerFragment.PlayerListener,
        MusicFragment.MusicListener, EditPhotoFragment.EditPhotoListener, TrimFragment.TrimListener, EffectFragment.EffectListener {

    /**
     * Index of the tab drawn as selected when setupPreview first builds the tabs; position 0 is
     * the Transition tab.
     */
    public static final int DEFAULT_TAB = 0;

    /**
     * Scratch list used only by setClipsFromList to strip the placeholder entries before the
     * result is copied into ClipManager.
     */
    public List<ImageClip> selectedClips = new ArrayList<>();
    public MusicPlayerHelper musicPlayer;

    /**
     * Built in onBackPressed; the dismiss handlers near the end of the class use it, so they
     * depend on onBackPressed having run first.
     */
    public b.b.c.g_2 exitDialog;
    public int frameCounter;
    public PlaybackTicker playbackTicker = new PlaybackTicker();

    /**
     * Set when clips change or a successful result comes back for request 410; while it is set, a
     * tap on the preview restarts rendering instead of toggling playback.
     */
    public boolean needsRefresh = false;
    /**
     * True while the user drags the seek bar; advanceFrame then leaves progress alone, and
     * onProgressChanged clamps it to the rendered frames.
     */
    public boolean isSeeking = false;
    /**
     * Set when setupPreview finds fewer than 3 usable clips; onStop then skips saving, so the
     * stored draft is left unchanged.
     */
    public boolean hasError = false;
    /**
     * Set when the activity was recreated, or when the user already saved or deleted the draft, so
     * that onStop does not save again.
     */
    public boolean skipSave = false;

    public MusicTrack currentMusic;
    public ImageView previewImage, effectImage, frameImage;
    public View playPauseButton, loaderView;
    public ConstraintLayout previewContainer;

    public l interstitialAd;
    public TextView currentTimeView, endTimeView;
    public SeekBar seekBar;

    public boolean isPlaying = false;
    public Handler uiHandler;
    public Handler handler = new Handler();
    /**
     * playPosition is the index of the next rendered frame, in seek bar units of 30 per image;
     * exportHeight holds the picked resolution value, 720 by default.
     */
    public int playPosition = 0, exportHeight = 720;
    /**
     * Seconds each image is shown; it sets the tick delay and every time label.
     */
    public float secondsPerImage = 3.0f;
    /**
     * tbl_draft row id. 0 means a new project, and saveDraft stores the newly inserted id here.
     */
    public int draftId = 0, savedPosition;

    public CustomViewPager viewPager;

    public MyApplication app;

    // Helper class for playing back the video
    public class PlaybackTicker implements Runnable {
        /**
         * When true, run does not post itself again, so the tick loop stops after the frame it is
         * currently drawing.
         */
        public boolean paused = false;

        PlaybackTicker() {
        }

        /**
         * Starts the tick loop and fades the play button out. Music starts here only if the loader
         * is already hidden; otherwise advanceFrame starts it when the first frames appear. Each
         * tick waits 20 ms times secondsPerImage, so 3 s per image gives a 60 ms delay.
         */
        @SuppressLint("WrongConstant")
        public void startPlayer() {

            paused = false;

            if (loaderView.getVisibility() != View.VISIBLE) {
                MediaPlayer player = musicPlayer.mediaPlayer;
                if (player != null && !player.isPlaying() && musicPlayer.isPrepared) {
                    musicPlayer.mediaPlayer.start();
                }
            }

            handler.postDelayed(playbackTicker, Math.round(20 * secondsPerImage));

            AlphaAnimation fadeAway = new AlphaAnimation(1, 0);
            fadeAway.setDuration(500);
            fadeAway.setFillAfter(true);

            fadeAway.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    playPauseButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    playPauseButton.setVisibility(View.INVISIBLE);
                }
            });

            playPauseButton.startAnimation(fadeAway);

            // Show the preview and restart the frame service if it has stopped
            if (previewContainer.getVisibility() != View.VISIBLE) {
                previewContainer.setVisibility(View.VISIBLE);

                // The current theme's string form tells the restarted service what to render.
                if (ImageCreatorService.isStopped) {
                    Intent it = new Intent(getApplicationContext(), ImageCreatorService.class);
                    it.putExtra("selected_theme", ThemeManager.getInstance().currentTheme.toString());
                    startService(it);
                }
            }

        }

        /**
         * Marks the loop paused, pauses the music and fades the play button in. Callbacks already
         * posted are not removed, so one more tick can still draw a frame before run stops
         * reposting.
         */
        public void pausePlayer() {

            paused = true;
            // An IllegalStateException from the player is logged, and the button animation below
            // still runs.
            try {
                musicPlayer.pausePlayback();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            AlphaAnimation fadeAway = new AlphaAnimation(0, 1);
            fadeAway.setDuration(500);
            fadeAway.setFillAfter(true);

            playPauseButton.startAnimation(fadeAway);

            fadeAway.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    playPauseButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
        }

        /**
         * Pauses, stops the music, reloads the first track if there is one, and rewinds position,
         * seek bar and current-time label to zero. End label = (clips - 1) × secondsPerImage: 5
         * clips at 3 s give 12 seconds, shown as "00:12". Posted callbacks are not removed here.
         */
        public void resetPlayer() {

            pausePlayer();

            musicPlayer.stopPlayback();

            if (MusicTrackList.getInstance().count() > 0) {
                loadMusicTrack();
            }

            playPosition = 0;
            seekBar.setProgress(0);
            currentTimeView.setText("00:00");

            int videoLength = (int) ((ClipManager.getInstance().clips.size() - 1) * secondsPerImage);
            endTimeView.setText(String.format("%02d:%02d", videoLength / 60, videoLength % 60));
        }

        /**
         * One tick: draws a frame, then reposts itself with the same delay as startPlayer unless
         * paused.
         */
        @Override
        public void run() {
            advanceFrame();

            if (!paused) {
                handler.postDelayed(playbackTicker, Math.round(20 * secondsPerImage));
            }
        }
    }

    // Helper class for clearing the image disk cache
    public class CacheClearThread extends Thread {
        /**
         * Runs off the main thread; resetPlayback starts it after clearing the memory caches.
         */
        @Override
        public void run() {
            c.b.a.b_2.c(PreviewActivity.this).b();

        }
    }

    // Swaps tab icons and text colors when the selected tab changes
    public class TabIconSelector implements TabLayout.d_2 {

        /**
         * Drawables indexed by tab position, in the same order as tabTitles in setupPreview; both
         * arrays need one entry per tab.
         */
        public final int[] selectedIcons;
        public final int[] unselectedIcons;

        public TabIconSelector(int[] selectedIcons, int[] unselectedIcons) {
            this.selectedIcons = selectedIcons;
            this.unselectedIcons = unselectedIcons;
        }

        @Override
        public void a(TabLayout.g_2 tab) {
        }

        /**
         * Puts the unselected icon and primary text color back on the tab's custom view; a tab
         * without a custom view is left alone.
         */
        @Override
        public void b(TabLayout.g_2 tab) {
            View view = tab.e;
            if (view != null) {
                ImageView icon = view.findViewById(R.id.iv_icon);
                icon.setImageResource(unselectedIcons[tab.d]);

                TextView textView = view.findViewById(R.id.tv_tab);
                textView.setTextColor(getResources().getColor(R.color.colorPrimary));
            }
        }

        /**
         * Applies the selected icon and accent color, the same styling setupPreview gives
         * DEFAULT_TAB at start.
         */
        @Override
        public void c(TabLayout.g_2 tab) {
            View view = tab.e;
            if (view != null) {
                ImageView icon = view.findViewById(R.id.iv_icon);
                icon.setImageResource(selectedIcons[tab.d]);

                TextView textView = view.findViewById(R.id.tv_tab);
                textView.setTextColor(getResources().getColor(R.color.colorAccent));
            }
        }
    }

    /**
     * Loads state from the draft named by key_draft_id or from defaults, and stops with a dialog
     * when fewer than 3 clips remain. It then starts the render service, builds the toolbar and
     * tabs, sizes the seek bar and starts playback. The theme must be set before the service
     * starts because its string goes into the intent, and the clip list must be final before the
     * seek bar max is computed from its size.
     */
    @Override
    public void setupPreview() {

        interstitialAd = new l(this);
        interstitialAd.e(getString(R.string.InterstitialAd));
        // When callback q runs, ProgressActivity opens for this draft with request code 410;
        // onActivityResult then sets needsRefresh on RESULT_OK.
        interstitialAd.d(new c.c.b.c.a.c_2() {
            @Override
            public void q() {
                Intent progress = new Intent(PreviewActivity.this, ProgressActivity.class);
                progress.putExtra("key_draft_id", draftId);
                startActivityForResult(progress, 410);
            }
        });

        // A new request is built and passed to c only when both checks on interstitialAd return
        // false.
        if (!interstitialAd.b() && !interstitialAd.a()) {
            c.c.b.c.a.e_2.a_2 builder = new c.c.b.c.a.e_2.a_2();
            c.c.b.c.a.e_2 adRequest = new c.c.b.c.a.e_2(builder);
            interstitialAd.c(adRequest);
        }

        musicPlayer = new MusicPlayerHelper(this);
        frameImage = findViewById(R.id.ivFrame);
        effectImage = findViewById(R.id.ivEffect);

        currentTimeView = findViewById(R.id.tvTime);
        loaderView = findViewById(R.id.flLoader);
        seekBar = findViewById(R.id.sbPlayTime);
        endTimeView = findViewById(R.id.tvEndTime);
        playPauseButton = findViewById(R.id.ivPlayPause);

        previewImage = findViewById(R.id.previewImageView1);
        previewContainer = findViewById(R.id.view);

        // Default seconds per image from TimingManager; the draft branch overrides it.
        secondsPerImage = TimingManager.getInstance().duration;

        app = MyApplication.instance;

        seekBar.setOnSeekBarChangeListener(this);
        findViewById(R.id.video_clicker).setOnClickListener(this);

        // The extra defaults to 0 when absent, which selects the new-project branch.
        draftId = getIntent().getIntExtra("key_draft_id", 0);

        if (draftId > 0) {

            // Draft values are copied into the shared singletons so that the fragments and the
            // render service read the same settings.
            DraftEntry draft = DraftDbHelper.getInstance(this).getDraft(draftId);

            String path = draft.musicPath;
            String name = draft.musicTitle;
            secondsPerImage = Float.valueOf(draft.duration);

            ThemeManager.getInstance().currentTheme = ThemeManager.getInstance().getTheme(draft.theme);
            ThemeManager.getInstance().themeIndex = draft.theme;

            ExportSettings.getInstance().frame = draft.frame;
            ExportSettings.getInstance().effect = draft.effect;
            ExportSettings.getInstance().alpha = draft.alphaEffect;

            TimingManager.getInstance().duration = draft.duration;
            TimingManager.getInstance().applyDuration(draft.duration);

            // A getter result of -1 means there is no resource, and the image view keeps whatever
            // drawable it had.
            if (ExportSettings.getInstance().getEffectResId() != -1) {
                effectImage.setImageResource(ExportSettings.getInstance().getEffectResId());
            }

            if (ExportSettings.getInstance().getFrameResId() != -1) {
                frameImage.setImageResource(ExportSettings.getInstance().getFrameResId());
            }

            effectImage.setImageAlpha(draft.alphaEffect);

            // Check if music file still exists before adding it to the track list
            if (!TextUtils.isEmpty(path) && (new File(path).exists())) {
                MusicTrackList.getInstance().addTrack(new MusicTrack(name, path, 0, draft.musicDuration));
            }

            // Convert the serialized image clip path list back to an actual string list
            c.c.e.i gson = new c.c.e.i();
            // Decodes image_transition, the string saveDraft writes from the clip paths, into a
            // list of paths, using the type carried by StringListTypeToken.
            List<String> imageList = (List<String>) gson.b(draft.imageTransition, (new StringListTypeToken()).b);

            // Add the parsed image paths back to the clip manager, skipping files that no longer exist
            ClipManager.getInstance().clips.clear();
            for (String imagePath : imageList) {
                if (new File(imagePath).exists()) {
                    ImageClip imageClip = new ImageClip();
                    imageClip.path = imagePath;
                    ClipManager.getInstance().clips.add(imageClip);
                }
            }

            // If fewer than 3 clips are left, show an error
            if (ClipManager.getInstance().count() < 3) {
                hasError = true;

                b.b.c.g_2.a_2 alertBuilder = new b.b.c.g_2.a_2(this, R.style.AppCompatAlertDialogStyle);
                alertBuilder.a.d = "Error";
                alertBuilder.a.f = "Oops, the original video was missing.";
                alertBuilder.a.k = false;

                alertBuilder.a.g = "Go back";
                alertBuilder.a.h = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        closeActivity();
                    }
                };

                alertBuilder.e();

                // Returning here skips the service start, the tabs and playback, so only the
                // dialog is left on screen.
                return;
            }

        } else {
            // Without a draft, ClipManager must already hold at least 3 clips chosen before this
            // screen opened.
            if (ClipManager.getInstance().count() < 3) {

                // The user needs to select more images if clip size is less than 3
                hasError = true;

                b.b.c.g_2.a_2 alertBuilder = new b.b.c.g_2.a_2(this, R.style.AppCompatAlertDialogStyle);
                alertBuilder.a.d = "Error";
                alertBuilder.a.f = "Oops, the original video was missing.";
                alertBuilder.a.k = false;

                alertBuilder.a.g = "Go back";
                alertBuilder.a.h = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitScreen();
                    }
                };

                alertBuilder.e();
                return;
            }

            // If there is no draft, start from the default theme
            ThemeData theme = ThemeManager.getInstance().getTheme(0);
            ThemeManager.getInstance().themeIndex = 0;
            ThemeManager.getInstance().currentTheme = theme;
            ExportSettings.getInstance().frame = 0;
            ExportSettings.getInstance().effect = 0;

            // New projects reset the shared settings to 3 seconds per image, theme 0, frame 0 and
            // effect 0.
            TimingManager.getInstance().duration = 3;
            TimingManager.getInstance().applyDuration(3);

            // Load the default music track
            File mp3 = new File(c.c.b.d.a_2.a(), "Default music1.mp3");

            // The track list is cleared first, so the default track, registered with 62000 as its
            // duration, is the only one left.
            MusicTrackList.getInstance().tracks.clear();
            MusicTrackList.getInstance().addTrack(new MusicTrack("Default music", mp3.getAbsolutePath(), 0, 62000));

        }

        // Load the first music track from the track list
        loadMusicTrack();

        app = MyApplication.instance;

        // Old frames are dropped before the service starts, so playback indexes only frames
        // rendered for this session.
        RenderQueue.getInstance().frames.clear();

        // Start the frame processing service
        MyApplication context = MyApplication.instance;
        Intent it = new Intent(getApplicationContext(), ImageCreatorService.class);
        it.putExtra("selected_theme", ThemeManager.getInstance().currentTheme.toString());
        startService(it);

        Toolbar toolbar = findViewById(R.id.toolbar);
        TextView title = toolbar.findViewById(R.id.toolbar_title);
        title.setText("Editor");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The save item opens the export resolution picker, but only once the loader is hidden;
        // while frames are still loading it only shows a toast.
        toolbar.n(R.menu.menu_save);
        Menu menu = toolbar.getMenu();
        menu.findItem(R.id.item_save).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                if (loaderView.getVisibility() == View.GONE) {

                    if (!playbackTicker.paused) {
                        playbackTicker.pausePlayer();
                    }

                    exportHeight = 720;

                    // Parallel arrays: the first gives the values used as exportHeight, the second
                    // the heights stored in MyApplication.videoHeight. Index i of each matches
                    // items[i].
                    int[] exportHeightsResId = getResources().getIntArray(R.array.video_resolution_values);
                    int[] exportHeightsViews = getResources().getIntArray(R.array.video_height_resolution_values);
                    List<ResolutionOption> itemList = new ArrayList<>();

                    String[] items = getResources().getStringArray(R.array.video_resolutions);
                    // Only the first 3 entries are offered. The third constructor argument is
                    // false for all of them, and the fourth is true only for the entry whose value
                    // is 720.
                    for (int i = 0; i < 3; i++) {
                        itemList.add(new ResolutionOption(items[i], exportHeightsResId[i], false, exportHeightsResId[i] == 720));
                    }

                    ListPickerDialog.ListPickerListener listener = new ListPickerDialog.ListPickerListener() {
                        @Override
                        public void onItemSelected(int selected) {

                            // Remember the chosen export resolution
                            exportHeight = itemList.get(selected).value;

                            // Picking a disabled option only shows a toast when the device cannot
                            // export that height; otherwise nothing happens.
                            if (itemList.get(selected).isDisabled) {
                                if (!ExportSupport.isSupported(exportHeight)) {
                                    Toast.makeText(PreviewActivity.this, "This device cannot export video" + " " + itemList.get(selected).label, Toast.LENGTH_SHORT).show();
                                }
                            } else {

                                // For a supported height the sizes are published in MyApplication,
                                // playback is rewound, frames are cleared, and an ExportJob for
                                // this activity goes to ExportLauncher.
                                if (ExportSupport.isSupported(exportHeight)) {
                                    MyApplication.videoHeight = exportHeightsViews[selected];
                                    MyApplication.videoResolution = exportHeight;

                                    MyApplication context1 = MyApplication.instance;
                                    playPosition = 0;
                                    seekBar.setProgress(0);
                                    playbackTicker.resetPlayer();
                                    RenderQueue.getInstance().frames.clear();
                                    ExportLauncher.execute(new ExportJob(PreviewActivity.this));
                                    return;
                                }

                                Toast.makeText(PreviewActivity.this, "This device cannot export video" + " " + itemList.get(selected).label, Toast.LENGTH_SHORT).show();
                            }
                        }

                    };

                    ResolutionDialog resolutionDialog = new ResolutionDialog(PreviewActivity.this, R.string.video_resolution, itemList, listener, null, null);
                    resolutionDialog.dialog.show();

                    // Returning false leaves the menu event unconsumed; the dialog does the rest
                    // of the work.
                    return false;
                }

                Toast.makeText(PreviewActivity.this, "Applying Theme", Toast.LENGTH_SHORT).show();
                return false;
            }
        });

        // The adapter gets its fragment manager from t(), and the pager keeps an offscreen page
        // limit of 4.
        PreviewPagerAdapter pagerAdapter = new PreviewPagerAdapter(t());
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(4);

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);

        int[] unselectedIcons = new int[]{
                R.drawable.ic_transi_unselected,
                R.drawable.ic_time_unselected,
                R.drawable.ic_music_unselected,
                R.drawable.ic_frame_unselected,
                R.drawable.ic_effect_unselected,
                R.drawable.ic_edit_pt_unselected
        };

        int[] selectedIcons = new int[]{
                R.drawable.ic_transi_selected,
                R.drawable.ic_time_selected,
                R.drawable.ic_music_selected,
                R.drawable.ic_frame_selected,
                R.drawable.ic_effect_selected,
                R.drawable.ic_edit_pt_selected
        };


        String[] tabTitles = new String[]{"Transition", "Time", "Music", "Frame", "Effect", "Edit Photo"};

        // Each tab gets a custom view inflated from item_tab_layout; a tab that comes back null is
        // skipped.
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.g_2 tab = tabLayout.g(i);
            if (tab != null) {
                View view = LayoutInflater.from(tabLayout.getContext()).inflate(R.layout.item_tab_layout, null);

                TextView textView = view.findViewById(R.id.tv_tab);
                ImageView imageView = view.findViewById(R.id.iv_icon);

                imageView.setImageResource((i == DEFAULT_TAB) ? selectedIcons[i] : unselectedIcons[i]);
                textView.setText(tabTitles[i]);
                textView.setTextColor(getResources().getColor((i == DEFAULT_TAB) ? R.color.colorAccent : R.color.colorPrimary));

                tab.e = view;
                tab.b();
            }
        }

        TabIconSelector selector = new TabIconSelector(selectedIcons, unselectedIcons);

        // The check keeps the selector from being added to the list twice.
        if (!tabLayout.F.contains(selector)) {
            tabLayout.F.add(selector);
        }

        app = MyApplication.instance;
        RenderQueue.getInstance().frames.clear();

        // The screen stays on while the preview plays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // 30 seek bar steps per image transition: 5 clips give (5 - 1) × 30 = 120 steps, and
        // advanceFrame rewinds when playPosition reaches that max.
        seekBar.setMax((ClipManager.getInstance().clips.size() - 1) * 30);

        endTimeView.setText(timeConversion((int) ((ClipManager.getInstance().clips.size() - 1) * secondsPerImage)));

        // The first clip is shown as a still until rendered frames start arriving.
        if (ClipManager.getInstance().count() != 0) {
            c.b.a.b_2.f(PreviewActivity.this).
                    m(ClipManager.getInstance().clips.get(0).path).
                    v(previewImage);
        }

        playbackTicker.startPlayer();
    }

    /**
     * Picks the toast text by checking for an active network that is connected; with one, the
     * message blames ad loading, and without one it reports no connection.
     */
    public void showAdLoadError() {
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();

        String message = isConnected ?
                "Unable to load ads, please try again!" :
                "No internet connection";

        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void onPlaceholderClicked(View view) {
    }

    /**
     * Full restart after edits: stops the tick loop, clears rendered frames and image caches,
     * shows the loader and starts ticking again. advanceFrame hides the loader once it draws past
     * position 0.
     */
    public void resetPlayback() {

        isPlaying = false;

        c.c.b.d.a_2.G(this, isPlaying);

        MyApplication context = MyApplication.instance;
        RenderQueue.getInstance().frames.clear();
        // Pending ticks are removed before the reset so that no queued tick runs against the
        // cleared frame list.
        handler.removeCallbacks(playbackTicker);
        playbackTicker.resetPlayer();

        c.b.a.b_2 glide = c.b.a.b_2.c(this);

        // Clear the memory caches on the main thread
        c.b.a.r.j.a();
        ((c.b.a.r.g_2) glide.d).e(0L);
        glide.c_4.b();
        glide.g.b();

        // Clear the disk cache on a background thread
        (new CacheClearThread()).start();

        // The seek bar max is recomputed because the clip count may have changed.
        seekBar.setMax((ClipManager.getInstance().clips.size() - 1) * 30);
        loaderView.setVisibility(View.VISIBLE);

        // Restart playback
        playbackTicker.startPlayer();
    }

    // Shows the next rendered frame and updates the seek bar and time labels; rewinds at the end
    @SuppressLint({"CheckResult", "DefaultLocale"})
    public synchronized void advanceFrame() {

        try {

            // Reaching the seek bar max ends one pass; resetPlayer rewinds, and if the loop is not
            // paused, run keeps posting, so playback repeats.
            if (playPosition >= seekBar.getMax()) {
                // Reset
                playPosition = 0;
                playbackTicker.resetPlayer();
            } else {
                // First frames are ready: hide the loader and start the music
                if (playPosition > 0 && loaderView.getVisibility() == View.VISIBLE) {
                    loaderView.setVisibility(View.GONE);
                    try {

                        if (playbackTicker != null && !playbackTicker.paused) {
                            musicPlayer.startPlayback();
                        }

                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }

                }

                // Secondary progress shows how many frames the service has rendered so far. A
                // frame is drawn only while progress is below it, so playback waits at the render
                // edge until more frames exist.
                seekBar.setSecondaryProgress(RenderQueue.getInstance().count());

                if (seekBar.getProgress() < seekBar.getSecondaryProgress()) {

                    // Keep the position within the rendered frames
                    playPosition = playPosition % RenderQueue.getInstance().count();

                    // Update the frame and seek bar progress.
                    c.b.a.p.e_2 options = new c.b.a.p.e_2();
                    options.l(new c.b.a.q.d_2("image/*", System.currentTimeMillis(), 0));
                    options.e(c.b.a.l.u.k.a);

                    c.b.a.h requestManager = c.b.a.b_2.f(this);
                    synchronized (requestManager) {
                        requestManager.p(options);
                    }

                    // Requests the frame path at playPosition from RenderQueue; the callback below
                    // puts the loaded drawable on previewImage.
                    final c.b.a.g_2<Drawable> requestBuilder = requestManager.m(RenderQueue.getInstance().frames.get(playPosition));
                    requestBuilder.u(new c.b.a.p.h.g_2() {

                        @Override
                        public void b(Object resource, c.b.a.p.i.b_2 transition) {
                            previewImage.setImageDrawable((Drawable) resource);
                        }
                    }, null, requestBuilder, c.b.a.r.e_2.a);

                    // The position moves forward right after the request, so playPosition points
                    // at the next frame to draw.
                    playPosition++;

                    if (!isSeeking) {
                        seekBar.setProgress(playPosition);
                    }

                    // Time label: 75 frames at 3 s per image give 75 / 30 × 3 = 7.5, which
                    // truncates to 7 and shows "00:07".
                    int seconds = (int) (playPosition / 30f * secondsPerImage);
                    int minutes = seconds / 60;
                    seconds = seconds % 60;

                    currentTimeView.setText(String.format("%02d:%02d", minutes, seconds));

                    int endSeconds = (int) ((ClipManager.getInstance().clips.size() - 1) * secondsPerImage);

                    endTimeView.setText(String.format("%02d:%02d", endSeconds / 60, endSeconds % 60));
                }
            }

        } catch (Exception e) {

            // Any exception is logged here, so run still reposts the tick and the loop survives a
            // failed frame.
            e.printStackTrace();
        }
    }

    // Stop the music player
    @Override
    public void onDestroy() {
        musicPlayer.stopPlayback();
        super.onDestroy();
    }

    // Rebuilds the video if necessary
    public final void rebuildVideo() {

        // Acts only when needsRefresh is set. It rewinds, clears frames, raises app.maxFrames to
        // Integer.MAX_VALUE, and starts a fresh job from ExportLauncher.prepare with the current
        // theme string.
        if (needsRefresh) {

            playbackTicker.resetPlayer();
            playPosition = 0;

            RenderQueue.getInstance().frames.clear();

            app.maxFrames = Integer.MAX_VALUE;

            MyApplication context = MyApplication.instance;
            ExportLauncher.start(ExportLauncher.prepare(ThemeManager.getInstance().currentTheme.toString()));
        }
    }

    /**
     * Pauses the tick loop and the music and hides the loader if it is shown. It is called from
     * onPause, openTrimFragment, onTrimCancelled and setClipsFromList.
     */
    public final void hideLoader() {
        playbackTicker.pausePlayer();
        if (loaderView.getVisibility() == View.VISIBLE) {
            loaderView.setVisibility(View.GONE);
        }
    }

    // Sync the music and seek bar - Only plays the first track
    public final void syncMusic() {

        // Reloads the first track and seeks it to the audio time that matches playPosition. For
        // example, 45 frames at 3 s per image give 45 / 30 × 3 = 4.5 s, or 4500 ms, taken modulo
        // the track duration. With no track, the music is just stopped.
        musicPlayer.pausePlayback();

        // Translate the play position to audio position
        MusicTrack track = MusicTrackList.getInstance().getTrack(0);
        if (track != null) {

            currentMusic = track;
            musicPlayer.stopPlayback();
            musicPlayer.setTrack(currentMusic);

            int audioPos = (int) ((playPosition / 30f * secondsPerImage) * 1000);

            // Wrap the position around the track length (-1 while nothing is prepared)
            MediaPlayer player = musicPlayer.mediaPlayer;
            musicPlayer.seekTo(audioPos % (player != null && musicPlayer.isPrepared ? player.getDuration() : -1));
            return;

        }
        musicPlayer.stopPlayback();
    }

    public final void saveDraft() {

        // The first clip's path becomes image_preview. With no clips at all, nothing is written to
        // the database.
        String imagePath = "";

        if (!ClipManager.getInstance().clips.isEmpty()) {

            List<String> imagePaths = new ArrayList<>();

            for (ImageClip clip : ClipManager.getInstance().clips) {
                imagePaths.add(clip.path);
            }

            imagePath = ClipManager.getInstance().clips.get(0).path;

            // Serialize the image clip path list
            c.c.e.i gson = new c.c.e.i();
            StringWriter writer = new StringWriter();
            try {
                // Paths are written into writer; an IOException is rethrown wrapped in o.
                gson.f(imagePaths, imagePaths.getClass(), gson.e(writer));
            } catch (IOException e) {
                throw new o(e);
            }
            String imageTransition = writer.toString();

            int theme = ThemeManager.getInstance().themeIndex;
            // The cast truncates, so a duration of 2.5 s is stored as 2.
            int duration = (int) TimingManager.getInstance().duration;
            // Only the first track is saved; with no tracks, the music fields are empty strings
            // and the duration is 0.
            boolean autoMusic = MusicTrackList.getInstance().tracks.size() > 0;
            String music = autoMusic ? MusicTrackList.getInstance().tracks.get(0).path : "";
            int frame = ExportSettings.getInstance().frame;
            long create_at = System.currentTimeMillis();
            int effect = ExportSettings.getInstance().effect;
            String musicTitle = autoMusic ? MusicTrackList.getInstance().tracks.get(0).title : "";
            int alpha_effect = ExportSettings.getInstance().alpha;
            long musicDuration = autoMusic ? MusicTrackList.getInstance().tracks.get(0).duration : 0;

            // A positive draftId means the row already exists and is updated by id; otherwise a
            // new row is inserted.
            if (draftId > 0) {

                // An existing entry exists in the db table, which needs to be updated
                SQLiteDatabase db = DraftDbHelper.getInstance(this).getWritableDatabase();

                try {
                    ContentValues values = new ContentValues();
                    values.put("theme", theme);
                    values.put("duration", duration);
                    values.put("music", music);
                    values.put("music_title", musicTitle);
                    values.put("frame", frame);
                    values.put("effect", effect);
                    values.put("image_preview", imagePath);
                    values.put("image_transition", imageTransition);
                    values.put("create_at", create_at);
                    values.put("alpha_effect", alpha_effect);
                    values.put("music_duration", musicDuration);

                    String table = "tbl_draft";
                    String selection = "id=?";
                    String[] selectionArgs = {String.valueOf(draftId)};
                    db.update(table, values, selection, selectionArgs);

                    try {
                        db.close();
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }

                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }

                return;
            }


            // Need to insert a new record
            SQLiteDatabase db = DraftDbHelper.getInstance(this).getWritableDatabase();

            long newRowId = -1;

            try {
                ContentValues values = new ContentValues();
                values.put("theme", theme);
                values.put("duration", duration);
                values.put("music", music);
                values.put("frame", frame);
                values.put("effect", effect);
                values.put("image_preview", imagePath);
                values.put("image_transition", imageTransition);
                values.put("create_at", create_at);
                values.put("music_title", musicTitle);
                values.put("alpha_effect", alpha_effect);
                values.put("music_duration", musicDuration);

                // SQLiteDatabase.insert returns -1 on failure. That value is copied into draftId,
                // and since -1 is not positive, the next save inserts again.
                newRowId = db.insert("tbl_draft", null, values);

                try {
                    db.close();
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                }

            } catch (Exception ignored) {
                ignored.printStackTrace();
            }

            draftId = (int) newRowId;

            return;
        }

        // The empty-list toast is suppressed when setupPreview has already shown its error dialog.
        if (!hasError) {
            Toast.makeText(this, "An error occurred while saving the draft", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // A recreated editor is closed without saving the draft
        if (bundle != null) {
            // With skipSave set, onStop does not save the empty state of the recreated instance
            // before it finishes.
            skipSave = true;
            finish();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Saving on every stop means that leaving the app or opening another screen, such as
        // ProgressActivity, also updates the draft.
        if (hasError) {
            return;
        }

        if (!skipSave) {
            saveDraft();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the activity pauses playback and hides the loader.
        hideLoader();
    }

    /**
     * Gives the first track to the player; with an empty list, currentMusic keeps its old value.
     */
    public final void loadMusicTrack() {

        if (MusicTrackList.getInstance().count() > 0) {

            currentMusic = MusicTrackList.getInstance().getTrack(0);
            musicPlayer.setTrack(currentMusic);
        }
    }

    @Override
    public void openTrimFragment(int position) {

        // Pauses playback, then adds a TrimFragment for position over view_add_fragment_edit and
        // puts the transaction on the back stack. The inherited flag p chooses which of two commit
        // calls runs, and any failure is logged.
        hideLoader();
        TrimFragment trimFragment = TrimFragment.newInstance(position, 0, ClipManager.getInstance().count());

        b.m.a.k fm = (b.m.a.k) t();
        b.m.a.a_2 transaction;
        transaction = new b.m.a.a_2(fm);
        transaction.f(R.id.view_add_fragment_edit, trimFragment,
                trimFragment.getClass().getName(), 1);
        transaction.d(null);

        try {
            if (p) {
                transaction.e();
            } else {
                transaction.j();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTrimCancelled() {
        hideLoader();
    }

    @Override
    public void insertClips(List<ImageClip> clips, int position) {
        // An empty list does nothing. Otherwise the clips are inserted, and the first matching
        // EditPhotoFragment gets the new list padded with two placeholders at each end.
        if (clips.size() > 0) {

            needsRefresh = true;

            MyApplication context = MyApplication.instance;
            // The render job restarts here, before the new clips are added to ClipManager.
            rebuildVideo();

            // Insert the clips just before the given position
            ClipManager.getInstance().clips.addAll(position - 1, clips);

            Objects.requireNonNull(ClipManager.getInstance().clips.get(position));

            b.a0.a.a_2 adapter = viewPager.getAdapter();
            for (int i = 0; i < adapter.f(); (i)++) {
                Fragment fragment = (Fragment) viewPager.getAdapter().h(viewPager, i);

                if (fragment.E() && fragment instanceof EditPhotoFragment) {

                    EditPhotoFragment editPhotoFragment = (EditPhotoFragment) fragment;

                    ArrayList<ImageClip> photoList = ClipManager.getInstance().clips;

                    Log.d("Enter..touch", "Enter..touch...6");

                    // The same placeholder object fills all four padding slots; setClipsFromList
                    // removes exactly two entries from each end.
                    ImageClip imageClip = new ImageClip();
                    imageClip.isPlaceholder = true;
                    imageClip.path ="fake_path";

                    editPhotoFragment.photoItems.clear();
                    editPhotoFragment.photoItems.addAll(photoList);

                    editPhotoFragment.photoItems.add(0, imageClip);
                    editPhotoFragment.photoItems.add(0, imageClip);

                    editPhotoFragment.photoItems.add(editPhotoFragment.photoItems.size(), imageClip);
                    editPhotoFragment.photoItems.add(editPhotoFragment.photoItems.size(), imageClip);
                    editPhotoFragment.photoAdapter.a.b();

                    return;
                }
            }

            return;
        }
    }

    // Replaces the clip list with the edited one, without the two placeholder entries at each end
    @Override
    public void setClipsFromList(List<ImageClip> list) {

        Log.d("Enter..touch", "Enter..touch...11");

        Log.d("Enter..touch", "Enter..touch...11..1");
        // The list from the fragment has to hold at least 4 entries. For example, 7 padded entries
        // leave 3 clips after the four removals below.
        needsRefresh = true;

        Log.d("Enter..touch", "Enter..touch...11..2");
        MyApplication context = MyApplication.instance;

        Log.d("Enter..touch", "Enter..touch...11..3");
        hideLoader();

        Log.d("Enter..touch", "Enter..touch...11..4");
        selectedClips.clear();
        selectedClips.addAll(list);

        selectedClips.remove(0);
        selectedClips.remove(0);

        selectedClips.remove(selectedClips.size() - 1);
        selectedClips.remove(selectedClips.size() - 1);

        // The shared list is replaced rather than merged, and the preview picks up the change on
        // the next tap because needsRefresh is set.
        ClipManager.getInstance().clips.clear();
        ClipManager.getInstance().clips.addAll(selectedClips);
    }

    @Override
    public void onAudioSelected(AudioSelection selection, long startTime, long endTime) {

        int time = seekBar.getProgress() * (int) ((ClipManager.getInstance().clips.size() - 1) * secondsPerImage) / 100;

        seekBar.getProgress();


        // Music is resynced to the current frame, then an action broadcast announces that music
        // was added.
        syncMusic();

        sendBroadcast(new Intent("MusicVideoMakeraction_music_added"));
    }

    @Override
    public void onMusicEmpty() {
        // Acts only if the track list really is empty; currentMusic is cleared and the player
        // stopped.
        if (MusicTrackList.getInstance().count() == 0) {
            currentMusic = null;

            musicPlayer.stopPlayback();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // playPosition follows every progress change, including the ones advanceFrame makes
        // itself.
        playPosition = progress;

        if (isSeeking) {

            // While dragging, progress cannot pass the rendered edge: dragging to 100 with 60
            // frames rendered snaps back to 60.
            seekBar.setProgress(Math.min(progress, seekBar.getSecondaryProgress()));

            if (playbackTicker != null && !playbackTicker.paused) {
                // Load the right image
                advanceFrame();
            }

            // Audio is seeked only past position 0, using the same frame-to-milliseconds
            // conversion as syncMusic.
            if (playPosition > 0) {

                int audioPos = (int) ((playPosition / 30f * secondsPerImage) * 1000);

                // Wrap the position around the track length (-1 while nothing is prepared)
                MediaPlayer player = musicPlayer.mediaPlayer;
                musicPlayer.seekTo(audioPos % (player != null && musicPlayer.isPrepared ? player.getDuration() : -1));

            }
        }
    }

    @Override
    public void onPlayerTapped() {
        // The tick loop is paused only once frames are showing, but the music is paused in every
        // case.
        if (loaderView.getVisibility() == View.GONE) {
            if (!playbackTicker.paused) {
                playbackTicker.pausePlayer();
            }
        }

        musicPlayer.pausePlayback();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isSeeking = true;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        isSeeking = false;
    }

    @Override
    public void onBackPressed() {

        // Back does not leave the screen directly. It pauses playback and shows a custom exit
        // dialog whose three buttons get listener objects built with this activity, and the dialog
        // is kept in exitDialog for the dismiss handlers.
        playbackTicker.pausePlayer();

        b.b.c.g_2.a_2 dialogBuilder = new b.b.c.g_2.a_2(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_exit_preview, null);

        dialogBuilder.d(dialogView);

        View saveButton = dialogView.findViewById(R.id.btn_save_and_exit);
        saveButton.setOnClickListener(new SaveAndExitListener(this));

        View cancelButton = dialogView.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new CancelExitListener(this));

        View exitButton = dialogView.findViewById(R.id.btn_exit);
        exitButton.setOnClickListener(new DiscardExitListener(this));

        exitDialog = dialogBuilder.a();
        exitDialog.show();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.video_clicker: {
                // With pending edits, a tap restarts the render service with the current theme,
                // resizes the seek bar and end label, and calls resetPlayback. Without pending
                // edits, it toggles playback.
                if (needsRefresh) {

                    isPlaying = true;

                    isPlaying = false;

                    if (needsRefresh) {

                        // Cleared first, so the next tap toggles playback instead of rebuilding
                        // again.
                        needsRefresh = false;

                        c.c.b.d.a_2.G(getApplicationContext(), isPlaying);

                        Intent it = new Intent(this, ImageCreatorService.class);
                        it.putExtra("selected_theme", ThemeManager.getInstance().currentTheme.toString());
                        startService(it);

                        seekBar.setProgress(playPosition);

                        int endSeconds = (int) ((ClipManager.getInstance().clips.size() - 1) * secondsPerImage);

                        seekBar.setMax((ClipManager.getInstance().clips.size() - 1) * 30);
                        endTimeView.setText(String.format("%02d:%02d", endSeconds / 60, endSeconds % 60));

                        resetPlayback();
                    }

                } else {

                    // Clicking on video pauses/ or starts playing, unless frames are still loading.
                    if (loaderView.getVisibility() != View.VISIBLE) {
                        if (playbackTicker.paused) {
                            playbackTicker.startPlayer();
                        } else {
                            playbackTicker.pausePlayer();
                        }
                    }
                }
                break;
            }
        }
    }

    public void onNoInternetClicked(View v) {
        // Shows the network-aware toast, then closes the exit dialog.
        showAdLoadError();
        exitDialog.dismiss();
    }

    public void onDismissDialogClicked(View v) {
        exitDialog.dismiss();
    }

    public void onCancelDialogClicked(View v) {
        exitDialog.dismiss();
    }

    // Saves the draft and leaves the editor
    public void onSaveAndExitClicked(View v) {
        exitDialog.dismiss();

        saveDraft();

        // Set after saving, so onStop, which runs as the activity finishes, does not save a second
        // time.
        skipSave = true;

        MyApplication context = MyApplication.instance;

        // Shared singletons are reset so that the next editor session starts with no clips, no
        // tracks and 3 s per image.
        ClipManager.getInstance().clips.clear();
        MusicTrackList.getInstance().tracks.clear();
        playbackTicker.resetPlayer();

        RenderQueue.getInstance().frames.clear();

        TimingManager timingManager = TimingManager.getInstance();
        timingManager.duration = 3;

        timingManager.applyDuration(3);

        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        mNotifyMgr.cancel(1001);

        Intent intent = new Intent();
        // Same result extra as onDeleteDraftClicked, so the caller gets an identical result from
        // both exits.
        intent.putExtra("is_delete_draft", true);
        setResult(RESULT_OK, intent);

        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    // Deletes the draft and its generated images, then leaves the editor
    public void onDeleteDraftClicked(View v) {

        exitDialog.dismiss();
        // Set first, so the draft is not saved back after its row is deleted.
        skipSave = true;

        DraftDbHelper.getInstance(this).deleteDraft(draftId);

        String saveDirectory = c.c.b.d.a_2.w();

        // Only files whose path starts with the directory returned by w() are deleted; other image
        // files are kept on disk.
        for (ImageClip clip : ClipManager.getInstance().clips) {
            if (clip.path.startsWith(saveDirectory)) {
                File file = new File(clip.path);
                if (file.exists()) {
                    file.delete();
                }
            }
        }

        ClipManager.getInstance().clips.clear();
        MusicTrackList.getInstance().tracks.clear();

        Intent intent = new Intent();
        intent.putExtra("is_delete_draft", true);
        setResult(RESULT_OK, intent);

        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * Finishes the screen; the error dialog shown for a broken draft uses it.
     */
    public void closeActivity() {
        finish();
    }

    /**
     * Finishes the screen; the error dialog shown for a new project with too few clips uses it.
     */
    public void exitScreen() {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only a successful return from the ProgressActivity started with code 410 marks the
        // preview for rebuilding on the next tap.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 410: {
                    MyApplication context = MyApplication.instance;
                    needsRefresh = true;
                    break;
                }
            }
        }
    }

    // Formats a duration given in milliseconds as [h:]mm:ss
    private String timeConversion(int duration) {

        // Example: 125000 gives 0 hours, 2 minutes and 5 seconds, shown as "02:05"; 3725000 gives
        // "1:02:05". Hours are not zero-padded and appear only when above zero.
        long SECONDS = duration / 1000 % 60;
        long MINUTES = duration / (60 * 1000) % 60;
        long HOURS = duration / (60 * 60 * 1000);

        String secondsString = (SECONDS < 10) ? "0" + SECONDS : "" + SECONDS;
        String minutesString = (MINUTES < 10) ? "0" + MINUTES : "" + MINUTES;
        String hoursString = "" + HOURS;

        String result = "";

        if (HOURS > 0) {
            result += hoursString + ":";
        }

        return result + minutesString + ":" + secondsString;
    }

    /**
     * f() reports 6 pages, and j() maps positions 0 to 5 to fragments in the same order as
     * tabTitles and the icon arrays; any other position returns null.
     */
    public class PreviewPagerAdapter extends b.m.a.q {

        public PreviewPagerAdapter(b.m.a.j fm) {
            super(fm);
        }

        @Override
        public int f() {
            return 6;
        }

        @Override
        public Fragment j(int position) {

            switch (position) {
                case 0:
                    return new TransitionFragment();
                case 1:
                    return new TimeFragment();
                case 2:
                    return new MusicFragment();
                case 3:
                    return new FrameFragment();
                case 4:
                    return new EffectFragment();
                case 5:
                    return new EditPhotoFragment();
            }

            return null;
        }
    }

    @Override
    public int getLayoutResId() {
        // Layout for this screen; it has to contain every view id that setupPreview looks up.
        return R.layout.fragment_preview;
    }

    /**
     * Carries the ArrayList<String> type so setupPreview can decode image_transition; its field b
     * is what gets passed to the decoder.
     */
    public class StringListTypeToken extends c.c.e.b0.a_2<ArrayList<String>> {
    }

}
