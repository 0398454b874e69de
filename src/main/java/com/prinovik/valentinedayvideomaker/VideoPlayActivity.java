/*
 * Plays a video whose path comes from the "PATH" intent extra, under a toolbar with back and share
 * actions and above a banner ad. onCreate builds the player once and registers a listener that
 * asks for transient audio focus whenever play is wanted and rewinds on state 4. The banner is
 * built after the container is laid out. The playWhenReady field carries the play wish through the
 * lifecycle: onPause saves it, onResume hands it back, and focus loss clears it. The player is
 * released and nulled in onBackPressed or onDestroy, whichever runs first.
 */
package com.prinovik.valentinedayvideomaker;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaExtractor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import b.b.c.h;

import c.c.b.b.d0;
import c.c.b.b.e0;
import c.c.b.b.j0.c_2;
import c.c.b.b.o0.f_2;
import c.c.b.b.q0.d_2;
import c.c.b.b.q0.g_2;
import c.c.b.b.q0.k;
import c.c.b.b.q0.m;
import c.c.b.b.q0.y;
import c.c.b.b.w;

import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import java.io.File;
import java.io.IOException;

public class VideoPlayActivity extends h {

    public static final int defaultIndex;
    /**
     * Read as a file path when sharing and parsed into a Uri for playback, so both uses need the
     * same plain local path.
     */
    public String videoPath;
    public FrameLayout adContainer;
    public c.c.b.c.a.h adView;
    public g_2.a_2 dataSourceFactory;
    /**
     * Stays null until onCreate builds it and goes back to null after release; the lifecycle
     * methods check for null before touching it.
     */
    public d0 player;
    public SimpleExoPlayerView playerView;
    /**
     * Starts true, is saved from the player in onPause and onBackPressed, is set false on focus
     * loss, and is handed back to the player in onResume.
     */
    public boolean playWhenReady;
    public d_2 bandwidthMeter;
    public AudioManager audioManager;
    /**
     * This one instance is passed to every focus request and to abandonAudioFocus, so the system
     * treats them as the same registration.
     */
    public AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioFocusListener();

    static {
        defaultIndex = 0;
    }

    @Override
    public void onBackPressed() {
        // The value read from the player is kept in playWhenReady before release, and the nulled
        // field stops onResume and onDestroy from using the released player.
        if (player != null) {
            playWhenReady = player.q0();
            player.a();
            player = null;
        }
        // A value of 1 reopens MainActivity with a flag asking for its home fragment; any other
        // value takes the else branch.
        if (c.f.a.d_2.a == 1) {
            Intent i = new Intent(this, MainActivity.class);
            i.putExtra("key_open_home_fragment", true);
            // NEW_TASK together with CLEAR_TASK clears every activity in the current task, this
            // one included, so Back from MainActivity does not return here.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
            finish();
        }else {
            f.a();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        TextView toolbar_title = toolbar.findViewById(R.id.toolbar_title);
        toolbar_title.setText("Preview");
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        toolbar.n(R.menu.menu_share);
        MenuItem item = toolbar.getMenu().findItem(R.id.item_share);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("video/*");

                    Uri uriForFile;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        uriForFile = Uri.fromFile(new File(videoPath));
                    } else {
                        uriForFile = FileProvider.a(VideoPlayActivity.this, "com.prinovik.valentinedayvideomaker.provider").b(new File(videoPath));
                    }
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uriForFile);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey!Check Out Valentine's Video Maker is one of the best video editor, photo slideshow maker and movie editing apps in Android Store..." + " " + "https://play.google.com/store/apps/details?id=com.example.app");
                    startActivity(Intent.createChooser(shareIntent, "Share"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning false leaves the click unconsumed, so the menu's default handling
                // still runs.
                return false;
            }
        });

        videoPath = getIntent().getStringExtra("PATH");

        // Audio Focus
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Activity State
        playWhenReady = true;

        // Create BandwidthMeter
        bandwidthMeter = new k();

        // Player DataSourceFactory
        String versionName = "?";
        // If the package lookup fails the name stays "?", which changes only the user agent
        // string.
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // keep the placeholder version name
        }
        String userAgent = "mediaPlayerSample/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ") ExoPlayerLib/2.8.0";
        // The user agent and bandwidth meter go into the data source factory that the media source
        // below reads videoUri through.
        dataSourceFactory = new m(this, userAgent, ((y) bandwidthMeter));


        // The field is always null on a new instance, so this block runs on every creation of the
        // activity.
        if (player == null) {
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

            playerView = findViewById(R.id.player_view);
            playerView.requestFocus();
            /// 1. Create a default TrackSelector
            c.c.b.b.o0.b_2 trackSelector = new c.c.b.b.o0.b_2();
            // 2. Create the player
            c.c.b.b.e_2 loadControl = new c.c.b.b.e_2();

            c.c.b.b.g_2 renderersFactory = new c.c.b.b.g_2(this);

            player = new d0(renderersFactory, trackSelector, loadControl,null);
            player.b.v0(new c.c.b.b.y.b_2() {
                @Override
                public void j(e0 timeline, Object manifest, int reason) {

                }
                @Override
                public void k(int reason) {

                }

                @Override
                public void B(boolean shuffleModeEnabled) {

                }

                @Override
                public void n() {

                }

                @Override
                public void c(boolean isLoading) {

                }

                @Override
                public void d(int repeatMode) {

                }

                @Override
                public void l(c.c.b.b.h error) {

                }

                @Override
                public void y(c.c.b.b.m0.w
                                      trackGroups, f_2 trackSelections) {

                }

                // This is the only callback in the listener with a body; the others are empty.
                // Focus is requested again each time play is wanted, so playing after a focus loss
                // takes focus back.
                @Override
                public void b(boolean playWhenReady, int playbackState) {
                    if (playWhenReady) {
                        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    }
                    // State 4 is the ended state. The player seeks back to 0 and is left paused,
                    // so the preview does not auto-replay but stays ready at the start.
                    if (playbackState == 4) {
                        // Rewind to the start and pause
                        player.j.L();
                        player.b.B0(0L);
                        player.b.j0(false);
                    }
                }

                @Override
                public void C(w parameters) {

                }
            });

            playerView.setPlayer(player);

            // The initial true is handed to the player before the media source is set.
            player.b.j0(playWhenReady);

            Uri videoUri = Uri.parse(videoPath);
            // Built from videoUri and dataSourceFactory and handed to the player right after, so
            // the player reads the video through the factory set up above.
            c.c.b.b.m0.e_2 audioSource = new c.c.b.b.m0.e_2(videoUri, dataSourceFactory, new c_2(), null, null);
            player.c(audioSource, true, true);
            // The extractor is only given the path and released unread. An IOException is printed
            // and otherwise ignored.
            MediaExtractor extractor = new MediaExtractor();
            try {
                extractor.setDataSource(videoPath);
            } catch (IOException et) {
                et.printStackTrace();
            }
            extractor.release();
        }
        adContainer = findViewById(R.id.ad_view_container);
        // post defers the banner setup until the container has been laid out, so getWidth can
        // return its real width.
        adContainer.post(new Runnable() {
            @Override
            public void run() {

                // Step 1 - Create an AdView and set the ad unit ID on it.
                adView = new c.c.b.c.a.h(VideoPlayActivity.this);
                adView.setAdUnitId(getString(R.string.BannerAd));
                // Clearing first keeps at most one banner in the container.
                adContainer.removeAllViews();
                adContainer.addView(adView);

                final Display display = getWindowManager().getDefaultDisplay();

                DisplayMetrics outMetrics = new DisplayMetrics();
                display.getMetrics(outMetrics);

                final float density = outMetrics.density;
                float widthPixels = adContainer.getWidth();

                // A width of zero means layout has not sized the container yet, so the full screen
                // width is used instead.
                if (widthPixels == 0) {
                    widthPixels = outMetrics.widthPixels;
                }

                // Converts pixels to dp for the size lookup: a 1080-pixel-wide container at
                // density 2.75 gives (int)(1080 / 2.75) = 392 dp.
                int adWidth = (int) (widthPixels / density);

                // Step 2 - Determine the ad size.
                c.c.b.c.a.f_2 adSize = c.c.b.c.a.f_2.a(VideoPlayActivity.this, adWidth);

                // Step 3 - Set the ad size on the banner.
                adView.setAdSize(adSize);


                // Step 2 - Create an ad request.
                final c.c.b.c.a.e_2.a_2 aBuilder = new c.c.b.c.a.e_2.a_2();

                // Step 3 - Make a request for a test ad. Load an ad into the AdView.
                aBuilder.a.d.add("B3EEABB8EE11C2BE770B684D95219ECB");
                c.c.b.c.a.e_2 adRequest = new c.c.b.c.a.e_2(aBuilder);

                adView.b(adRequest);


            }
        });

    }

    /**
     * Only the two loss codes act; ducking losses and gains are ignored. Since playWhenReady is
     * set false, a later onResume hands false back as well, so nothing here restarts play.
     */
    public class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                // Pause playback because the audio focus was lost.
                if (player != null) {
                    player.b.j0(false);
                    playWhenReady = false;
                }
            }

        }
    }

    @Override
    public void onDestroy() {
        // adView is set only once the posted Runnable has run, so a destroy before that finds it
        // null.
        if (adView != null) {
            adView.a();
        }
        // Back has released the player already; any other destroy releases it here.
        if (player != null) {
            player.a();
            player = null;
        }
        // Abandoned even if the player was already released, matching the request made in
        // onCreate.
        audioManager.abandonAudioFocus(audioFocusListener);
        super.onDestroy();

    }

    @Override
    public void onPause() {
        if (adView != null) {
            adView.c();
        }
        // Playback stops while the screen is away and goes on at resume as it was.
        if (player != null) {
            // The value is read from the player before false is handed to it, so onResume restores
            // what the player held rather than the forced false.
            playWhenReady = player.q0();
            player.b.j0(false);
        }
        super.onPause();

    }

    @SuppressLint("WrongConstant")
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.d();
        }
        // Once onBackPressed or onDestroy has nulled the player, nothing is restarted here.
        if (player != null) {
            player.b.j0(playWhenReady);
        }
    }
}
