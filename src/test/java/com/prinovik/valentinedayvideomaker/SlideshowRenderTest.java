/*
 * Robolectric tests for saving, sharing and listing a slideshow, with frames shrunk to 96 x 96 so
 * renders stay short. Robolectric records started services without running them, so run() builds
 * each recorded service and calls its onHandleIntent on a thread of its own while await() lets the
 * main looper run. Save leads to two service requests: the first is run as the frame renderer, the
 * second is the encoder that waits for frames and writes the video. The failure and cancel tests
 * take the first request off the queue without running it and start only the encoder. Static flags
 * in MyApplication, ImageCreatorService, AppUtils and SlideMusicList are shared by the screens and
 * the services, so setUp resets them each time.
 */
package com.prinovik.valentinedayvideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinovik.valentinedayvideomaker.slideshow.ImageCreatorService;
import com.prinovik.valentinedayvideomaker.slideshow.activity.ProgressActivity;
import com.prinovik.valentinedayvideomaker.slideshow.activity.SlideshowMakerActivity;
import com.prinovik.valentinedayvideomaker.slideshow.activity.SlideshowShareActivity;
import com.prinovik.valentinedayvideomaker.slideshow.data.ImageData;
import com.prinovik.valentinedayvideomaker.slideshow.utils.AppUtils;
import com.prinovik.valentinedayvideomaker.slideshow.utils.SlideMusic;
import com.prinovik.valentinedayvideomaker.slideshow.utils.SlideMusicList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Slideshow steps 4 and 5: Save renders the video (ProgressActivity, ImageCreatorService,
 * CreateVideoService with ffmpeg), the share screen plays and shares it, My Album lists it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideshowRenderTest {
    /**
     * Application returned by Host.start; used for the shadow that records started services and
     * for strings.
     */
    private Application app;
    /**
     * The app's MyApplication, which holds the selected pictures.
     */
    private MyApplication myApp;

    @Before
    public void setUp() {
        app = Host.start();
        myApp = MyApplication.MyApp();
        // Small frames keep the renders short.
        MyApplication.VIDEO_WIDTH = 96;
        MyApplication.VIDEO_HEIGHT = 96;
        MyApplication.isBreak = false;
        MyApplication.ThemeChange = false;
        ImageCreatorService.imagesReady = false;
        // Clears any stored stop request, so the encoder does not treat the new job as already
        // cancelled.
        AppUtils.setStopRequested(app, false);
        SlideMusicList.SlideMusicData().ClearMusicList();
    }

    private void select(String... colours) {
        for (String colour : colours) {
            // Each colour becomes a picture named after it; its last-modified time serves as both
            // the id and the date.
            File file = Host.picture("Valentine", colour, colour);
            myApp.GetSelectedImage().add(new ImageData(file.lastModified(), file.getAbsolutePath(), file.lastModified(), Uri.fromFile(file)));
        }
    }

    /** Runs the job of a started service as the system does, on a worker thread (with a looper) of its own. */
    private static Thread run(Intent intent) throws Exception {
        // Loads the class named in the intent; asSubclass throws ClassCastException if it is not
        // an IntentService.
        Class<? extends IntentService> type = Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class);
        // create() runs only onCreate; the job itself is run below.
        IntentService service = Robolectric.buildIntentService(type, intent).create().get();
        Thread worker = new Thread(() -> {
            // Lets code in the job that creates a Handler or otherwise needs a looper on its own
            // thread do so.
            Looper.prepare();
            // onHandleIntent is protected, so it is called through reflection with the recorded
            // intent.
            ReflectionHelpers.callInstanceMethod(IntentService.class, service, "onHandleIntent", ClassParameter.from(Intent.class, intent));
        });
        // A daemon thread does not keep the JVM alive if a job never ends.
        worker.setDaemon(true);
        worker.start();
        // Returned so tests can wait for the job to end by checking isAlive.
        return worker;
    }

    /** Lets the main looper run (and its clock advance) until the condition holds. */
    private static void await(BooleanSupplier condition) {
        Host.waitFor(condition, 100, 30000);
    }

    /** ProgressActivity as SlideshowMakerActivity's Save starts it. */
    private ProgressActivity startProgress(String fileName) {
        Intent intent = new Intent(app, ProgressActivity.class).putExtra(Intent.EXTRA_TEXT, fileName);
        return Robolectric.buildActivity(ProgressActivity.class, intent).setup().get();
    }

    @Test
    public void savedSlideshowIsRenderedOpenedForSharingAndListedInMyAlbum() throws Exception {
        select("red", "blue", "green");
        // The device knows the length of the theme music that the preview copies out.
        ShadowMediaMetadataRetriever.addMetadata(new File(AppUtils.getMusicFolder(app), "temp.mp3").getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(Host.durationMs(new File("src/main/res/raw/shine.mp3"))));
        // Built with no intent; its first service request is the frame run, and the loader hides
        // once it ends.
        SlideshowMakerActivity maker = Robolectric.buildActivity(SlideshowMakerActivity.class).setup().get();
        run(shadowOf(app).getNextStartedService());
        await(() -> maker.findViewById(R.id.flLoader).getVisibility() == View.GONE);

        // Save with the name "Our Day"; the progress screen is built from the intent that Save
        // recorded.
        maker.findViewById(R.id.top_bar_next_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.filename_edittext)).setText("Our Day");
        dialog.findViewById(R.id.ok_text).performClick();
        ProgressActivity progress = Robolectric.buildActivity(ProgressActivity.class, shadowOf(maker).getNextStartedActivity()).setup().get();
        // First the frames are drawn, then the encoder turns them into the video; the progress
        // screen closes when the video is done.
        run(shadowOf(app).getNextStartedService());
        run(shadowOf(app).getNextStartedService());
        await(progress::isFinishing);

        // (3 - 1) images x 2 s, in the folder that My Album lists; the bar went through the encoding.
        File video = new File(GeneralValues.GetSlideshow(), "Our Day.mp4");
        // Length checked within 100 ms; the bar must have reached at least 90.
        assertEquals(4000, Host.durationMs(video), 100);
        assertTrue(((ProgressBar) progress.findViewById(R.id.progress_bar)).getProgress() >= 90);
        // The progress screen opens the share screen first, passing the video's full path, then
        // MainActivity.
        Intent share = shadowOf(progress).getNextStartedActivity();
        assertEquals(SlideshowShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(video.getAbsolutePath(), share.getStringExtra(SlideshowShareActivity.SOURCE_DIR_PATH_INTENT_KEY));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(progress).getNextStartedActivity()).setup().get();
        // My Album must list exactly one video, the one just saved; the list loads some time
        // later, so it is polled.
        main.findViewById(R.id.ll_my_album).performClick();
        await(() -> {
            RecyclerView list = main.findViewById(R.id.mRecycleview);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 1
                    && ((MySlideshowFragment.MediaAdapter) list.getAdapter()).video_List.get(0).Data.equals(video.getAbsolutePath());
        });
    }

    @Test
    public void shareScreenPlaysTheVideoWithAFrameAsThumbnailAndSharesItThroughTheFileProvider() throws Exception {
        File video = Host.video(GeneralValues.GetSlideshow(), "Kiss", 2);
        SlideshowShareActivity activity = Robolectric.buildActivity(SlideshowShareActivity.class,
                new Intent().putExtra(SlideshowShareActivity.SOURCE_DIR_PATH_INTENT_KEY, video.getAbsolutePath())).setup().get();
        // The thumbnail is set before playback starts.
        assertNotNull(((ImageView) activity.findViewById(R.id.video_thumb_image)).getDrawable());

        // The player prepares the file the screen gave it: the screen starts it and shows its length.
        ShadowVideoView player = shadowOf((android.widget.VideoView) activity.findViewById(R.id.video_view));
        assertEquals(video.getAbsolutePath(), player.getVideoPath());
        // Robolectric's video view has no length of its own, so it is given the file's, and the
        // prepared callback is fired by hand with a new MediaPlayer.
        player.setDuration((int) Host.durationMs(video));
        player.getOnPreparedListener().onPrepared(new MediaPlayer());
        // Preparing starts playback and fills in the length as "00:02".
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals("00:02", ((TextView) activity.findViewById(R.id.video_duration_text)).getText().toString());

        // More opens a chooser; its EXTRA_INTENT carries the send intent, whose stream is a
        // content URI under the app's provider authority, not the file path.
        activity.findViewById(R.id.ll_more).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("content://com.prinovik.valentinedayvideomaker.provider/movies/" + GeneralValues.Slideshow_Folder + "/Kiss.mp4"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void failedRenderTellsTheUserAndFinishes() throws Exception {
        select("red", "blue", "green");
        // Music that ffmpeg cannot read: the audio step fails.
        File broken = new File(Host.shared(Environment.DIRECTORY_MUSIC, "Love Songs"), "broken.mp3");
        // Plain text saved with a .mp3 name, chosen as the slideshow music from 0 to 3000 ms.
        Files.write(broken.toPath(), "not a song".getBytes());
        SlideMusicList.SlideMusicData().SetMusicData(new SlideMusic("broken", broken.getPath(), 0, 3000));
        ProgressActivity progress = startProgress("Broken.mp4");
        // Takes the frame run's request off the queue without running it.
        shadowOf(app).getNextStartedService();
        // Only the encoder runs: a failed audio step must also end its wait for the frames.
        Thread encoder = run(shadowOf(app).getNextStartedService());
        // Passes only when the progress screen has closed and the encoder thread has ended; the
        // toast then reports the failure.
        await(() -> progress.isFinishing() && !encoder.isAlive());
        assertEquals(app.getString(R.string.create_video_faild), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelStopsTheFramesAndTheEncoder() throws Exception {
        select("red", "blue", "green");
        ProgressActivity progress = startProgress("Stopped.mp4");
        shadowOf(app).getNextStartedService();
        // The encoder waits for frames that are not drawn yet.
        Thread encoder = run(shadowOf(app).getNextStartedService());
        // Waits until a receiver for the cancel action is registered, so the broadcast that Cancel
        // sends has someone to reach.
        await(() -> shadowOf(app).hasReceiverForIntent(new Intent("MusicVideoMakeraction_cancel_create_video")));
        // Cancel closes the progress screen at once and sets isBreak.
        progress.findViewById(R.id.btn_cancel).performClick();
        assertTrue(progress.isFinishing());
        assertTrue(MyApplication.isBreak);
        // The cancel broadcast reaches the encoder, which gives up waiting and ends its job.
        await(() -> !encoder.isAlive());
    }
}
