/*
 * Robolectric tests that drive the slideshow preview: three single-colour pictures are put into
 * the app's selection, the arrange screen's Next opens SlideshowMakerActivity, and the
 * ImageCreatorService run it asks for is started by hand, since the test must start it. Completion
 * is detected through the service's static isStopped flag. Its output lands in app.videoImages,
 * which the tests decode pixel by pixel. The static flags in MyApplication, ImageCreatorService
 * and SlideMusicList are shared by the screens and the service, so setUp resets them before every
 * test and some tests hold their locks to pause a run at a chosen point.
 */
package com.prinovik.valentinedayvideomaker;

import static com.prinovik.valentinedayvideomaker.Host.idle;
import static com.prinovik.valentinedayvideomaker.Host.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinovik.valentinedayvideomaker.slideshow.ImageCreatorService;
import com.prinovik.valentinedayvideomaker.slideshow.THEMES;
import com.prinovik.valentinedayvideomaker.slideshow.activity.ArrangeImageActivity;
import com.prinovik.valentinedayvideomaker.slideshow.activity.MusicActivity;
import com.prinovik.valentinedayvideomaker.slideshow.activity.ProgressActivity;
import com.prinovik.valentinedayvideomaker.slideshow.activity.SlideshowMakerActivity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlideshowMakerTest {
    /**
     * Colour names handed to Host.picture; the frame checks expect them to come out as pure red
     * 0xFF0000, green 0x00FF00 and blue 0x0000FF, in this order.
     */
    private static final String[] COLOURS = {"red", "lime", "blue"};
    private MyApplication app;
    /**
     * Path of the i-th selected picture, kept so a test can delete one or check the order after a
     * rearrange.
     */
    private final String[] pictures = new String[COLOURS.length];

    @Before
    public void setUp() {
        Host.start();
        // Every flag starts from the same value in each test, so one test's run cannot change what
        // the next one sees.
        MyApplication.isBreak = false;
        MyApplication.ThemeChange = false;
        ImageCreatorService.imagesReady = false;
        // No frame run is in progress at the start, matching the value render() waits for at the
        // end of a run.
        ImageCreatorService.isStopped = true;
        // Emptied so the music test can count exactly one chosen track.
        SlideMusicList.SlideMusicData().ClearMusicList();
        app = MyApplication.MyApp();
        // The picker's part: three pictures selected, in this order.
        for (int i = 0; i < COLOURS.length; i++) {
            File picture = Host.picture("Camera", "p" + i, COLOURS[i]);
            pictures[i] = picture.getPath();
            // Ids run 1, 2, 3 in selection order, the order the frames are expected in.
            app.AddSelectedImage(new ImageData(i + 1, picture.getPath(), picture.lastModified(), Uri.fromFile(picture)));
        }
    }

    /** The arrange screen's Next, then the preview screen it starts. */
    private SlideshowMakerActivity openPreview() {
        // setup() takes the activity through create, start and resume, so its views and list are
        // ready to click.
        ArrangeImageActivity arrange = Robolectric.buildActivity(ArrangeImageActivity.class).setup().get();
        arrange.findViewById(R.id.top_bar_next_button).performClick();
        Intent intent = shadowOf(arrange).getNextStartedActivity();
        // Next must lead straight to the preview screen; the same intent then builds it, as the
        // system would.
        assertEquals(SlideshowMakerActivity.class.getName(), intent.getComponent().getClassName());
        SlideshowMakerActivity activity = Robolectric.buildActivity(SlideshowMakerActivity.class, intent).setup().get();
        // Gives the work the preview posts while starting up time to run before any view is
        // checked.
        idleFor(100);
        return activity;
    }

    /** Runs the frame service that the activity started, as the system would, until it ends. */
    private Intent render(SlideshowMakerActivity activity) {
        // Starts the run, waits until the service flags itself stopped, then idles so anything the
        // run handed to the main thread is delivered before the caller checks views.
        Intent started = startRender(activity);
        waitFor(() -> ImageCreatorService.isStopped);
        idle();
        return started;
    }

    private Intent startRender(SlideshowMakerActivity activity) {
        // Robolectric only records started services; taking the next one both checks that the
        // activity asked for the frame renderer and removes it from the queue.
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(ImageCreatorService.class.getName(), started.getComponent().getClassName());
        // Flags 0 and start id 1: onStartCommand is called once, as for a first start.
        Robolectric.buildService(ImageCreatorService.class, started).create().startCommand(0, 1);
        return started;
    }

    private static void waitFor(BooleanSupplier done) {
        Host.waitFor(done, 0, 60000);
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time 0, event time now, meta state 0; the event goes through the view's own touch
        // handling, as a finger would. Recycling returns it to the pool it came from.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static int centreColour(String frame) {
        // Samples the middle pixel only: with a 720 x 720 frame that is (360, 360), far from any
        // edge the transition draws.
        Bitmap bitmap = BitmapFactory.decodeFile(frame);
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static void assertColour(int expected, int actual) {
        // Compares blue (shift 0), green (shift 8) and red (shift 16) separately, each within 8 of
        // the expected value; alpha is ignored. Expected 0x00FF00 against 0xFF03F805 passes: 3 vs
        // 0, 248 vs 255, 5 vs 0. The message shows the actual colour in hex.
        for (int shift = 0; shift <= 16; shift += 8) {
            assertEquals(Integer.toHexString(actual), (expected >> shift) & 0xFF, (actual >> shift) & 0xFF, 8);
        }
    }

    @Test
    public void previewPlaysTheRenderedFramesInOrderAndOffersSave() {
        SlideshowMakerActivity activity = openPreview();
        // The loader covers the preview until the frames exist.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flLoader).getVisibility());
        // A fresh preview renders with the default theme, carried in the service intent.
        assertEquals("Shine", render(activity).getStringExtra("selected_theme"));

        // (n - 1) * 50 frames of the video size, in play order: each transition goes from one
        // picture to the next.
        assertEquals(100, app.videoImages.size());
        assertTrue(ImageCreatorService.imagesReady);
        // 720 x 720 is the default video size; the save test shrinks it only inside its own try
        // block.
        Bitmap first = BitmapFactory.decodeFile(app.videoImages.get(0));
        assertEquals(720, first.getWidth());
        assertEquals(720, first.getHeight());
        // Frames 0 and 49 bound the first transition (red to green), frames 50 and 99 the second
        // (green to blue).
        assertColour(0xFF0000, centreColour(app.videoImages.get(0)));
        assertColour(0x00FF00, centreColour(app.videoImages.get(49)));
        assertColour(0x00FF00, centreColour(app.videoImages.get(50)));
        assertColour(0x0000FF, centreColour(app.videoImages.get(99)));

        // After 400 ms the loader is gone, the play bar spans one step per frame and has already
        // moved, so playback started by itself.
        idleFor(400);
        assertEquals(View.GONE, activity.findViewById(R.id.flLoader).getVisibility());
        assertEquals(100, activity.sbPlayTime.getMax());
        assertTrue(activity.sbPlayTime.getProgress() > 0);
        // Next on the preview opens the save dialog, which holds the file name field.
        activity.findViewById(R.id.top_bar_next_button).performClick();
        Dialog save = ShadowDialog.getLatestDialog();
        assertTrue(save.isShowing());
        assertNotNull(save.findViewById(R.id.filename_edittext));
    }

    @Test
    public void themeTappedWhileFramesAreRenderedIsAppliedWhenTheRunEnds() {
        // Tapping a theme in the middle of a run must not start a second run; the new theme waits
        // for the current run to end.
        SlideshowMakerActivity activity = openPreview();
        RecyclerView themes = activity.findViewById(R.id.rvTheme);
        Intent first;
        // Holding the frame list keeps the run alive before its first frame.
        synchronized (app.videoImages) {
            first = startRender(activity);
            // Waits until the service thread is stuck on the lock held above, so the tap below
            // lands while a run is in flight.
            waitFor(() -> rendererWaiting());
            // The flag is already set while the run is in flight, before any tap.
            assertTrue(MyApplication.ThemeChange);
            // Second theme cell; the selected theme below stays Shine until the run has ended.
            themes.getChildAt(1).findViewById(R.id.clickableView).performClick();
            // No second frame service is started while the first is still going.
            assertNull(shadowOf(activity).getNextStartedService());
            assertEquals(THEMES.Shine, app.selected_theme);
        }
        assertEquals("Shine", first.getStringExtra("selected_theme"));
        // The tap broke the run: it ends without a full set, and its end applies the theme.
        waitFor(() -> ImageCreatorService.isStopped);
        idle();
        // The broken run leaves imagesReady false; once it ends, the theme flag is cleared, Fade
        // at position 1 is applied, a new run is asked for with it and isBreak is reset.
        assertFalse(ImageCreatorService.imagesReady);
        assertFalse(MyApplication.ThemeChange);
        assertEquals(THEMES.Fade, app.selected_theme);
        assertEquals(1, app.GetThemePosition());
        Intent next = shadowOf(activity).getNextStartedService();
        assertEquals("Fade", next.getStringExtra("selected_theme"));
        assertFalse(MyApplication.isBreak);
    }

    @Test
    public void aPictureThatCanNotBeReadEndsThePreview() {
        SlideshowMakerActivity activity = openPreview();
        // With the middle picture gone the run cannot read it, so it ends without a full set, a
        // failure toast is shown and the preview closes.
        assertTrue(new File(pictures[1]).delete());
        render(activity);
        assertFalse(ImageCreatorService.imagesReady);
        assertEquals(activity.getString(R.string.create_video_faild), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /**
     * Scans every live thread for one whose name contains the service's name and that is BLOCKED,
     * that is, waiting to enter a lock. Returns false while there is none, so waitFor keeps
     * polling.
     */
    private static boolean rendererWaiting() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().contains("ImageCreatorService") && thread.getState() == Thread.State.BLOCKED) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void chosenFrameIsShownOverThePreview() {
        SlideshowMakerActivity activity = openPreview();
        // The frame option shows its list of overlays; the overlay view starts empty.
        activity.findViewById(R.id.ll_frame).performClick();
        idleFor(100);
        RecyclerView frames = activity.findViewById(R.id.rvFrame);
        ImageView overlay = activity.findViewById(R.id.ivFrame);
        assertNull(overlay.getDrawable());
        // Third cell (index 2) picks frame1 and stores position 2. The drawable arrives later,
        // hence the wait.
        frames.getChildAt(2).findViewById(R.id.ivThumb).performClick();
        waitFor(() -> overlay.getDrawable() != null);
        assertEquals(R.drawable.frame1, app.GetVideoFrame());
        assertEquals(2, app.GetFramePosition());
        idleFor(100);
        // First cell (index 0) removes the overlay and stores -1 as the frame.
        frames.getChildAt(0).findViewById(R.id.ivThumb).performClick();
        assertNull(overlay.getDrawable());
        assertEquals(-1, app.GetVideoFrame());
    }

    @Test
    public void secondsPerImageComeFromTheTimeBar() {
        SlideshowMakerActivity activity = openPreview();
        activity.findViewById(R.id.ll_speed).performClick();
        // The bar must be laid out (width above 0) or touch coordinates would fall outside it.
        idleFor(100);
        View bar = activity.findViewById(R.id.time_seek_bar);
        assertTrue(bar.getWidth() > 0);
        float y = bar.getHeight() / 2f;
        // A tap at the far right edge picks the bar's maximum, 3.0 seconds per image.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() - 1, y);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() - 1, y);
        assertEquals(3.0f, app.GetVideoTime(), 0.001f);
        // Three pictures make two transitions: 2 x 3.0 s = 6 s, shown as "00:06".
        assertEquals("00:06", ((TextView) activity.findViewById(R.id.tvEndTime)).getText().toString());
    }

    @Test
    public void musicPickedAndTrimmedBecomesTheSlideshowMusic() throws Exception {
        File song = Host.song("Love", "our song", 8);
        // A recording whose name has no extension is listed by its whole name.
        File memo = new File(song.getParentFile(), "voice memo");
        // The copy has the same audio under a name with no extension; it is registered in
        // MediaStore with a path and a MIME type so the music list can find it.
        Files.copy(song.toPath(), memo.toPath());
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, memo.getPath());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        SlideshowMakerActivity activity = openPreview();
        // The music option opens the picker for a result with request code 101; the recorded
        // intent builds it here.
        activity.findViewById(R.id.ll_music).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(101, pick.requestCode);
        MusicActivity music = Robolectric.buildActivity(MusicActivity.class, pick.intent).setup().get();
        RecyclerView list = music.findViewById(R.id.rvMusicList);
        // The list adapter is set some time after start-up, so the test polls for it.
        waitFor(() -> list.getAdapter() != null);
        idleFor(100);
        View row = list.getChildAt(0);
        // Rows show "our song" first and "voice memo" second.
        assertEquals("our song", ((TextView) row.findViewById(R.id.tv_name_song)).getText().toString());
        assertEquals("voice memo", ((TextView) list.getChildAt(1).findViewById(R.id.tv_name_song)).getText().toString());
        // Tapping a row starts playing it.
        row.performClick();
        idle();
        assertTrue(music.mediaplayer.isPlaying());

        // Drag the start of the range to the middle of the song.
        idleFor(100);
        View range = music.findViewById(R.id.rangeSeekbar);
        float y = range.getHeight() / 2f;
        // Press at the left end of the range bar, where the start thumb sits, and drag it to half
        // the bar's width.
        touch(range, MotionEvent.ACTION_DOWN, 0, y);
        touch(range, MotionEvent.ACTION_MOVE, range.getWidth() / 2f, y);
        touch(range, MotionEvent.ACTION_UP, range.getWidth() / 2f, y);
        int start = music.rangeSeekbar.getSelectedMinValue();
        // The middle of the song falls between 3000 and 5000 ms; moving the start stops playback.
        assertTrue(String.valueOf(start), start > 3000 && start < 5000);
        assertFalse(music.mediaplayer.isPlaying());

        // Next closes the picker with RESULT_OK and stores exactly one track: the song's path, the
        // dragged start and an end within 30 ms of the song's length.
        music.findViewById(R.id.top_bar_next_button).performClick();
        assertTrue(music.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(music).getResultCode());
        assertEquals(1, SlideMusicList.SlideMusicData().GetMusicListSize());
        SlideMusic chosen = SlideMusicList.SlideMusicData().GetMusicData(0);
        assertEquals(song.getPath(), chosen.path);
        assertEquals(start, chosen.starttime);
        assertEquals(Host.durationMs(song), chosen.endtime, 30);

        // Returning the picker's result to the preview marks that music was chosen.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, null);
        assertTrue(app.selectmusic);
    }

    @Test
    public void dragBeforeTheThemeMusicIsReadyMovesThePreview() {
        SlideshowMakerActivity activity;
        // Holding the music list keeps the copy of the theme track from handing it to the preview.
        synchronized (SlideMusicList.SlideMusicData()) {
            // The frames render and the bar is dragged to half its width while the lock is held,
            // so the drag lands before the preview has its music.
            activity = openPreview();
            render(activity);
            idleFor(400);
            View bar = activity.sbPlayTime;
            touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, bar.getHeight() / 2f);
            touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 2f, bar.getHeight() / 2f);
        }
        // Half of a 100-frame bar is 50, allowed 5 either way.
        assertEquals(50, activity.sbPlayTime.getProgress(), 5);
    }

    @Test
    public void rearrangedImagesAreRenderedAgain() {
        SlideshowMakerActivity activity = openPreview();
        // Takes the first run's request off the queue, so the check after the rearrange only sees
        // a new one.
        assertNotNull(shadowOf(activity).getNextStartedService());
        // The swap option opens the arrange screen for a result with request code 103.
        activity.findViewById(R.id.ll_swap).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(103, edit.requestCode);
        ArrangeImageActivity arrange = Robolectric.buildActivity(ArrangeImageActivity.class, edit.intent).setup().get();
        idleFor(100);
        RecyclerView grid = arrange.findViewById(R.id.rvVideoAlbum);
        // Drag the first picture by its handle onto the second one.
        View from = grid.getChildAt(0);
        View to = grid.getChildAt(1);
        View handle = from.findViewById(R.id.iv_drag);
        // Centre of the first cell's drag handle in grid coordinates: the cell's offset in the
        // grid plus the handle's offset in the cell plus half the handle's size.
        float x = from.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = from.getTop() + handle.getTop() + handle.getHeight() / 2f;
        // Horizontal distance from the first cell to the second, so the last move ends on the same
        // spot of the second cell.
        float dx = to.getLeft() - from.getLeft();
        touch(grid, MotionEvent.ACTION_DOWN, x, y);
        // Ten small moves with 20 ms between them give the drag handling time to follow the
        // finger.
        for (int step = 1; step <= 10; step++) {
            touch(grid, MotionEvent.ACTION_MOVE, x + dx * step / 10f, y);
            idleFor(20);
        }
        touch(grid, MotionEvent.ACTION_UP, x + dx, y);
        idleFor(500);
        // After the drop the first two selected pictures have traded places.
        assertEquals(pictures[1], app.GetSelectedImage().get(0).imagePath);
        assertEquals(pictures[0], app.GetSelectedImage().get(1).imagePath);

        // Next closes the arrange screen, and its result is handed to the preview as the system
        // would.
        arrange.findViewById(R.id.top_bar_next_button).performClick();
        assertTrue(arrange.isFinishing());
        shadowOf(activity).receiveResult(edit.intent, shadowOf(arrange).getResultCode(), shadowOf(arrange).getResultIntent());
        // The new order starts a fresh run: the old frames are cleared and the loader shows again.
        assertNotNull(shadowOf(activity).getNextStartedService());
        assertTrue(app.videoImages.isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.flLoader).getVisibility());
    }

    @Test
    public void saveRefusesBadNamesAndHandsAGoodOneToTheProgressScreen() throws Exception {
        SlideshowMakerActivity activity = openPreview();
        // Small frames keep the render short.
        MyApplication.VIDEO_WIDTH = 96;
        MyApplication.VIDEO_HEIGHT = 96;
        try {
            render(activity);
        } finally {
            // The default size is restored even if the render throws, so later tests see 720 x 720
            // again.
            MyApplication.VIDEO_WIDTH = 720;
            MyApplication.VIDEO_HEIGHT = 720;
        }
        idleFor(200);
        // A file already named "taken.mp4" in the save folder, for the name clash below.
        File taken = new File(AppUtils.GetSaveVideoFolderPath(), "taken.mp4");
        taken.getParentFile().mkdirs();
        assertTrue(taken.createNewFile());

        // An empty name keeps the dialog open and shows its error line; the dialog is dismissed
        // before the next try.
        Dialog dialog = saveAs(activity, "");
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.error_message_text).getVisibility());
        dialog.dismiss();
        // A ':' in the name is refused with a toast.
        saveAs(activity, "a:b");
        assertEquals(activity.getString(R.string.name_file_can_not_contain_character), ShadowToast.getTextOfLatestToast());
        saveAs(activity, "taken");
        assertEquals(activity.getString(R.string.video_name_is_exist), ShadowToast.getTextOfLatestToast());
        // None of the refused names started another screen.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A good name gets ".mp4" added and is passed to the progress screen in EXTRA_TEXT; the
        // preview closes and sets isBreak.
        saveAs(activity, "Our day");
        Intent progress = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProgressActivity.class.getName(), progress.getComponent().getClassName());
        assertEquals("Our day.mp4", progress.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(activity.isFinishing());
        assertTrue(MyApplication.isBreak);
    }

    private static Dialog saveAs(SlideshowMakerActivity activity, String name) {
        // Each Next opens a new dialog, so the latest one is the one just opened; its name is
        // filled in and OK pressed, and it is returned for checks.
        activity.findViewById(R.id.top_bar_next_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.filename_edittext)).setText(name);
        dialog.findViewById(R.id.ok_text).performClick();
        return dialog;
    }
}
