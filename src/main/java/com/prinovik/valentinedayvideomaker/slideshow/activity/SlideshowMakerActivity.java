/*
 * Drives the preview screen of a slideshow: it starts ImageCreatorService for the chosen theme,
 * then a VideoAnimation runnable posted on a Handler steps through the frames collected in
 * myapp.videoImages while SlideMusicPlayer plays a soundtrack kept close to the current frame. The
 * field progress is the shared clock, counting 50 ticks per image, and the seek bar, the time
 * labels and the music seek math all read it. Changing the theme, frame overlay, per-image
 * duration or music resets that clock; a theme change also clears the frames and restarts
 * generation. Broadcast receivers handle failure actions and a deferred theme change. Saving
 * writes the scaled overlay to disk and hands the chosen file name to ProgressActivity.
 */
package com.prinovik.valentinedayvideomaker.slideshow.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.prinovik.valentinedayvideomaker.CustomEditText;
import com.prinovik.valentinedayvideomaker.GeneralValues;
import com.prinovik.valentinedayvideomaker.MyApplication;
import com.prinovik.valentinedayvideomaker.R;
import com.prinovik.valentinedayvideomaker.slideshow.ImageCreatorService;
import com.prinovik.valentinedayvideomaker.slideshow.THEMES;
import com.prinovik.valentinedayvideomaker.slideshow.data.ImageData;
import com.prinovik.valentinedayvideomaker.slideshow.data.MusicData;
import com.prinovik.valentinedayvideomaker.slideshow.fragment.ThemeFragment;
import com.prinovik.valentinedayvideomaker.slideshow.utils.AppUtils;
import com.prinovik.valentinedayvideomaker.slideshow.utils.PrefUtils;
import com.prinovik.valentinedayvideomaker.slideshow.utils.SharedPrefs;
import com.prinovik.valentinedayvideomaker.slideshow.utils.SlideMusic;
import com.prinovik.valentinedayvideomaker.slideshow.utils.SlideMusicList;
import com.prinovik.valentinedayvideomaker.slideshow.utils.SlideMusicPlayer;
import com.prinovik.valentinedayvideomaker.slideshow.utils.Utils;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class SlideshowMakerActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Running total of the bytes passed through DeleteFile. This class only ever adds to it, so it
     * grows across every cleanup in the process.
     */
    public static long deletedBytes;
    /**
     * SaveVideo builds this intent before PassAdManagerIntent launches it, so it must be assigned
     * before either ad path runs.
     */
    Intent ActivityIntent;
    private AlertDialog alertdialog;
    private Dialog dialog;
    /**
     * Created anew each time showSaveDialog builds its dialog. SaveVideo reads the trimmed name
     * from it, so it must still hold the dialog's field when saving.
     */
    CustomEditText filename_edittext;
    /**
     * Loading overlay. Its visibility also acts as a gate: taps on the video are ignored and the
     * next button only shows a toast while it is visible.
     */
    private View flLoader;
    private ImageView ivFrame;
    public View ivPlayPause;
    LinearLayout ll_speedtime;
    /**
     * When set, ShowAdManagerInterstitial shows this ad. When null, the hand-off goes straight to
     * the next screen.
     */
    private InterstitialAd mInterstitialAd;
    public MyApplication myapp;

    public ImageView previewImageView1;

    RecyclerView rvFrame;
    RecyclerView rvTheme;

    public SeekBar sbPlayTime;
    public ArrayList<ImageData> selected_image_list;
    private SlideMusic slidemusic;
    public SlideMusicPlayer slidemusicplayer;
    public TextView tvEndTime;
    public TextView tvTime;
    /**
     * Drawable resource id of the chosen frame overlay, or -1 for no overlay. SaveVideo renders
     * the overlay to a file only when this is not -1.
     */
    private int video_frame;
    /**
     * Hysteresis flag for updatePlayback. It turns on once enough frames are buffered ahead of
     * playback and off again when playback catches up, so the loader does not flicker on every
     * tick.
     */
    private boolean playReady = false;
    public final Handler playbackHandler = new Handler();
    /**
     * Updated by the fade listeners in VideoAnimation.play: false while the icon is fading out,
     * true once it is hidden.
     */
    public boolean playIconHidden = false;
    /**
     * True while the user drags sbPlayTime. updatePlayback then leaves the bar alone, and
     * onProgressChanged clamps the drag and resyncs the music.
     */
    private boolean trackingTouch = false;

    /**
     * Playback clock in ticks, 50 per image. It is both the index into myapp.videoImages and the
     * seek bar position. With 5 images it runs from 0 to 200.
     */
    public int progress = 0;
    /**
     * Set when PreviewThemeMusic had to wait because MyApplication.ThemeChange was raised. A later
     * action_change_theme broadcast then calls PreviewThemeMusic again.
     */
    public boolean ApplyTheme = false;
    /**
     * Seconds each image stays on screen. It scales the tick delay, the time labels and the music
     * seek positions.
     */
    public float video_time = 2.0f;
    public int frame_position = 0;
    public int theme_position = 0;
    /**
     * Set when the activity is recreated from saved state. The first PreviewThemeMusic call then
     * consumes it and raises MyApplication.isBreak.
     */
    private boolean restoredFromState = false;
    /**
     * Also set on recreation. PlayMusic uses it to reload user-chosen music data once, because the
     * music-list player state is not rebuilt otherwise.
     */
    private boolean restoredMusicPending = false;

    /**
     * Registered under four actions in onCreate. It handles the two creation-failure actions
     * (toast and finish), the low-storage action (full reset) and the theme-change action
     * (deferred preview retry).
     */
    private final BroadcastReceiver MyReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                String action = intent.getAction();
                // Starts as a value that no branch below handles, so an action that matches none
                // of the four names does nothing.
                char c = 65535;
                // Compares the action's hashCode first and confirms it with equals, so two strings
                // with the same hash can never be mistaken for each other.
                int action2 = action.hashCode();
                if (action2 != -1731552285) {
                    if (action2 != -174961984) {
                        if (action2 != -64166151) {
                            if (action2 == 1709026184 && action.equals("action_not_enough_space_storage")) {
                                c = 1;
                            }
                        } else if (action.equals("fail_stop_service")) {
                            c = 0;
                        }
                    } else if (action.equals("action_create_image_failed_v2")) {
                        c = 2;
                    }
                } else if (action.equals("action_change_theme")) {
                    c = 3;
                }
                if (c == 0) {
                    Toast.makeText(SlideshowMakerActivity.this.getApplicationContext(), R.string.create_video_faild, Toast.LENGTH_SHORT).show();
                    SlideshowMakerActivity.this.finish();
                } else if (c == 1) {
                    Toast.makeText(SlideshowMakerActivity.this.getApplicationContext(), SlideshowMakerActivity.this.getString(R.string.storage_space_not_enough), Toast.LENGTH_SHORT).show();
                    SlideshowMakerActivity.this.videoanimation.SetStartEndTime();
                    SlideshowMakerActivity.this.myapp.videoImages.clear();
                    SlideshowMakerActivity.this.myapp.selected_theme = THEMES.Shine;
                    SlideshowMakerActivity.this.myapp.SetVideoTime(2.0f);
                    MyApplication.isBreak = true;
                    // A null callback means CleanStorage has nothing to notify when it returns.
                    SlideshowMakerActivity.CleanStorage(SlideshowMakerActivity.this, (ThemeFragment.ThemeCallback) null);
                    ((NotificationManager) SlideshowMakerActivity.this.getSystemService(NOTIFICATION_SERVICE)).cancel(1001);
                    SlideshowMakerActivity.this.setResult(-1);
                    SlideshowMakerActivity.this.finish();
                } else if (c != 2) {
                    // Only retries when PreviewThemeMusic earlier returned early and set
                    // ApplyTheme.
                    if (c == 3 && SlideshowMakerActivity.this.ApplyTheme) {
                        SlideshowMakerActivity.this.PreviewThemeMusic();
                    }
                } else {
                    SlideshowMakerActivity slideshowMakerActivity = SlideshowMakerActivity.this;
                    Toast.makeText(slideshowMakerActivity, slideshowMakerActivity.getString(R.string.create_video_faild), Toast.LENGTH_SHORT).show();
                    SlideshowMakerActivity.this.finish();
                }
            }
        }
    };

    /**
     * The only runnable posted on playbackHandler. removeCallbacks uses this same instance to
     * cancel pending ticks.
     */
    public final VideoAnimation videoanimation = new VideoAnimation();
    /**
     * Only OnThemeClick fills this list, and ApplyTheme indexes it, so a theme must be clicked
     * before ApplyTheme runs.
     */
    private ArrayList<THEMES> theme_list = new ArrayList<>();
    /**
     * Set by OnThemeClick when a theme tap arrives while MyApplication.ThemeChange is raised.
     * ThemeReceiver applies the pending theme when the next action_change_theme broadcast arrives.
     */
    public boolean themeChangePending = false;
    /**
     * Theme index remembered by OnThemeClick for a deferred apply.
     */
    public int position = 0;
    /**
     * Receives action_change_theme alongside MyReceiver. It acts only when a theme tap is pending:
     * it clears the flag first, then applies the remembered position.
     */
    private final BroadcastReceiver ThemeReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null && intent.getAction().equals("action_change_theme") && SlideshowMakerActivity.this.themeChangePending) {
                SlideshowMakerActivity.this.themeChangePending = false;
                SlideshowMakerActivity slideshowMakerActivity = SlideshowMakerActivity.this;
                slideshowMakerActivity.theme_position = slideshowMakerActivity.position;
                SlideshowMakerActivity slideshowMakerActivity2 = SlideshowMakerActivity.this;
                slideshowMakerActivity2.ApplyTheme(slideshowMakerActivity2.position);
            }
        }
    };
    /**
     * Seconds per image for each tick of time_seek_bar, in tick order. The tick labels set in
     * onCreate must stay in the same order.
     */
    private final float[] time_list = {1.5f, 1.6f, 1.7f, 1.8f, 1.9f, 2.0f, 2.5f, 3.0f};

    /**
     * Self-reposting playback tick. Each run advances one frame through updatePlayback and posts
     * itself again unless paused. Pausing only sets the flag, so the tick already scheduled still
     * runs once before the chain stops.
     */
    class VideoAnimation implements Runnable {
        boolean paused = false;

        VideoAnimation() {
        }

        public boolean isPause() {
            return this.paused;
        }

        /**
         * Pauses the music, then fades the play/pause icon in over 500 ms. An
         * IllegalStateException from the player is printed and otherwise ignored.
         */
        public void pause() {
            this.paused = true;
            try {
                SlideshowMakerActivity.this.slidemusicplayer.PauseMusic();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
            alpha.setDuration(500);
            alpha.setFillAfter(true);
            SlideshowMakerActivity.this.ivPlayPause.startAnimation(alpha);
            alpha.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                    SlideshowMakerActivity.this.ivPlayPause.setVisibility(View.VISIBLE);
                }
            });
        }

        /**
         * Resumes the music near the current tick and restarts the tick chain. The delay is
         * video_time × 20 ms: at 2.0 s per image that is 40 ms per tick, and 50 ticks make 2 s per
         * image. At 1.5 s per image it is 30 ms per tick.
         */
        public void play() {
            this.paused = false;
            SlideshowMakerActivity.this.SetMusicTimeAndPlay();
            SlideshowMakerActivity.this.playbackHandler.postDelayed(SlideshowMakerActivity.this.videoanimation, Math.round(SlideshowMakerActivity.this.video_time * 20.0f));
            AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
            alpha.setDuration(500);
            alpha.setFillAfter(true);
            alpha.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    SlideshowMakerActivity.this.ivPlayPause.setVisibility(View.INVISIBLE);
                    SlideshowMakerActivity.this.playIconHidden = true;
                }

                public void onAnimationStart(Animation animation) {
                    SlideshowMakerActivity.this.ivPlayPause.setVisibility(View.VISIBLE);
                    SlideshowMakerActivity.this.playIconHidden = false;
                }
            });
            SlideshowMakerActivity.this.ivPlayPause.startAnimation(alpha);
        }

        /**
         * Rewinds to the start in a paused state. It stops the music, reloads the first entry of
         * the music list, zeroes the bar and the elapsed label, and recomputes the end label.
         */
        public void SetStartEndTime() {
            pause();
            SlideshowMakerActivity.this.slidemusicplayer.StopMusic();
            SlideshowMakerActivity.this.SetMusicData();
            SlideshowMakerActivity.this.progress = 0;
            SlideshowMakerActivity.this.sbPlayTime.setProgress(SlideshowMakerActivity.this.progress);
            SlideshowMakerActivity.this.tvTime.setText("00:00");
            // The end time counts image transitions, not images. For example, 5 images at 2.0 s
            // give (5−1)×2.0 = 8 s, shown as "00:08".
            int endSeconds = (int) ((SlideshowMakerActivity.this.selected_image_list.size() - 1) * SlideshowMakerActivity.this.video_time);
            SlideshowMakerActivity.this.tvEndTime.setText(String.format(Locale.US, "%02d:%02d", Integer.valueOf(endSeconds / 60), Integer.valueOf(endSeconds % 60)));
        }

        /**
         * Advances once, then reposts only while not paused. Because SetStartEndTime pauses,
         * reaching the end of the bar stops the chain.
         */
        public void run() {
            SlideshowMakerActivity.this.updatePlayback();
            if (!this.paused) {
                SlideshowMakerActivity.this.playbackHandler.postDelayed(SlideshowMakerActivity.this.videoanimation, Math.round(SlideshowMakerActivity.this.video_time * 20.0f));
            }
        }
    }

    /**
     * Shows the interstitial when one is loaded, otherwise goes straight on to the intent built by
     * SaveVideo.
     */
    private void ShowAdManagerInterstitial() {
        if (this.mInterstitialAd != null) {
            this.mInterstitialAd.show(this);
        } else {
            PassAdManagerIntent();
        }
    }

    /**
     * Starts the next screen and closes this one, so ActivityIntent must already be set.
     */
    private void PassAdManagerIntent() {
        startActivity(this.ActivityIntent);
        finish();
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.slideshow_activity_preview);
        // Recreation is only flagged here. PreviewThemeMusic and PlayMusic consume the flags later
        // in this method.
        if (bundle != null) {
            this.restoredFromState = true;
            this.restoredMusicPending = true;
        }
        // With no images there is nothing to preview, and the bar and time math below would go
        // negative, so it finishes at once.
        if (MyApplication.MyApp().GetSelectedImage().size() == 0) {
            Toast.makeText(getApplicationContext(), R.string.create_video_faild, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ((FrameLayout) findViewById(R.id.top_bar_back_button)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SlideshowMakerActivity.this.onBackPressed();
            }
        });
        ((FrameLayout) findViewById(R.id.top_bar_next_button)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Saving is only allowed once the loader is hidden. Otherwise the user is told to
                // wait for the theme to be applied.
                if (SlideshowMakerActivity.this.flLoader.getVisibility() == View.GONE) {
                    if (!SlideshowMakerActivity.this.videoanimation.isPause()) {
                        SlideshowMakerActivity.this.videoanimation.pause();
                    }
                    SlideshowMakerActivity.this.showSaveDialog();
                    return;
                }
                SlideshowMakerActivity slideshowMakerActivity = SlideshowMakerActivity.this;
                Toast.makeText(slideshowMakerActivity, slideshowMakerActivity.getString(R.string.apply_theme), Toast.LENGTH_SHORT).show();
            }
        });
        // First of several registrations of MyReceiver. A single unregisterReceiver in onDestroy
        // removes the receiver from all of its filters.
        registerReceiver(this.MyReceiver, new IntentFilter("action_change_theme"));
        this.slidemusicplayer = new SlideMusicPlayer(this);

        this.myapp = MyApplication.MyApp();
        // Drops frames left from an earlier run so the secondary progress starts counting from
        // zero.
        this.myapp.videoImages.clear();
        // Keeps the screen awake during preview.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.tvTime = (TextView) findViewById(R.id.tvTime);
        this.ivFrame = (ImageView) findViewById(R.id.ivFrame);
        this.flLoader = findViewById(R.id.flLoader);
        this.sbPlayTime = (SeekBar) findViewById(R.id.sbPlayTime);
        this.tvEndTime = (TextView) findViewById(R.id.tvEndTime);
        this.ivPlayPause = findViewById(R.id.ivPlayPause);
        this.previewImageView1 = findViewById(R.id.previewImageView1);
        this.video_time = this.myapp.GetVideoTime();
        this.sbPlayTime.setOnSeekBarChangeListener(this);
        findViewById(R.id.video_clicker).setOnClickListener(this);
        this.theme_position = MyApplication.MyApp().GetThemePosition();
        this.frame_position = MyApplication.MyApp().GetFramePosition();
        this.video_time = MyApplication.MyApp().GetVideoTime();
        this.video_frame = MyApplication.MyApp().GetVideoFrame();
        // Restores the overlay saved in MyApplication before any frames play.
        SelectedFrame(this.video_frame, this.frame_position);
        this.selected_image_list = this.myapp.GetSelectedImage();
        // Fifty ticks per transition. For example, 5 images give a maximum of 200, and
        // updatePlayback rewinds when progress reaches it.
        this.sbPlayTime.setMax((this.selected_image_list.size() - 1) * 50);
        this.tvEndTime.setText(Utils.ConvertToTime((int) ((this.selected_image_list.size() - 1) * this.video_time)));
        if (this.myapp.GetSelectedImage().size() != 0) {
            // Shows the first photo while the themed frames are still being generated.
            Glide.with(this).load(this.myapp.GetSelectedImage().get(0).imagePath).override(1080, 1080).diskCacheStrategy(DiskCacheStrategy.ALL).into(this.previewImageView1);
        }
        // Must come after sbPlayTime, tvEndTime and the other views are bound, because it resets
        // them and starts playback.
        PreviewThemeMusic();
        ((LinearLayout) findViewById(R.id.ll_theme)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SlideshowMakerActivity.this.rvFrame.setVisibility(View.INVISIBLE);
                SlideshowMakerActivity.this.ll_speedtime.setVisibility(View.INVISIBLE);
                SlideshowMakerActivity.this.rvTheme.setVisibility(View.VISIBLE);
            }
        });
        ((LinearLayout) findViewById(R.id.ll_frame)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SlideshowMakerActivity.this.ll_speedtime.setVisibility(View.INVISIBLE);
                SlideshowMakerActivity.this.rvTheme.setVisibility(View.INVISIBLE);
                SlideshowMakerActivity.this.rvFrame.setVisibility(View.VISIBLE);
            }
        });
        ((LinearLayout) findViewById(R.id.ll_music)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SlideshowMakerActivity.this.rvFrame.setVisibility(View.INVISIBLE);
                SlideshowMakerActivity.this.ll_speedtime.setVisibility(View.INVISIBLE);
                SlideshowMakerActivity.this.rvTheme.setVisibility(View.INVISIBLE);
                SlideshowMakerActivity.this.videoanimation.pause();
                SlideshowMakerActivity.this.setLoaderVisible(false);
                SlideshowMakerActivity slideshowMakerActivity = SlideshowMakerActivity.this;
                slideshowMakerActivity.startActivityForResult(new Intent(slideshowMakerActivity, MusicActivity.class), 101);
            }
        });
        this.ll_speedtime = (LinearLayout) findViewById(R.id.ll_speedtime);
        ((LinearLayout) findViewById(R.id.ll_speed)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SlideshowMakerActivity.this.rvTheme.setVisibility(View.INVISIBLE);
                SlideshowMakerActivity.this.rvFrame.setVisibility(View.INVISIBLE);
                SlideshowMakerActivity.this.ll_speedtime.setVisibility(View.VISIBLE);
            }
        });
        ((LinearLayout) findViewById(R.id.ll_swap)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                SlideshowMakerActivity.this.rvFrame.setVisibility(View.INVISIBLE);
                SlideshowMakerActivity.this.ll_speedtime.setVisibility(View.INVISIBLE);
                SlideshowMakerActivity.this.rvTheme.setVisibility(View.INVISIBLE);
                SlideshowMakerActivity.this.videoanimation.pause();
                SlideshowMakerActivity.this.setLoaderVisible(false);
                SlideshowMakerActivity slideshowMakerActivity = SlideshowMakerActivity.this;
                slideshowMakerActivity.startActivityForResult(new Intent(slideshowMakerActivity, ArrangeImageActivity.class).putExtra("android.intent.action.SEND", true), 103);
            }
        });
        registerReceiver(this.MyReceiver, new IntentFilter("fail_stop_service"));
        registerReceiver(this.MyReceiver, new IntentFilter("action_not_enough_space_storage"));
        registerReceiver(this.MyReceiver, new IntentFilter("action_create_image_failed_v2"));
        // ThemeAdapter lists every THEMES value. Its taps go through prepareThemeChange and
        // OnThemeClick.
        ThemeAdapter themeAdapter = new ThemeAdapter(this);
        this.rvTheme = (RecyclerView) findViewById(R.id.rvTheme);
        this.rvTheme.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
        this.rvTheme.setItemAnimator(new DefaultItemAnimator());
        this.rvTheme.setAdapter(themeAdapter);
        // Both receivers get action_change_theme: MyReceiver retries a deferred preview and
        // ThemeReceiver applies a deferred theme tap.
        registerReceiver(this.ThemeReceiver, new IntentFilter("action_change_theme"));
        this.rvFrame = (RecyclerView) findViewById(R.id.rvFrame);
        FrameAdapter frameAdapter = new FrameAdapter(this);
        this.rvFrame.setLayoutManager(new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false));
        this.rvFrame.setItemAnimator(new DefaultItemAnimator());
        this.rvFrame.setAdapter(frameAdapter);
        IndicatorSeekBar indicatorSeekBar = (IndicatorSeekBar) findViewById(R.id.time_seek_bar);
        indicatorSeekBar.customTickTexts(new String[]{"1.5", "1.6", "1.7", "1.8", "1.9", "2.0", "2.5", "3.0"});
        indicatorSeekBar.customTickTextsTypeface(Typeface.createFromAsset(getAssets(), GeneralValues.FontStyle));
        // Matches the stored duration to its tick by its string form, so 2.0f becomes "2.0" and
        // selects tick 5. A stored value not in time_list leaves the bar at its default.
        if (String.valueOf(this.myapp.GetVideoTime()).equals("1.5")) {
            indicatorSeekBar.setProgress(0.0f);
        } else if (String.valueOf(this.myapp.GetVideoTime()).equals("1.6")) {
            indicatorSeekBar.setProgress(1.0f);
        } else if (String.valueOf(this.myapp.GetVideoTime()).equals("1.7")) {
            indicatorSeekBar.setProgress(2.0f);
        } else if (String.valueOf(this.myapp.GetVideoTime()).equals("1.8")) {
            indicatorSeekBar.setProgress(3.0f);
        } else if (String.valueOf(this.myapp.GetVideoTime()).equals("1.9")) {
            indicatorSeekBar.setProgress(4.0f);
        } else if (String.valueOf(this.myapp.GetVideoTime()).equals("2.0")) {
            indicatorSeekBar.setProgress(5.0f);
        } else if (String.valueOf(this.myapp.GetVideoTime()).equals("2.5")) {
            indicatorSeekBar.setProgress(6.0f);
        } else if (String.valueOf(this.myapp.GetVideoTime()).equals("3.0")) {
            indicatorSeekBar.setProgress(7.0f);
        }
        indicatorSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                // The tick index maps straight into time_list. For example, tick 6 sets 2.5 s per
                // image, and SelectedTime then stores it and rewinds.
                SlideshowMakerActivity.this.video_time = SlideshowMakerActivity.this.time_list[seekParams.progress];
                SlideshowMakerActivity.this.SelectedTime();
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });
    }

    /**
     * Deletes a file or directory tree depth-first. It returns false for null or missing input;
     * otherwise it returns whether this entry itself was deleted, ignoring the results for its
     * children.
     */
    public static boolean DeleteFile(File file) {
        int length;
        if (file == null || !file.exists()) {
            return false;
        }
        if (file.isDirectory()) {
            File[] listFiles = file.listFiles();

            if (!(listFiles == null || (length = listFiles.length) <= 0)) {
                for (int i = 0; i < length; i++) {
                    // Each child's length is counted inside the recursive call.
                    DeleteFile(listFiles[i]);
                }
            }
        }
        // The length is read before deleting, because a deleted file reports zero.
        deletedBytes += file.length();
        return file.delete();
    }

    /**
     * Deletes the contents of every folder under the app's external Pictures directory but keeps
     * the folders themselves. The work is done on one background thread per folder.
     */
    public static void CleanStorage(Context context, final ThemeFragment.ThemeCallback themeCallback) {
        File file = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files != null) {
                for (final File folder : files) {
                    // Each folder gets its own thread, so cleanups run in parallel and this method
                    // does not wait for them.
                    new Thread() {
                       public void run() {
                            File[] listFiles = folder.listFiles();
                            if (listFiles != null) {
                                for (File file : listFiles) {
                                    SlideshowMakerActivity.DeleteFile(file);
                               }
                            }
                        }
                    }.start();
                }
            }
        }
        // The callback runs as soon as the threads are started, not when the deletions finish.
        if (themeCallback != null) {
            themeCallback.onComplete();
        }
    }

    /**
     * Builds the file-name dialog only if none is already showing, so repeated taps on next do not
     * stack dialogs.
     */
    private void showSaveDialog() {
        if (this.dialog == null || !this.dialog.isShowing()) {
            this.dialog = new Dialog(this, R.style.NewDialog);
            this.dialog.setContentView(R.layout.slideshowo_dialog_save_video);
            this.dialog.setCanceledOnTouchOutside(false);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width and only as tall as the
            // content.
            this.dialog.getWindow().setLayout(-1, -2);
            TextView okText = this.dialog.findViewById(R.id.ok_text);
            final TextView errorText = this.dialog.findViewById(R.id.error_message_text);
            this.filename_edittext = (CustomEditText) this.dialog.findViewById(R.id.filename_edittext);
            ((ImageView) this.dialog.findViewById(R.id.cancel_image)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (SlideshowMakerActivity.this.dialog != null && SlideshowMakerActivity.this.dialog.isShowing()) {
                        SlideshowMakerActivity.this.dialog.dismiss();
                    }
                }
            });
            // Default name from the current clock in pattern HHmmss_ddMMyy, selected in full so
            // typing replaces it.
            this.filename_edittext.setText("Video_" + new SimpleDateFormat("HHmmss_ddMMyy", Locale.ENGLISH).format(new Date()));
            this.filename_edittext.setSelection(this.filename_edittext.getText().length());
            this.filename_edittext.selectAll();
            okText.setOnClickListener(new View.OnClickListener() { 
               public void onClick(View view) {
                    // An untrimmed empty field keeps the dialog open and shows the error. Each
                    // such press adds another text watcher.
                    if (SlideshowMakerActivity.this.filename_edittext.getText().toString().isEmpty()) {
                        errorText.setVisibility(View.VISIBLE);
                        SlideshowMakerActivity slideshowMakerActivity = SlideshowMakerActivity.this;
                        slideshowMakerActivity.clearErrorOnTextChange(slideshowMakerActivity.filename_edittext, errorText);
                        return;
                    }
                    if (SlideshowMakerActivity.this.dialog != null && SlideshowMakerActivity.this.dialog.isShowing()) {
                       SlideshowMakerActivity.this.dialog.dismiss();
                    }
                    // The dialog closes before validation. A bad name only gives a toast, and the
                    // user must tap next again.
                    String name = SlideshowMakerActivity.this.filename_edittext.getText().toString().trim();
                    if (name.isEmpty() || name.matches("")) {
                        SlideshowMakerActivity slideshowMakerActivity2 = SlideshowMakerActivity.this;
                        Toast.makeText(slideshowMakerActivity2, slideshowMakerActivity2.getString(R.string.please_input_name_video), Toast.LENGTH_SHORT).show();
                    } else if (Utils.CheckSpecialCharacter(name)) {
                        SlideshowMakerActivity slideshowMakerActivity3 = SlideshowMakerActivity.this;
                        Toast.makeText(slideshowMakerActivity3, slideshowMakerActivity3.getString(R.string.name_file_can_not_contain_character), Toast.LENGTH_SHORT).show();
                    } else if (new File(AppUtils.GetSaveVideoFolderPath() + File.separator + name + ".mp4").exists()) {
                        SlideshowMakerActivity slideshowMakerActivity4 = SlideshowMakerActivity.this;
                        Toast.makeText(slideshowMakerActivity4, slideshowMakerActivity4.getString(R.string.video_name_is_exist), Toast.LENGTH_SHORT).show();
                    } else {
                       SlideshowMakerActivity.this.SaveVideo();
                    }
                }
            });
            // Once the field gains focus, the dialog's window gets a soft-input mode so the
            // keyboard can come up with it.
            this.filename_edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        if(dialog.getWindow()!=null){
                            SlideshowMakerActivity.this.dialog.getWindow().setSoftInputMode(5);
                        }
                    }
                }
            });
            this.dialog.show();
        }
    }

    /**
     * Attaches a watcher that empties the error label's text after any edit. The label's
     * visibility is left as it is.
     */
    public void clearErrorOnTextChange(EditText editText, final TextView textView) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                textView.setText("");
            }
        });
    }

    
    /**
     * One playback step, called by each tick and by seek-bar drags. The secondary progress tracks
     * how many frames exist. The frame at progress is shown only when enough frames are buffered;
     * otherwise the loader appears and the music pauses. Any exception is printed and the step
     * ends.
     */
    public synchronized void updatePlayback() {
        try {
            // At the end of the bar it rewinds through SetStartEndTime, which also pauses, so
            // playback stops at the start instead of looping.
            if (this.progress >= this.sbPlayTime.getMax()) {
                this.progress = 0;
                this.videoanimation.SetStartEndTime();
                return;
            }
            // Secondary progress shows how many frames have been generated so far
            this.sbPlayTime.setSecondaryProgress(this.myapp.videoImages.size());
            if (!this.playReady) {
                // For example, with 150 frames generated and progress 80 the lead is 70, which is
                // 60 or more, so playback becomes ready. A bar that is full of frames is ready at
                // once.
                if (this.sbPlayTime.getSecondaryProgress() - this.sbPlayTime.getProgress() >= 60 || this.sbPlayTime.getSecondaryProgress() == this.sbPlayTime.getMax()) {
                    this.playReady = true;
                }
            } else if (this.sbPlayTime.getProgress() >= this.sbPlayTime.getSecondaryProgress() || this.sbPlayTime.getSecondaryProgress() == this.sbPlayTime.getMax()) {
                this.playReady = false;
            }
            // A full set of frames always plays, whatever the readiness flag says.
            if (this.sbPlayTime.getProgress() < this.sbPlayTime.getSecondaryProgress() && this.playReady || this.sbPlayTime.getSecondaryProgress() == this.sbPlayTime.getMax()) {
                View view = this.flLoader;
                if (view != null && view.getVisibility() == View.VISIBLE) {
                    this.flLoader.setVisibility(View.GONE);
                }
                try {
                    if (this.videoanimation != null && !this.videoanimation.isPause()) {
                        this.slidemusicplayer.StartMusic();
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                // Keeps the index inside the frame list. An empty list throws here, and the outer
                // catch ends the step.
                this.progress %= this.myapp.videoImages.size();
                // A signature built from the current time gives every load a new cache key, so a
                // frame file rewritten under the same path is never served stale.
                Glide.with(this).setDefaultRequestOptions(new RequestOptions().signature(new MediaStoreSignature("image/*", System.currentTimeMillis(), 0)).diskCacheStrategy(DiskCacheStrategy.ALL)).load(this.myapp.videoImages.get(this.progress)).into(new SimpleTarget<Drawable>() {
                   public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                        SlideshowMakerActivity.this.previewImageView1.setImageDrawable(drawable);
                    }
                });
                // Advances after loading. During a drag the bar is left alone, so the user's thumb
                // is not moved.
                int i = this.progress + 1;
                this.progress = i;
                if (!this.trackingTouch) {
                    this.sbPlayTime.setProgress(i);
                }
                // Elapsed seconds = ticks / 50 × seconds per image. For example, 125 ticks at 2.0
                // s give 5 s, shown as "00:05".
                int seconds = (int) ((((float) this.progress) / 50.0f) * this.video_time);
                this.tvTime.setText(String.format(Locale.US, "%02d:%02d", Integer.valueOf(seconds / 60), Integer.valueOf(seconds % 60)));
                int size = (int) (this.video_time * ((float) (this.selected_image_list.size() - 1)));
                this.tvEndTime.setText(String.format(Locale.US, "%02d:%02d", Integer.valueOf(size / 60), Integer.valueOf((int) (((long) size) % 60))));
                return;
            }
            // Not enough frames ready yet: show the loader and hold the music
            View view2 = this.flLoader;
            if (view2 != null && view2.getVisibility() == View.GONE) {
                this.flLoader.setVisibility(View.VISIBLE);
            }
            try {
                this.slidemusicplayer.PauseMusic();
            } catch (IllegalStateException e2) {
                e2.printStackTrace();
            }
        } catch (Exception e3) {
            e3.printStackTrace();
        }
    }

    /**
     * Stops preview generation, renders the overlay if one was chosen, and hands off to
     * ProgressActivity with the typed name plus ".mp4".
     */
    private void SaveVideo() {
        MyApplication.isBreak = true;
        this.myapp.videoImages.clear();
        // Any old overlay file is deleted first, so a failed render never leaves a stale file
        // behind.
        if (this.video_frame != -1) {
            File framePath = AppUtils.framePath(this);
            if (framePath.exists()) {
                framePath.delete();
            }
            try {
                Bitmap decodeResource = BitmapFactory.decodeResource(getResources(), this.video_frame);
                int width = decodeResource.getWidth();
                int height = decodeResource.getHeight();
                Matrix matrix = new Matrix();
                // Scales each axis on its own to exactly VIDEO_WIDTH × VIDEO_HEIGHT, so the
                // overlay fills the output even if its aspect ratio changes.
                matrix.postScale(((float) MyApplication.VIDEO_WIDTH) / ((float) width), ((float) MyApplication.VIDEO_HEIGHT) / ((float) height));
                Bitmap createBitmap = Bitmap.createBitmap(decodeResource, 0, 0, width, height, matrix, false);
                FileOutputStream fileOutputStream = new FileOutputStream(framePath);
                createBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();
                createBitmap.recycle();
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Cancels pending ticks so the preview stops stepping once the screen is handed off.
        this.playbackHandler.removeCallbacks(this.videoanimation);
        this.ActivityIntent = new Intent(this.myapp, ProgressActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because the intent is built on
        // the application context.
        this.ActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.ActivityIntent.putExtra("android.intent.extra.TEXT", this.filename_edittext.getText().toString().trim() + ".mp4");
        PassAdManagerIntent();
    }

    /**
     * Runs only while the loader is hidden (0 is View.VISIBLE). It seeks forward only when the
     * music lags by more than 100 ms. For example, progress 100 at 2.0 s gives 100 × 40 = 4000 ms,
     * so the player seeks only if it is before 3900 ms.
     */
    public void SetMusicTimeAndPlay() {
        if (this.flLoader.getVisibility() != 0) {
            long progress = (long) (((float) this.sbPlayTime.getProgress()) * (((this.video_time * 1000.0f) / 50.0f)));
            if (this.slidemusicplayer.GetCurrentPosition() < progress - 100) {
                this.slidemusicplayer.SetSeekPosition(progress);
                this.slidemusicplayer.StartMusic();
            }
        }
    }

    /**
     * Loads the first entry of the shared music list into the player. When the list is empty, the
     * player and slidemusic keep their previous values.
     */
    public void SetMusicData() {
        if (SlideMusicList.SlideMusicData().GetMusicListSize() > 0) {
            this.slidemusic = SlideMusicList.SlideMusicData().GetMusicData(0);
            this.slidemusicplayer.SetSlideMusic(this.slidemusic);
        }
    }

    /**
     * Seeks to the slide position modulo the track's duration, so a slideshow longer than the track
     * wraps around the song. A drag before the music is set seeks nothing.
     */
    private void syncMusicPosition() {
        // For example, progress 100 at 2.0 s is 4000 ms; with a 3000 ms track the player seeks to
        // 1000 ms. At progress 0 nothing happens.
        int i = this.progress;
        if (i > 0 && this.slidemusic != null) {
            this.slidemusicplayer.SetSeekPosition(((long) (((int) ((((float) i) / 50.0f) * this.video_time * 1000.0f)) % this.slidemusic.duration)));
        }
    }

    /**
     * Restarts preview generation from scratch: it zeroes the clock, clears the frames, sizes the
     * bar, starts music and playback, then starts ImageCreatorService with the theme stored in
     * PrefUtils. While MyApplication.ThemeChange is raised it only records ApplyTheme and waits
     * for the broadcast.
     */
    public void PreviewThemeMusic() {
        if (this.restoredFromState) {
            this.restoredFromState = false;
            MyApplication.isBreak = true;
        }
        if (MyApplication.ThemeChange) {
            this.ApplyTheme = true;
            return;
        }
        this.ApplyTheme = false;
        this.progress = 0;
        this.myapp = MyApplication.MyApp();
        MyApplication.isBreak = false;

        this.sbPlayTime.setProgress(this.progress);
        this.myapp.videoImages.clear();
        this.selected_image_list = this.myapp.GetSelectedImage();
        // Same end-time formula as SetStartEndTime. For example, 40 images at 2.5 s give 97 s,
        // shown as "01:37".
        int size = (int) (this.video_time * ((float) (this.selected_image_list.size() - 1)));
        this.sbPlayTime.setMax((this.selected_image_list.size() - 1) * 50);
        this.tvEndTime.setText(String.format(Locale.US, "%02d:%02d", Integer.valueOf(size / 60), Integer.valueOf((int) (((long) size) % 60))));
        // Music and playback start before the service, so the first ticks show the loader until
        // frames arrive.
        PlayMusic();
        AppUtils.prepareImageFolder(this);
        this.slidemusicplayer.SetSeekPosition(0);
        // The theme goes to the service as the string PrefUtils holds, so ApplyTheme must store it
        // there first.
        Intent intent = new Intent(this, ImageCreatorService.class);
        intent.putExtra("selected_theme", PrefUtils.getSelectedTheme(this));
        startService(intent);
    }

    /**
     * Performs the same reset as the exit confirmation in onBackPressed and finishes with
     * RESULT_OK.
     */
    public void resetAndExit() {
        this.videoanimation.SetStartEndTime();
        this.myapp.videoImages.clear();
        this.myapp.selected_theme = THEMES.Shine;
        this.myapp.SetVideoTime(2.0f);
        MyApplication.isBreak = true;
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1001);
        setResult(-1);
        finish();
    }

    /**
     * Without user-chosen music, it extracts the theme's built-in track to temp.mp3 on a
     * background thread, then registers it as the only SlideMusic entry. Playback starts right
     * away, before that thread finishes.
     */
    public void PlayMusic() {
        if (!this.myapp.selectmusic) {
            new Thread() {
                @Override
                public void run() {
                    final THEMES selected_theme = SlideshowMakerActivity.this.myapp.selected_theme;
                    try {
                        File file = new File(AppUtils.getMusicFolder(SlideshowMakerActivity.this), "temp.mp3");
                        if (file.exists()) {
                            file.delete();
                        }
                        // Copies the raw resource in 1 KB chunks until read returns 0 or less,
                        // then closes both streams.
                        InputStream openRawResource = SlideshowMakerActivity.this.getResources().openRawResource(selected_theme.getMusicResId());
                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                        byte[] bytes = new byte[1024];
                        while (true) {
                            int read = openRawResource.read(bytes);
                            if (read <= 0) {
                                break;
                            }
                            fileOutputStream.write(bytes, 0, read);
                        }
                        openRawResource.close();
                        fileOutputStream.close();
                        MediaPlayer mediaPlayer = new MediaPlayer();
                        mediaPlayer.setDataSource(file.getAbsolutePath());
                        mediaPlayer.prepare();
                        final MusicData musicData = new MusicData();
                        musicData.SetMusicPath(file.getAbsolutePath());
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() { 
                            @Override
                            public void onPrepared(MediaPlayer mediaPlayer2) {
                                musicData.SetMusicDuration(mediaPlayer.getDuration());
                                mediaPlayer.stop();
                                mediaPlayer.reset();
                                mediaPlayer.release();
                            }
                        });
                        musicData.SetTitle("temp");
                        SlideMusicList.SlideMusicData().ClearMusicList();
                        // Replaces the whole music list with this one track. Its duration comes
                        // from Utils.GetMusicPathDuration, not from the MediaPlayer above.
                        SlideMusicList.SlideMusicData().SetMusicData(new SlideMusic(musicData.GetTitle(), musicData.GetMusicPath(), 0, Utils.GetMusicPathDuration(musicData.GetMusicPath())));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    SlideshowMakerActivity slideshowMakerActivity = SlideshowMakerActivity.this;
                    // The player is configured on the UI thread, after the list is filled, so
                    // SetMusicData finds the new track.
                    slideshowMakerActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SlideshowMakerActivity.this.SetMusicData();
                        }
                    });
                }
            }.start();
        } else if (this.restoredMusicPending) {
            this.restoredMusicPending = false;
            SetMusicData();
        }
        this.videoanimation.play();
    }

    /**
     * Request code 101 returns from MusicActivity and 103 from ArrangeImageActivity. Other codes
     * and cancelled results change nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 101) {
            if (requestCode == 103 && resultCode == RESULT_OK) {
                // The arranger reports whether images changed. Only then are frames regenerated;
                // otherwise the loader is hidden and playback stays paused.
                boolean reloadImage = data.getBooleanExtra("extra_reload_image", false);
                if (reloadImage) {
                    MyApplication.isBreak = true;
                    PreviewThemeMusic();
                }
                setLoaderVisible(reloadImage);
            }
        } else if (resultCode == RESULT_OK) {
            this.progress = 0;
            this.myapp.selectmusic = true;
            this.videoanimation.SetStartEndTime();
            this.videoanimation.play();
        }
    }

    /**
     * Asks before leaving. On yes it resets the shared theme and duration to their defaults,
     * clears frames, cancels notification 1001 and finishes with RESULT_OK.
     */
    public void onBackPressed() {
        final Dialog dialog2 = new Dialog(this, R.style.DarkDialogTheme);
        dialog2.setContentView(R.layout.slideshow_dialog_exit_preview);
        // The back key cannot dismiss the dialog, but a touch outside it can.
        dialog2.setCancelable(false);
        dialog2.setCanceledOnTouchOutside(true);
        TextView noButton = dialog2.findViewById(R.id.btn_no);
        TextView yesButton = dialog2.findViewById(R.id.btn_yes);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog2.dismiss();
            }
        });
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog2.dismiss();
                SlideshowMakerActivity.this.videoanimation.SetStartEndTime();
                SlideshowMakerActivity.this.myapp.videoImages.clear();
                SlideshowMakerActivity.this.myapp.selected_theme = THEMES.Shine;
                SlideshowMakerActivity.this.myapp.SetVideoTime(2.0f);
                MyApplication.isBreak = true;
                ((NotificationManager) SlideshowMakerActivity.this.getSystemService(NOTIFICATION_SERVICE)).cancel(1001);
                SlideshowMakerActivity.this.setResult(-1);
                SlideshowMakerActivity.this.finish();
            }
        });
        dialog2.show();
    }

    /**
     * A tap on the video toggles play and pause, but only while the loader is not showing.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.video_clicker && this.flLoader.getVisibility() != View.VISIBLE) {
            if (this.videoanimation.isPause()) {
                this.videoanimation.play();
            } else {
                this.videoanimation.pause();
            }
        }
    }

    public void onDestroy() {
        if (this.slidemusicplayer != null) {
            this.slidemusicplayer.StopMusic();
        }
        try {
            unregisterReceiver(this.MyReceiver);
            unregisterReceiver(this.ThemeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also cleared in MyApplication by the caller's flow; these fields only matter for this
        // instance.
        this.frame_position = 0;
        this.theme_position = 0;
        super.onDestroy();
    }

    /**
     * Leaving the screen pauses playback and hides the loader, so onResume starts from a paused,
     * clear view.
     */
    public void onPause() {
        super.onPause();
        this.videoanimation.pause();
        setLoaderVisible(false);
    }

    /**
     * Keeps the clock in step with the bar. During a drag the bar is held at or below the
     * generated frames: dragging to 150 with 90 frames sets it back to 90, and this listener runs
     * again with 90.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.progress = progress;
        if (this.trackingTouch) {
            seekBar.setProgress(Math.min(progress, seekBar.getSecondaryProgress()));
            // While playing, a drag shows the dragged frame at once instead of waiting for the
            // next tick.
            if (!(this.videoanimation == null || this.videoanimation.isPause())) {
                updatePlayback();
            }
            syncMusicPosition();
        }
        // Loops the music: once the player reaches the track's duration, it is sent back to the
        // start.
        if (this.slidemusic != null && this.slidemusicplayer.GetCurrentPosition() >= ((long) this.slidemusic.duration)) {
            this.slidemusicplayer.SetSeekPosition(0);
        }
    }

    /**
     * The loader is hidden when frames already exist beyond the current position.
     */
    public void onResume() {
        super.onResume();
        if (this.sbPlayTime.getProgress() < this.myapp.videoImages.size()) {
            this.flLoader.setVisibility(View.GONE);
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        this.trackingTouch = true;
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        this.trackingTouch = false;
    }

    /**
     * Null-safe, because it can be called before onCreate binds flLoader or after an early finish.
     */
    public void setLoaderVisible(boolean visible) {
        View view = this.flLoader;
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Lists overlay frames. Position 0 stands for no overlay, and a tap passes the drawable id and
     * position to SelectedFrame.
     */
    public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.MyViewHolder> {
        private final SlideshowMakerActivity activity;
        /**
         * Position of the last tapped overlay, used to redraw its old marker. It starts at 0.
         */
        private int frame_no = 0;
        /**
         * The -1 entry at index 0 means no overlay. SelectedFrame and SaveVideo both test for -1.
         */
        private final int[] frame_list = {-1, R.drawable.frame0, R.drawable.frame1, R.drawable.frame2, R.drawable.frame3,  R.drawable.frame4, R.drawable.frame5, R.drawable.frame6, R.drawable.frame7, R.drawable.frame8, R.drawable.frame9,  R.drawable.frame10, R.drawable.frame11,R.drawable.frame12,  R.drawable.frame13,  R.drawable.frame14,  R.drawable.frame15,  R.drawable.frame16,  R.drawable.frame17, R.drawable.frame18,  R.drawable.frame19,  R.drawable.frame20};
        private final MyApplication myApp;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public final ImageView ivBg;
            public final ImageView ivThumb;
            public final ImageView iv_select;

            public MyViewHolder(View view) {
                super(view);
                this.ivThumb = view.findViewById(R.id.ivThumb);
                this.iv_select = view.findViewById(R.id.iv_select);
                this.ivBg = view.findViewById(R.id.ivBg);
            }
        }

        /**
         * Each time an adapter is created, the "new_frame" counter in SharedPrefs goes up by one.
         * It reads the stored Integer and writes the value plus one.
         */
        public FrameAdapter(SlideshowMakerActivity slideshowMakerActivity) {
            this.activity = slideshowMakerActivity;
            this.myApp = MyApplication.MyApp();
            SharedPrefs prefs = SharedPrefs.getInstance(slideshowMakerActivity);
            SharedPrefs.getInstance(slideshowMakerActivity).put("new_frame", prefs.get("new_frame", Integer.class).intValue() + 1);
        }

        public int getItemCount() {
            return this.frame_list.length;
        }

        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new MyViewHolder(LayoutInflater.from(this.activity).inflate(R.layout.slideshow_item_frame, viewGroup, false));
        }

        /**
         * Binds the thumbnail, a tap handler and the selection marker. Only position 0 also draws
         * a preview background.
         */
        public void onBindViewHolder(final MyViewHolder myViewHolder, int position) {  
            final int frameRes = GetFrame(position);
            if (position == 0) {
                Glide.with(this.myApp).load(Integer.valueOf(frameRes)).into(myViewHolder.ivThumb);
                Glide.with(this.myApp).load(Integer.valueOf(R.drawable.preview_frame)).into(myViewHolder.ivBg);
            } else {
                myViewHolder.ivThumb.setImageResource(frameRes);
            }
            myViewHolder.ivThumb.setOnClickListener(new View.OnClickListener() { 
                @Override
                public void onClick(View view) {
                    // Tapping the frame already in use does nothing. Otherwise the overlay changes
                    // and every row is redrawn, so only the new selection shows its marker.
                    if (frameRes != FrameAdapter.this.myApp.GetVideoFrame()) {
                        int adapterPosition = myViewHolder.getAdapterPosition();
                        FrameAdapter.this.activity.frame_position = adapterPosition;
                        FrameAdapter.this.activity.SelectedFrame(frameRes, adapterPosition);
                        if (frameRes != -1) {
                            FrameAdapter.this.notifyItemChanged(FrameAdapter.this.frame_no);
                            FrameAdapter.this.notifyItemChanged(adapterPosition);
                            FrameAdapter.this.frame_no = adapterPosition;
                        }
                        FrameAdapter.this.notifyDataSetChanged();
                    }
                }
            });
            // The marker follows the activity's frame_position, not frame_no.
            if (this.activity.frame_position == position) {
                myViewHolder.iv_select.setVisibility(View.VISIBLE);
            } else {
                myViewHolder.iv_select.setVisibility(View.GONE);
            }
        }

        
        /**
         * Throws for a position outside frame_list.
         */
        public int GetFrame(int position) {
            return this.frame_list[position];
        }
    }

    /**
     * Lists every theme. A tap on a theme other than the current one stops playback, clears frames
     * and applies the theme, or defers it.
     */
    public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.MyViewHolder> {
        private final MyApplication myApp;
        private final Context mContext;
        private final ArrayList<THEMES> theme_list;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public final View clickableView;
            public final ImageView ivThumb;
            public final ImageView iv_select;

            public MyViewHolder(View view) {
                super(view);
                this.ivThumb = view.findViewById(R.id.ivThumb);
                this.iv_select = view.findViewById(R.id.iv_select);
                this.clickableView = view.findViewById(R.id.clickableView);
            }
        }

        public ThemeAdapter(Context context) {
            this.myApp = MyApplication.MyApp();
            this.mContext = context;
            // Rows follow the declaration order of THEMES, so positions line up with the list
            // OnThemeClick receives.
            this.theme_list = new ArrayList<>(Arrays.asList(THEMES.values()));
        }

        public int getItemCount() {
            return this.theme_list.size();
        }

        public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new MyViewHolder(LayoutInflater.from(this.mContext).inflate(R.layout.slideshow_item_theme, viewGroup, false));
        }

        public void onBindViewHolder(final MyViewHolder myViewHolder, int position) {
            // The position is read from the holder at bind time. The tap handler also rereads it,
            // because the row may have moved since then.
            final int positions = myViewHolder.getAdapterPosition();
            Glide.with(this.mContext).load(Integer.valueOf(this.theme_list.get(positions).getThumbResId())).into(myViewHolder.ivThumb);
            myViewHolder.iv_select.setVisibility(SlideshowMakerActivity.this.theme_position == positions ? View.VISIBLE : View.INVISIBLE);
            myViewHolder.clickableView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int adapterPosition = myViewHolder.getAdapterPosition();
                    // -1 is RecyclerView.NO_POSITION for a row being removed. Tapping the current
                    // theme does nothing.
                    if (adapterPosition != -1 && theme_list.get(positions) != myApp.selected_theme) {
                        SlideshowMakerActivity.this.prepareThemeChange();
                        SlideshowMakerActivity.this.OnThemeClick(adapterPosition, theme_list);
                        SlideshowMakerActivity.this.theme_position = adapterPosition;
                        ThemeAdapter.this.myApp.SetThemePosition(adapterPosition);
                        ThemeAdapter.this.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Cancels pending ticks, clears frames, rewinds and shows the loader before a new theme starts
     * generating.
     */
    public void prepareThemeChange() {
        MyApplication.isBreak = true;
        this.myapp.videoImages.clear();
        this.playbackHandler.removeCallbacks(this.videoanimation);
        this.videoanimation.SetStartEndTime();
        this.flLoader.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the new duration in MyApplication, then rewinds music, clock and labels. The bar
     * maximum stays the same, because ticks per image do not depend on the duration.
     */
    public void SelectedTime() {
        this.myapp.SetVideoTime(this.video_time);
        if (this.videoanimation != null) {
            try {
                this.slidemusicplayer.SetSeekPosition(0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.progress = 0;
            this.sbPlayTime.setProgress(0);
            this.tvTime.setText("00:00");
            // For example, 5 images at 1.5 s give 6 s, shown as "00:06".
            int size = (int) (this.video_time * ((float) (this.selected_image_list.size() - 1)));
            this.tvEndTime.setText(String.format(Locale.US, "%02d:%02d", Integer.valueOf(size / 60), Integer.valueOf((int) (((long) size) % 60))));
        }
    }

    /**
     * Clears frames and rewinds, then shows the loader and restarts music, so ticks wait for the
     * new theme's frames.
     */
    public void SelectedTheme() {
        MyApplication.isBreak = false;
        this.myapp.videoImages.clear();
        this.playbackHandler.removeCallbacks(this.videoanimation);
        this.videoanimation.SetStartEndTime();
        // The memory cache is cleared on the UI thread. Glide requires its disk cache to be
        // cleared off the main thread, so that runs on a worker thread.
        Glide.get(this).clearMemory();
        new Thread() {
            public void run() {
                Glide.get(SlideshowMakerActivity.this).clearDiskCache();
            }
        }.start();
        this.flLoader.setVisibility(View.VISIBLE);
        PlayMusic();
    }

    /**
     * Records the chosen theme in MyApplication and in PrefUtils, restarts playback through
     * SelectedTheme, then starts ImageCreatorService with the stored theme.
     */
    public void ApplyTheme(int position) {
        AppUtils.prepareImageFolder(this);
        this.myapp.videoImages.clear();
        this.myapp.selected_theme = this.theme_list.get(position);
        // The service receives this stored string, so it must be written before the intent is
        // built.
        PrefUtils.setSelectedTheme(this, this.myapp.selected_theme.toString());
        SelectedTheme();
        Intent intent = new Intent(this, ImageCreatorService.class);
        intent.putExtra("selected_theme", PrefUtils.getSelectedTheme(this));
        startService(intent);
    }

    /**
     * Remembers the list and position. While MyApplication.ThemeChange is raised it only marks the
     * tap pending for ThemeReceiver; otherwise it applies a theme that differs from the current
     * one.
     */
    public void OnThemeClick(int position, ArrayList<THEMES> themes) {
        this.theme_list = themes;
        this.position = position;
        if (MyApplication.ThemeChange) {
            this.themeChangePending = true;
            return;
        }
        this.themeChangePending = false;
        if (themes.get(position) != this.myapp.selected_theme) {
            ApplyTheme(position);
        }
    }

    /**
     * -1 clears the overlay. Any other value is loaded as a drawable. Either way the choice is
     * stored in MyApplication so it survives to the next screen.
     */
    public void SelectedFrame(int frameRes, int position) {
        if (frameRes == -1) {
            this.ivFrame.setImageDrawable(null);
        } else {
            Glide.with(this).load(Integer.valueOf(frameRes)).into(this.ivFrame);
        }
        this.video_frame = frameRes;
        this.myapp.SetVideoFrame(frameRes);
        this.myapp.SetFramePosition(position);
    }

    /**
     * Does the same as the music tab: pauses, hides the loader and opens MusicActivity with
     * request code 101.
     */
    public void SelectMusic() {
        this.videoanimation.pause();
        setLoaderVisible(false);
        startActivityForResult(new Intent(this, MusicActivity.class), 101);
    }

    /**
     * Does the same as the swap tab: opens the image arranger with request code 103 after pausing
     * playback.
     */
    public void EditImage() {
        this.videoanimation.pause();
        setLoaderVisible(false);
        startActivityForResult(new Intent(this, ArrangeImageActivity.class).putExtra("android.intent.action.SEND", true), 103);
    }
}
