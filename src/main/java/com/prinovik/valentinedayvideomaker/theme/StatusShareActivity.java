/*
 * Plays a finished video on a loop and offers buttons to share it with WhatsApp, Facebook,
 * Instagram or any app through a chooser, with an adaptive banner ad below. In onCreate, the
 * "Edit" module copies the given video into the status folder under a time-stamped name and
 * registers it with the media store; any other module plays the given path as it is.
 * Share_Video_Path is read by both playback and sharing. The player is built by setupPlayer,
 * released in onPause or onDestroy, and built again in onResume, so it only exists while the
 * activity is in the foreground.
 */
package com.prinovik.valentinedayvideomaker.theme;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.ui.StyledPlayerControlView;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.prinovik.valentinedayvideomaker.GeneralValues;
import com.prinovik.valentinedayvideomaker.MyApplication;
import com.prinovik.valentinedayvideomaker.R;
import com.prinovik.valentinedayvideomaker.slideshow.FileOperation;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class StatusShareActivity extends AppCompatActivity implements View.OnClickListener, StyledPlayerControlView.VisibilityListener {

    CardView cv_player;
    TextView failedvideo;
    /**
     * Path of the video that is played and shared. It is set in onCreate before the first
     * setupPlayer call, and read by createMediaItems and onClick.
     */
    String Share_Video_Path;
    public ImageView img_playpause;
    private MyApplication myApplication;
    private SimpleExoPlayer exoplayer;
    private StyledPlayerView player_view;
    private List<MediaItem> mediaItems;
    /**
     * isPlaying follows playWhenReady as it is toggled by taps on the video surface. isLoading is
     * set true before each setupPlayer call and cleared on the first STATE_READY.
     */
    private boolean isPlaying = true,isLoading = true;

    private AdView mAdView;

    private FrameLayout adContainerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_activity_video_share);

        myApplication = (MyApplication) getApplication();

        if (getIntent().getExtras() != null) {
            Share_Video_Path = getIntent().getStringExtra("save_video_path");
        }
        // The copy is named Video_ plus the time in HHmmss_ddMMyy form, English locale, plus .mp4,
        // so a new name is made each second.
        if (getIntent().getStringExtra("Module").equals("Edit")) {
            try {
                File rootFile = GeneralValues.GetStatus();
                File file = new File(rootFile, "Video_" + new SimpleDateFormat("HHmmss_ddMMyy", Locale.ENGLISH).format(new Date()) + ".mp4");
                // The path is set once the copy has run, so a failed copy plays and shares the given
                // file.
                FileOperation.copyFile(new File(getIntent().getStringExtra("save_video_path")), file);
                Share_Video_Path = file.getAbsolutePath();
                // Reached only if copyFile returned without throwing.
                GeneralValues.MainActivityRestart = true;
                try {
                    // From Android R the file URI is broadcast for scanning. Below R, a row is
                    // inserted straight into MediaStore.Video with size, type and times, and the
                    // returned content URI is broadcast. date_modified and date_added are in
                    // seconds (millis / 1000), while datetaken stays in milliseconds.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(Share_Video_Path))));
                    } else {
                        long length = new File(Share_Video_Path).length();
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("_data", Share_Video_Path);
                        contentValues.put("_size", length);
                        contentValues.put("mime_type", "video/*");
                        contentValues.put("date_modified", System.currentTimeMillis() / 1000);
                        contentValues.put("date_added", System.currentTimeMillis() / 1000);
                        contentValues.put("datetaken", System.currentTimeMillis());
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues));
                        sendBroadcast(intent);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            Share_Video_Path = getIntent().getStringExtra("save_video_path");
        }

        cv_player = findViewById(R.id.cv_player);
        failedvideo = findViewById(R.id.failedvideo);
        img_playpause = findViewById(R.id.img_playpause);
        player_view = findViewById(R.id.player_view);
        player_view.setControllerVisibilityListener(this);
        // The built-in controller is off, and play/pause is handled by the surface tap listener
        // set in setupPlayer.
        player_view.setUseController(false);
        player_view.requestFocus();

        isLoading = true;
        // onResume runs right after onCreate, so setupPlayer is called twice. The second call
        // finds exoplayer already built and only sets the media item again and prepares.
        setupPlayer();

        if (player_view != null) {
            player_view.onResume();
        }

        findViewById(R.id.top_bar_back_button).setOnClickListener(this);
        findViewById(R.id.ll_whatsapp).setOnClickListener(this);
        findViewById(R.id.ll_facebook).setOnClickListener(this);
        findViewById(R.id.ll_instagram).setOnClickListener(this);
        findViewById(R.id.ll_more).setOnClickListener(this);

        adContainerView = findViewById(R.id.ad_view_container);
        // Since we're loading the banner based on the adContainerView size, we need to wait until this
        // view is laid out before we can get the width.
        adContainerView.post(new Runnable() {
            @Override
            public void run() {
                loadBanner();
            }
        });
    }

    /**
     * Called when leaving the activity
     */
    @Override
    public void onPause() {
        super.onPause();
        // The player is released here rather than only in onDestroy, so it holds no decoder while
        // in the background. onResume then builds a new one.
        if (player_view != null) {
            player_view.onPause();
        }
        if (exoplayer != null) {
            exoplayer.release();
            exoplayer = null;
            mediaItems = Collections.emptyList();
        }
    }

    /**
     * Called when the activity is finished
     */
    @Override
    public void onDestroy() {
        if (player_view != null) {
            player_view.onPause();
        }
        // This normally finds exoplayer already null after onPause, and only releases it if
        // onPause did not. The banner ad is destroyed only here.
        if (exoplayer != null) {
            exoplayer.release();
            exoplayer = null;
            mediaItems = Collections.emptyList();
        }
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Called when the activity comes back to the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        // exoplayer is null after onPause, so this builds a fresh player starting from the
        // beginning of the video.
        isLoading = true;
        setupPlayer();
        if (player_view != null) {
            player_view.onResume();
        }
    }

    @Override
    public void onVisibilityChange(int visibility) {
    }

    /**
     * @return List of MediaItem
     */
    private List<MediaItem> createMediaItems() {
        List<MediaItem> mediaItems = new ArrayList<>();
        // The list always holds exactly one item, built from the current Share_Video_Path.
        mediaItems.add(createMediaItem(Uri.parse(Share_Video_Path)));
        return mediaItems;
    }

    /**
     * @return MediaItem
     */
    private static MediaItem createMediaItem(Uri uri) {
        return new MediaItem.Builder().setUri(uri).build();
    }

    /**
     * Sets up the Exoplayer
     */
    public void setupPlayer() {
        // The player, its listener and the tap handler are created only when no player exists.
        // Later calls skip this block and only reload the item.
        if (exoplayer == null) {
            // Any failure text from an earlier player is hidden until a new error arrives.
            failedvideo.setVisibility(View.INVISIBLE);
            mediaItems = createMediaItems();
            if (mediaItems.isEmpty()) {
                return;
            }
            exoplayer = new SimpleExoPlayer.Builder(this, myApplication.buildRenderersFactory(false)).build();
            exoplayer.addListener(new Player.EventListener() {
                @Override
                public void onPlaybackStateChanged(int playbackstate) {
                    // The video card is shown and the error text hidden only once playback can
                    // start.
                    if (playbackstate == Player.STATE_READY) {
                        img_playpause.setVisibility(View.INVISIBLE);
                        failedvideo.setVisibility(View.INVISIBLE);
                        cv_player.setVisibility(View.VISIBLE);
                        if (Player.STATE_READY == playbackstate && isLoading) {
                            isLoading = false;
                        }
                    }

                }

                @Override
                public void onPlayerError(ExoPlaybackException exoPlaybackException) {
                    // An error shows the failure text and hides the video card.
                    failedvideo.setVisibility(View.VISIBLE);
                    cv_player.setVisibility(View.INVISIBLE);
                    if (isSourceError(exoPlaybackException)) {
                        setupPlayer();
                    }
                }
            });

            // Passing true lets the player request and give up audio focus itself.
            exoplayer.setAudioAttributes(AudioAttributes.DEFAULT, true);
            exoplayer.setPlayWhenReady(true);
            // isPlaying starts true to match autoplay, so the first tap pauses.
            isPlaying = true;
            player_view.setPlayer(exoplayer);
            // The tap toggle is attached only when the view has a surface view to click.
            if (player_view.getVideoSurfaceView() != null)
                player_view.getVideoSurfaceView().setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // A tap after the player was released does nothing.
                        if (exoplayer == null) {
                            return;
                        }
                        // Pausing shows img_playpause, and resuming hides it again.
                        if (isPlaying) {
                            img_playpause.setVisibility(View.VISIBLE);
                            exoplayer.setPlayWhenReady(false);
                            isPlaying = false;
                            return;
                        }
                        isPlaying = true;
                        exoplayer.setPlayWhenReady(true);
                        img_playpause.setVisibility(View.INVISIBLE);
                    }
                });
        }
        // resetPosition false keeps the current position when an existing player is reloaded.
        // REPEAT_MODE_ONE loops the single video without end.
        exoplayer.setMediaItems(mediaItems, false);
        exoplayer.setRepeatMode(Player.REPEAT_MODE_ONE);
        exoplayer.prepare();
    }

    /**
     * @return boolean checking ExoPlaybackException
     */
    public static boolean isSourceError(ExoPlaybackException exoPlaybackException) {
        // Errors of any type other than TYPE_SOURCE return false at once.
        if (exoPlaybackException.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }

        Throwable cause = exoPlaybackException.getSourceException();
        while (cause != null) {
            cause = cause.getCause();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // The File is built from Share_Video_Path for every click, including the back button.
        File file = new File(Share_Video_Path);
        int id = v.getId();
        if (id == R.id.top_bar_back_button) {
            onBackPressed();
        } else if (id == R.id.ll_whatsapp) {
            // Each app button first checks that the target app is installed. If it is not, it
            // shows a toast and sends nothing.
            if (verifyPackage("com.whatsapp")) {
                shareVideoWithPackage(file, "com.whatsapp");
            } else {
                Toast.makeText(getApplicationContext(), "Application not found!!!", Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.ll_facebook) {
            if (verifyPackage("com.facebook.katana")) {
                shareVideoWithPackage(file, "com.facebook.katana");
            } else {
                Toast.makeText(getApplicationContext(), "Application not found!!!", Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.ll_instagram) {
            if (verifyPackage("com.instagram.android")) {
                shareVideoWithPackage(file, "com.instagram.android");
            } else {
                Toast.makeText(getApplicationContext(), "Application not found!!!", Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.ll_more) {
            try {
                // "More" sends the same video and text as the app buttons, but without a target
                // package, through the system chooser.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("video/*");
                // From Android N a content URI from FileProvider is used, because file URIs passed
                // to other apps throw there. The authority string must match the declared
                // provider.
                Uri photoURI = android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N ?
                        Uri.fromFile(file) :
                        FileProvider.getUriForFile(this, "com.prinovik.valentinedayvideomaker.provider", file);

                share.putExtra(Intent.EXTRA_STREAM, photoURI);
                // The text is share_string and play_store_link joined by one space.
                share.putExtra(android.content.Intent.EXTRA_TEXT, GeneralValues.share_string+" "+ GeneralValues.play_store_link);
                startActivity(Intent.createChooser(share, "Share"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * To verify package exist or not
     *
     * @param packageName package to look up
     * @return true if the package is installed
     */
    private boolean verifyPackage(String packageName) {
        try {
            // getApplicationInfo throws NameNotFoundException when the package is not installed,
            // which turns into false.
            getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Function use for sharing video with available package
     *
     * @param file video to share
     * @param packageName package of the target app
     */
    public void shareVideoWithPackage(File file, String packageName) {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("video/*");
            Uri photoURI = android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N ?
                    Uri.fromFile(file) :
                    FileProvider.getUriForFile(this, "com.prinovik.valentinedayvideomaker.provider", file);
            // setPackage sends the intent only to that app. If it cannot handle it, startActivity
            // throws, and the catch below only logs it.
            share.setPackage(packageName);
            share.putExtra(Intent.EXTRA_STREAM, photoURI);
            share.putExtra(android.content.Intent.EXTRA_TEXT, GeneralValues.share_string+" "+GeneralValues.play_store_link);
            startActivity(share);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Method to load banner ad.
     */
    private void loadBanner() {
        // Create the ad view.
        mAdView = new AdView(this);
        // removeAllViews keeps the container to a single ad view even if this runs again.
        mAdView.setAdUnitId(getString(R.string.BannerAd));
        adContainerView.removeAllViews();
        adContainerView.addView(mAdView);

        // The size is read after the container is laid out, because loadBanner runs from
        // adContainerView.post.
        AdSize adSize = getAdSize();
        // Set the adaptive ad size to the ad view.
        mAdView.setAdSize(adSize);

        AdRequest adRequest =
                new AdRequest.Builder()
                        .build();

        // Start loading the ad in the background.
        mAdView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Pixels are turned into dp for the adaptive size, with the fraction dropped. For example,
        // a width of 1080 px at density 2.75 gives 392 dp.
        int adWidth = (int) (adWidthPixels / density);

        // Get Adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }
}
