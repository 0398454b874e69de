/*
 * Plays back a finished video whose file path arrives in the launching intent, and offers ways to
 * share that file. onCreate wires a custom VideoView to a seek bar, a thin progress bar with a
 * fading thumb, and two time labels. The playback position and the user's pause choice are kept in
 * fields so that onPause, onResume and the prepared callback can restore them. Seeking is
 * throttled through videoSeekCompleted, which the player's seek-complete callback sets again.
 * Share buttons send the same file through an ACTION_SEND intent, either pinned to one installed
 * app or through the system chooser, and an adaptive banner ad loads once its container is laid
 * out.
 */
package com.prinovik.valentinedayvideomaker.slideshow.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.prinovik.valentinedayvideomaker.AppOpenManager;
import com.prinovik.valentinedayvideomaker.GeneralValues;
import com.prinovik.valentinedayvideomaker.R;
import com.prinovik.valentinedayvideomaker.slideshow.BitmapOperation;
import com.prinovik.valentinedayvideomaker.slideshow.Miscellaneous;
import com.prinovik.valentinedayvideomaker.slideshow.UtilityClass;
import com.prinovik.valentinedayvideomaker.slideshow.VideoView;

import java.io.File;

/**
 * Implements both listener interfaces itself, so the seek bar and every clickable button are
 * routed to methods of this class.
 */
public class SlideshowShareActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
                                                                         //keys
    public static final String SOURCE_DIR_PATH_INTENT_KEY = "source_dir_path";
                                                                                    //views
    ImageView imageView;
    ViewGroup videoContentsContainer;
    VideoView videoView;
    ImageView videoThumbImageView;
    ImageView videoPlayImage;
    SeekBar videoSeekBar;
    ProgressBar videoProgressBar;
    View videoProgressBarThumb;
    TextView currentVideoTimeTextView;
    TextView videoDurationTextView;
    ValueAnimator videoProgressBarThumbHidingAnimation;
    Runnable videoProgressBarThumbHidingRunnable; //used to remove the runnable call
    /**
     * Created while the activity is built on the main thread, so the delayed hiding runnable
     * posted through it runs on the UI thread.
     */
    Handler handler = new Handler();
    private FrameLayout adContainerView;
    private AdView mAdView;
                                                   //data
    String imageSourcePath = "";
    /**
     * Chooses between the video container and the plain image view; onCreate sets it to true
     * before any view is shown.
     */
    private boolean isContentVideo;
    /**
     * True only after a tap has paused the video; onResume, onPrepared and onStopTrackingTouch
     * read it so they do not restart a video the user paused.
     */
    boolean userPausedVideo = false;
    /**
     * Saved in onPause and re-applied in onPrepared, so a player that is prepared again continues
     * from where it stopped; it is 0 on first launch.
     */
    int videoPosition = 0;
    /**
     * Gate for seeking: false while a seekTo is outstanding and set back to true by the
     * seek-complete listener. It starts true so the first drag can seek.
     */
    boolean videoSeekCompleted = true;
    String videoSourcePath = "";
    String videoThumbImagePath = "";
    private File sourceCreationFolder;
    String finalvideopath = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slideshow_activity_video_share);
        findViewById(R.id.top_bar_back_button).setOnClickListener(this);
        findViewById(R.id.ll_whatsapp).setOnClickListener(this);
        findViewById(R.id.ll_facebook).setOnClickListener(this);
        findViewById(R.id.ll_instagram).setOnClickListener(this);
        findViewById(R.id.ll_more).setOnClickListener(this);
        //initialising variables
        isContentVideo = true;
        // This path is used both for playback and as the file attached to every share intent.
        finalvideopath = getIntent().getStringExtra(SOURCE_DIR_PATH_INTENT_KEY);
        // The thumbnail is a frame taken from the video at the path passed in the intent. If that
        // throws, the thumbnail is left empty.
        videoThumbImagePath = getIntent().getStringExtra(SOURCE_DIR_PATH_INTENT_KEY);

        videoContentsContainer = (ViewGroup) findViewById(R.id.video_contents_container);
        videoView = (VideoView) findViewById(R.id.video_view);
        videoThumbImageView = (ImageView) findViewById(R.id.video_thumb_image);
        videoPlayImage = (ImageView) findViewById(R.id.video_play_image);
        videoSeekBar = (SeekBar) findViewById(R.id.video_seek_bar);
        videoProgressBar = (ProgressBar) findViewById(R.id.video_progress_bar);
        videoProgressBarThumb = findViewById(R.id.video_progress_bar_thumb);
        currentVideoTimeTextView = (TextView) findViewById(R.id.current_video_time_text);
        videoDurationTextView = (TextView) findViewById(R.id.video_duration_text);


        videoPlayImage.setVisibility(View.GONE);
        // The thumb starts invisible; showVideoProgressThumb makes it opaque and the hiding
        // animation fades it out again.
        videoProgressBarThumb.setAlpha(0f);
        //registering for seek change event on the seekbar
        videoSeekBar.setOnSeekBarChangeListener(this);

        //initialising video invisible progress bar animation
        videoProgressBarThumbHidingAnimation = ValueAnimator.ofFloat(1, 0);
        videoProgressBarThumbHidingAnimation.setDuration(200);
        videoProgressBarThumbHidingAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                videoProgressBarThumb.setAlpha((Float) animator.getAnimatedValue());
            }
        });

        //initialising video progress bar thumb hiding runnable s
        videoProgressBarThumbHidingRunnable = new Runnable() {
            @Override
            public void run() {
                videoProgressBarThumbHidingAnimation.start();
            }
        };

        imageView = (ImageView) findViewById(R.id.image_view);

        if (isContentVideo) {
            imageView.setVisibility(View.GONE);
            try {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(videoThumbImagePath);
                videoThumbImageView.setImageBitmap(retriever.getFrameAtTime());
                retriever.release();
            } catch (Exception e) {
            }
            videoView.setVideoPath(finalvideopath);
        } else {
            videoContentsContainer.setVisibility(View.GONE);
            try {
                imageView.setImageBitmap(new BitmapOperation(this).getBitmapFromPath(imageSourcePath));
            } catch (Exception e) {
            }
        }

        //On video prepared listener
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                player.setLooping(true);
                // Restores the saved position before starting, so after a pause and a new prepare
                // the video continues rather than starting from 0.
                videoView.seekTo(videoPosition);

                if (userPausedVideo)
                    videoView.pause();
                else
                    videoView.start();

                // Registered on every prepare because each prepare can hand over a new MediaPlayer
                // instance.
                player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mediaPlayer) {
                        videoSeekCompleted = true;
                    }
                });

                // Both bars use milliseconds as units. With a 15,000 ms video the seek bar reports
                // 0 to 15000, and onProgressChanged passes that value straight to seekTo.
                videoSeekBar.setMax(videoView.getDuration());
                videoProgressBar.setMax(videoView.getDuration());

                //setting video duration
                videoDurationTextView.setText(UtilityClass.stringForDuration(videoView.getDuration()));
            }
        });

        //On video info listener
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                switch (what) {
                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        // The extracted thumbnail covers the view until the first real frame is
                        // drawn. Returning false marks the info as not handled.
                        videoThumbImageView.setVisibility(View.GONE);
                        break;
                }
                return false;
            }
        });

        //registering for progress update listener
        videoView.setProgressListener(new VideoView.ProgressListener() {
            @Override
            public void onProgress(int progress) {
                // setProgress calls onProgressChanged with fromUser false, which moves the thin
                // bar, the thumb and the time label without issuing a seek.
                videoSeekBar.setProgress(progress);
            }
        });

        //registering anonymous on touch listener
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only the finger lift toggles play and pause. Returning true consumes every touch
                // event, so the down and move events are taken as well.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (userPausedVideo) {
                            videoView.start();
                            videoPlayImage.setVisibility(View.GONE);
                            hideVideoProgressThumb();
                            userPausedVideo = false;
                        } else {
                            videoView.pause();
                            videoPlayImage.setVisibility(View.VISIBLE);
                            showVideoProgressThumb();
                            userPausedVideo = true;
                        }
                        break;
                }
                return true;
            }
        });

        //on video error listener
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                //displaying an error to the user
                Miscellaneous.showSingleButtonDefaultAlert(
                        SlideshowShareActivity.this,
                        null,
                        "Sorry, problem occurred while playing this video. You can save the video and try with another video player",
                        "OK"
                );
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // a completion listener.
                return true;
            }
        });
        adContainerView = findViewById(R.id.ad_view_container);
        // Deferred with post until the container has been laid out, so getAdSize can read a real
        // width.
        adContainerView.post(new Runnable() {
            @Override
            public void run() {
                loadBanner();
            }
        });
    }

    private void loadBanner() {
        // Create a new ad view.
        mAdView = new AdView(this);
        mAdView.setAdUnitId(getString(R.string.BannerAd));

        // Clearing first leaves the new ad view as the container's only child.
        adContainerView.removeAllViews();
        adContainerView.addView(mAdView);

        AdSize adSize = getAdSize();
        // Set the adaptive ad size to the ad view.
        mAdView.setAdSize(adSize);

        // Start loading the ad in the background.
        AdRequest adRequest =
                new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Converts the container width from pixels to dp for the adaptive banner. For example, 1080 px
     * at density 2.75 gives 392.7, which is truncated to 392 dp.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;
        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public void onPause() {
        //stopping the video if there is a video present
        if (isContentVideo) {
            // Pausing before reading the position ensures the saved value matches the frame where
            // playback stopped.
            videoView.pause();
            videoPosition = videoView.getCurrentPosition();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Null when the activity is destroyed before the posted loadBanner runnable has run.
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        //starting the video if there is a video present
        if (isContentVideo) {
            // Restarts only a video that is paused for reasons other than the user's tap.
            if (videoView.isPaused() && !userPausedVideo)
                videoView.start();
        }
        super.onResume();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Playback pauses while the finger drags, so progress updates do not fight the user's
        // position.
        videoView.pause();
        showVideoProgressThumb();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            // A seek is issued only when none is pending and the jump is at least 100 ms. At 4,000
            // ms, a drag to 4,050 is ignored, while a drag to 4,300 seeks and closes the gate.
            // Later drags move the bar but do not seek until the seek completes.
            if (videoSeekCompleted) {
                if (Math.abs(progress - videoView.getCurrentPosition()) >= 100) {
                    videoSeekCompleted = false;
                    videoView.seekTo(progress);
                }
            }
        }

        videoProgressBar.setProgress(progress);
        // Places the thumb over the bar while keeping it inside both ends. At progress 5000 of
        // 10000, with a bar width of 600 and a thumb width of 20, x is the bar's x plus 0.5 × 580,
        // which is 290.
        videoProgressBarThumb.setX(videoProgressBar.getX() + ((float) videoProgressBar.getProgress() / (float) videoProgressBar.getMax()) * (videoProgressBar.getWidth() - videoProgressBarThumb.getWidth()));
        currentVideoTimeTextView.setText(UtilityClass.stringForDuration(progress));
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Resumes playback after a drag only if the user had not paused it by tapping.
        if (!userPausedVideo) {
            videoView.start();
            hideVideoProgressThumb();
        }
    }

    /**
     * Order matters here: end() jumps the animator to its final value of 0 and applies it, so
     * alpha must be set to 1 afterwards.
     */
    public void showVideoProgressThumb() {
        //removing any hiding call backs
        handler.removeCallbacks(videoProgressBarThumbHidingRunnable);

        //stopping the hiding animation
        videoProgressBarThumbHidingAnimation.end();

        //displaying the progress thumb
        videoProgressBarThumb.setAlpha(1f);
    }

    public void hideVideoProgressThumb() {
        // The thumb stays visible for 500 ms and then fades over the animator's 200 ms.
        handler.postDelayed(videoProgressBarThumbHidingRunnable, 500);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isContentVideo) {
            // The thumbnail is shown again so it covers the view until the next rendering-start
            // event hides it.
            videoView.stopPlayback();
            videoThumbImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // The three app buttons first confirm that the target package is installed, then share
        // directly to it; otherwise a toast is shown.
        int id = view.getId();
        if (id == R.id.top_bar_back_button) {
            onBackPressed();
        } else if (id == R.id.ll_whatsapp) {
            if (verifyPackage("com.whatsapp")) {
                shareVideoToPackage("com.whatsapp");
            } else {
                Toast.makeText(this, "Application not found!!!", Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.ll_facebook) {
            if (verifyPackage("com.facebook.katana")) {
                shareVideoToPackage("com.facebook.katana");
            } else {
                Toast.makeText(this, "Application not found!!!", Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.ll_instagram) {
            if (verifyPackage("com.instagram.android")) {
                shareVideoToPackage("com.instagram.android");
            } else {
                Toast.makeText(this, "Application not found!!!", Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.ll_more) {
            // The same two static fields are cleared here as in shareVideoToPackage before another
            // activity is launched.
            AppOpenManager.isShowingAd = false;
            AppOpenManager.appOpenAd = null;
            try {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/*");
                // Below API 24 a file URI is sent. From API 24 a content URI from FileProvider
                // under this authority is used, because file URIs passed to other apps are
                // rejected there.
                Uri uri = Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                        ? Uri.fromFile(new File(finalvideopath)) : FileProvider.getUriForFile(this
                        , "com.prinovik.valentinedayvideomaker.provider", new File(finalvideopath));
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent.putExtra(Intent.EXTRA_TEXT , GeneralValues.share_string+" "+GeneralValues.play_store_link);
                startActivity(Intent.createChooser(shareIntent, "Share"));
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * getApplicationInfo throws NameNotFoundException when the package is not installed, and that
     * exception becomes false.
     */
    private boolean verifyPackage(String packagename) {
        try {
            getPackageManager().getApplicationInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Builds the same intent as the generic share, but setPackage limits the chooser to the given
     * app.
     */
    public void shareVideoToPackage(String packageName) {
        AppOpenManager.isShowingAd = false;
        AppOpenManager.appOpenAd = null;
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("video/*");
            Uri uri = Build.VERSION.SDK_INT < Build.VERSION_CODES.N
                    ? Uri.fromFile(new File(finalvideopath)) : FileProvider.getUriForFile(this
                    , "com.prinovik.valentinedayvideomaker.provider", new File(finalvideopath));
            shareIntent.setPackage(packageName);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_TEXT , GeneralValues.share_string+" "+GeneralValues.play_store_link);
            startActivity(Intent.createChooser(shareIntent, "Share"));
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
