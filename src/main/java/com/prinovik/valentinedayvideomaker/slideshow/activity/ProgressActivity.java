package com.prinovik.valentinedayvideomaker.slideshow.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.prinovik.valentinedayvideomaker.MainActivity;
import com.prinovik.valentinedayvideomaker.MyApplication;
import com.prinovik.valentinedayvideomaker.R;
import com.prinovik.valentinedayvideomaker.service.CreateVideoService;
import com.prinovik.valentinedayvideomaker.slideshow.ImageCreatorService;
import com.prinovik.valentinedayvideomaker.slideshow.OnProgressReceiver;
import com.prinovik.valentinedayvideomaker.slideshow.THEMES;
import com.prinovik.valentinedayvideomaker.slideshow.utils.AppUtils;
import com.prinovik.valentinedayvideomaker.slideshow.utils.PrefUtils;

import java.util.Locale;

/**
 * Renders the slideshow saved in SlideshowMakerActivity: ImageCreatorService draws the frames
 * again and CreateVideoService encodes them into "<name>.mp4". The bar gives the first 25% to the
 * frames and the rest to the encoding. When the video is made it opens SlideshowShareActivity.
 */
public class ProgressActivity extends AppCompatActivity implements OnProgressReceiver, View.OnClickListener {
    private MyApplication myapp;
    private ProgressBar progressBar;
    private TextView tvProgress;
    private TextView tvMessage;
    private String fileName;

    private final BroadcastReceiver MyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action in the filter is treated as a failure.
            String action = intent.getAction();
            if ("MusicVideoMakerFinish_create".equals(action)) {
                OnVideoCreated(intent.getStringExtra("File_path"));
            } else if ("action_not_enough_space_storage".equals(action)) {
                Toast.makeText(getApplicationContext(), R.string.storage_space_not_enough, Toast.LENGTH_SHORT).show();
                StopCreate();
            } else {
                // MusicVideoMakeraction_faild_create_video, and the frame generator's
                // fail_stop_service and action_create_image_failed_v2.
                Toast.makeText(getApplicationContext(), R.string.create_video_faild, Toast.LENGTH_SHORT).show();
                StopCreate();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slideshow_activity_progress);
        this.myapp = MyApplication.MyApp();
        this.progressBar = findViewById(R.id.progress_bar);
        this.tvProgress = findViewById(R.id.tv_progress);
        this.tvMessage = findViewById(R.id.tv_message);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        this.progressBar.setMax(100);
        // Shows 0% and the frames message before the first report arrives.
        OnCreateImage(0.0f);

        this.fileName = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        // A stop left over from the preview or from an earlier cancel must not end this run.
        MyApplication.isBreak = false;
        AppUtils.setStopRequested(this, false);
        // The preview's finished frames were cleared on save: the export waits for a new set.
        ImageCreatorService.imagesReady = false;
        // Registered before the services start, so the first progress reports reach this screen.
        this.myapp.setOnProgressReceiver(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("MusicVideoMakerFinish_create");
        intentFilter.addAction("MusicVideoMakeraction_faild_create_video");
        intentFilter.addAction("fail_stop_service");
        intentFilter.addAction("action_create_image_failed_v2");
        intentFilter.addAction("action_not_enough_space_storage");
        // Registered before the services start, so an early failure broadcast is not missed.
        registerReceiver(this.MyReceiver, intentFilter);

        Intent imageIntent = new Intent(this, ImageCreatorService.class);
        imageIntent.putExtra("selected_theme", PrefUtils.getSelectedTheme(this));
        startService(imageIntent);
        Intent videoIntent = new Intent(this, CreateVideoService.class);
        videoIntent.putExtra(Intent.EXTRA_TEXT, this.fileName);
        startService(videoIntent);
    }

    /**
     * Frame stage, percent of the frames drawn: the first quarter of the bar.
     */
    @Override
    public void OnCreateImage(float percent) {
        // E.g. 60% of the frames puts the bar at 15. Values above 100 are capped.
        SetProgress(getString(R.string.slideshow_progress_images), (Math.min(percent, 100.0f) * 25.0f) / 100.0f);
    }

    /**
     * Encoding stage, percent of the video encoded: the other three quarters of the bar.
     */
    @Override
    public void OnCreateVideo(float percent) {
        // E.g. 40% encoded puts the bar at 25 + 30 = 55.
        SetProgress(getString(R.string.slideshow_progress_video), 25.0f + ((Math.min(percent, 100.0f) * 75.0f) / 100.0f));
    }

    @Override
    public void onProgressMessage(String message) {
        this.tvMessage.setText(message);
    }

    private void SetProgress(String message, float percent) {
        this.tvMessage.setText(message);
        // Truncated, so 99.9 shows as 99%.
        this.progressBar.setProgress((int) percent);
        this.tvProgress.setText(String.format(Locale.US, "%d%%", (int) percent));
    }

    /**
     * Opens the share screen on the new video. Main screen stays below it, so Back leads to My
     * Album, which lists the video; the picker screens of this slideshow are closed.
     */
    private void OnVideoCreated(String path) {
        // The slideshow state is reset before the share screen opens.
        ResetSlideshow();
        Intent mainIntent = new Intent(this, MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Intent shareIntent = new Intent(this, SlideshowShareActivity.class);
        shareIntent.putExtra(SlideshowShareActivity.SOURCE_DIR_PATH_INTENT_KEY, path);
        startActivities(new Intent[]{mainIntent, shareIntent});
        finish();
    }

    /**
     * Stops both services: the frame generator through isBreak, the encoder through its cancel
     * broadcast.
     */
    private void StopCreate() {
        // Stays true until the next ProgressActivity clears it, so no run can go on after a
        // cancel.
        MyApplication.isBreak = true;
        sendBroadcast(new Intent("MusicVideoMakeraction_cancel_create_video"));
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1001);
        finish();
    }

    /**
     * Same reset as SlideshowMakerActivity's exit: the frames, the theme and the seconds per image.
     */
    private void ResetSlideshow() {
        this.myapp.videoImages.clear();
        this.myapp.selected_theme = THEMES.Shine;
        this.myapp.SetVideoTime(2.0f);
        SlideshowMakerActivity.CleanStorage(this, null);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(1001);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_cancel) {
            StopCreate();
        }
    }

    @Override
    public void onBackPressed() {
        // Back cancels the render instead of leaving it running.
        StopCreate();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(this.MyReceiver);
        // Cleared only if still this screen, so a newer screen that registered itself keeps its
        // reports.
        if (this.myapp.getOnProgressReceiver() == this) {
            this.myapp.setOnProgressReceiver(null);
        }
        super.onDestroy();
    }
}
