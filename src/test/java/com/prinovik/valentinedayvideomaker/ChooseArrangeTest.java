/*
 * Robolectric tests drive the image picker and the arrange screen through their real views, from
 * the home screen's slideshow button to the slideshow maker and back. Host creates picture and
 * song files, and Host.idle runs pending main-looper work after each action. pickerFromHome seeds
 * two albums, starts the picker and waits for its album load. openAlbum shows one album's image
 * grid, and arrangeThree builds on both helpers to reach the arrange screen with three images.
 * Each assertion on the selection reads the application-wide list fetched in setUp. The last two
 * tests check SharedPrefs defaults and FileUtils.CheckSongPath separately.
 */
package com.prinovik.valentinedayvideomaker;

import static com.prinovik.valentinedayvideomaker.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinovik.valentinedayvideomaker.slideshow.THEMES;
import com.prinovik.valentinedayvideomaker.slideshow.activity.ArrangeImageActivity;
import com.prinovik.valentinedayvideomaker.slideshow.activity.ChooseImageActivity;
import com.prinovik.valentinedayvideomaker.slideshow.activity.SlideshowMakerActivity;
import com.prinovik.valentinedayvideomaker.slideshow.custom.SlidingUpPanelLayout;
import com.prinovik.valentinedayvideomaker.slideshow.data.ImageData;
import com.prinovik.valentinedayvideomaker.slideshow.utils.FileUtils;
import com.prinovik.valentinedayvideomaker.slideshow.utils.PrefUtils;
import com.prinovik.valentinedayvideomaker.slideshow.utils.SharedPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Slideshow steps 1 and 2 from the home screen: choosing images, then arranging them. */
@RunWith(RobolectricTestRunner.class)
public class ChooseArrangeTest {
    /**
     * Read once per test and checked after each action, so the assertions only hold while
     * GetSelectedImage returns the list the screens themselves change, not a copy.
     */
    private List<ImageData> selection;
    /**
     * Static because the static picker helper sets it. Each call to picker replaces it, so
     * recreate() always acts on the picker built most recently.
     */
    private static ActivityController<ChooseImageActivity> pickerController;

    @Before
    public void setUp() {
        Host.start();
        selection = MyApplication.MyApp().GetSelectedImage();
    }

    @Test
    public void homeOpensPickerThatListsAlbumsAndShowsOne() {
        // The Roses file is created and then removed. pickerFromHome adds Roses/pink afterwards,
        // so the expected Roses count of 1 shows the picker leaves out a picture whose file no
        // longer exists.
        Host.picture("Roses", "gone", "white").delete();
        ChooseImageActivity picker = pickerFromHome();
        RecyclerView albums = picker.findViewById(R.id.rvAlbum);
        // Two albums: Valentine with three pictures and Roses with one.
        assertEquals(2, albums.getAdapter().getItemCount());
        assertEquals("1", text(album(picker, "Roses"), R.id.tv_album_count));
        assertEquals("3", text(album(picker, "Valentine"), R.id.tv_album_count));

        View grid = openAlbum(picker, "Valentine");
        // getChildCount counts only laid-out rows, so all three images must fit on screen for this
        // to reach 3.
        assertEquals(3, ((RecyclerView) grid.findViewById(R.id.rvImageAlbum)).getChildCount());
        assertEquals("Valentine", text(grid, R.id.top_bar_title_text));
    }

    @Test
    public void pickerSelectsAndRemovesImages() {
        ChooseImageActivity picker = pickerFromHome();
        RecyclerView images = openAlbum(picker, "Valentine").findViewById(R.id.rvImageAlbum);
        // Clicking an image that is already selected adds it again instead of removing it. Two
        // clicks on image 0 plus one on image 1 give three entries, and image 0's badge reads "2".
        images.getChildAt(0).performClick();
        images.getChildAt(0).performClick();
        images.getChildAt(1).performClick();
        idle();
        assertEquals(3, selection.size());
        assertEquals("2", text(images.getChildAt(0), R.id.tv_count));
        Spanned count = (Spanned) ((TextView) picker.findViewById(R.id.tvImageCount)).getText();
        // The label has two spaces on each side of the number, and the coloured span starts at the
        // first of them, so the span text is " 3" with a leading space.
        assertEquals("Selected  3  Photos", count.toString());
        // Takes the first ForegroundColorSpan found over the whole text, which is expected to be
        // the one on the count.
        ForegroundColorSpan white = count.getSpans(0, count.length(), ForegroundColorSpan.class)[0];
        assertEquals(" 3", count.subSequence(count.getSpanStart(white), count.getSpanEnd(white)).toString());

        RecyclerView panelList = picker.findViewById(R.id.rvSelectedImagesList);
        assertEquals(3, panelList.getChildCount());
        // Removing the first panel entry drops one of image 0's two copies: the selection goes
        // from 3 to 2 and image 0's badge from "2" to "1".
        panelList.getChildAt(0).findViewById(R.id.iv_remove).performClick();
        idle();
        assertEquals(2, selection.size());
        assertEquals("1", text(images.getChildAt(0), R.id.tv_count));
        assertEquals(2, panelList.getChildCount());

        // The panel's tv_next is expected to clear the whole selection: the badges hide and
        // list_empty shows.
        picker.findViewById(R.id.tv_next).performClick();
        idle();
        assertTrue(selection.isEmpty());
        assertEquals(View.GONE, images.getChildAt(0).findViewById(R.id.tv_count).getVisibility());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.list_empty).getVisibility());
    }

    @Test
    public void pickerKeepsTheSelectionAndTheOpenAlbumWhenRecreated() {
        ChooseImageActivity picker = pickerFromHome();
        RecyclerView images = openAlbum(picker, "Valentine").findViewById(R.id.rvImageAlbum);
        for (int i = 0; i < 3; i++) {
            images.getChildAt(i).performClick();
        }
        // Copied before recreating, because selection is the list the picker keeps changing.
        List<ImageData> before = new ArrayList<>(selection);
        // Recreate goes through the stored controller. loaded waits again, because the new
        // instance reloads its albums.
        picker = loaded(pickerController.recreate().get());
        assertEquals(before, selection);
        // After recreation the fragment in default_home_screen_panel must still be the Valentine
        // grid, not the album list.
        View grid = picker.getSupportFragmentManager().findFragmentById(R.id.default_home_screen_panel).getView();
        assertEquals("Valentine", text(grid, R.id.top_bar_title_text));
        // Each of the three images was clicked once, so the first badge still reads "1".
        assertEquals("1", text(((RecyclerView) grid.findViewById(R.id.rvImageAlbum)).getChildAt(0), R.id.tv_count));
    }

    @Test
    public void pickerPanelSlidesUpAndBackCollapsesIt() {
        ChooseImageActivity picker = pickerFromHome();
        SlidingUpPanelLayout panel = picker.findViewById(R.id.sliding_layouts);
        View drag = picker.findViewById(R.id.iv_drag);
        // The drag handle toggles the panel. Its rotation is 0 when the panel is expanded and 180
        // when it is collapsed.
        drag.performClick();
        idle();
        assertEquals(SlidingUpPanelLayout.PanelState.EXPANDED, panel.getPanelState());
        assertEquals(0f, drag.getRotation(), 0f);

        // With the panel expanded, Back only collapses it; the picker must not finish.
        picker.onBackPressed();
        idle();
        assertEquals(SlidingUpPanelLayout.PanelState.COLLAPSED, panel.getPanelState());
        assertEquals(180f, drag.getRotation(), 0f);
        assertFalse(picker.isFinishing());
    }

    @Test
    public void pickerNextNeedsThreeImages() {
        ChooseImageActivity picker = pickerFromHome();
        View grid = openAlbum(picker, "Valentine");
        RecyclerView images = grid.findViewById(R.id.rvImageAlbum);
        images.getChildAt(0).performClick();
        images.getChildAt(1).performClick();
        // With two images, Next starts nothing and shows a toast asking for more images.
        grid.findViewById(R.id.top_bar_next_button).performClick();
        // getNextStartedActivity removes the intent it returns, so the later call sees only what
        // the second Next click starts.
        assertNull(shadowOf(picker).getNextStartedActivity());
        assertEquals(picker.getString(R.string.must_select_two_more_image), ShadowToast.getTextOfLatestToast());

        // A third image meets the minimum, and Next now starts the arrange screen.
        images.getChildAt(2).performClick();
        grid.findViewById(R.id.top_bar_next_button).performClick();
        assertEquals(ArrangeImageActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void arrangeReordersByDraggingTheHandle() {
        ArrangeImageActivity arrange = arrangeThree();
        List<ImageData> before = new ArrayList<>(selection);
        RecyclerView grid = arrange.findViewById(R.id.rvVideoAlbum);
        View cell = grid.getChildAt(0);
        View handle = cell.findViewById(R.id.iv_drag);
        // The handle's centre in grid coordinates is the cell's offset in the grid plus the
        // handle's offset in the cell. This holds when the handle's parent is the cell itself.
        float x = cell.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = cell.getTop() + handle.getTop() + handle.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Four moves of 0.35 cell widths each. With a 100 px cell the finger moves right by 35,
        // 70, 105 and 140 px, ending past the middle of the second cell.
        for (int step = 1; step <= 4; step++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, x + step * cell.getWidth() * 0.35f, y, 0));
        }
        // The finger lifts at 1.4 widths, the same point as the last move, so the drag ends over
        // the second cell.
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, x + cell.getWidth() * 1.4f, y, 0));
        idle();

        // Only the first two images swap places, the third stays put, and the screen marks the
        // images for reloading.
        assertSame(before.get(1), selection.get(0));
        assertSame(before.get(0), selection.get(1));
        assertSame(before.get(2), selection.get(2));
        assertTrue(arrange.reload_image);
    }

    @Test
    public void arrangeRemovesOneImage() {
        ArrangeImageActivity arrange = arrangeThree();
        // Kept to check that removing the first image moves this one to index 0.
        ImageData second = selection.get(1);
        RecyclerView grid = arrange.findViewById(R.id.rvVideoAlbum);
        // Removes the first cell, so the remaining two move up and the grid shrinks to two
        // children.
        grid.getChildAt(0).findViewById(R.id.iv_remove).performClick();
        idle();
        assertEquals(2, selection.size());
        assertSame(second, selection.get(0));
        assertEquals(2, grid.getChildCount());
    }

    @Test
    public void arrangeAddsMoreThroughThePickerAndBack() {
        ArrangeImageActivity arrange = arrangeThree();
        // Snapshot of the three images before the add-more picker changes the shared selection.
        List<ImageData> before = new ArrayList<>(selection);
        RecyclerView grid = arrange.findViewById(R.id.rvVideoAlbum);

        // Leaving the add-more picker with Back puts the earlier selection back.
        ShadowActivity.IntentForResult request = addMore(arrange);
        // The add-more picker still lists Valentine with 3 pictures while all three are already
        // selected.
        ChooseImageActivity picker = picker(request.intent);
        assertEquals("3", text(album(picker, "Valentine"), R.id.tv_album_count));
        ((RecyclerView) openAlbum(picker, "Roses").findViewById(R.id.rvImageAlbum)).getChildAt(0).performClick();
        assertEquals(4, selection.size());
        // The picker is only checked as finishing after the second Back, and the selection is then
        // back to the three it had before.
        picker.onBackPressed();
        idle();
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
        assertEquals(before, selection);

        // Second round: this time the picker is left with Next instead of Back.
        request = addMore(arrange);
        picker = picker(request.intent);
        View album = openAlbum(picker, "Roses");
        ((RecyclerView) album.findViewById(R.id.rvImageAlbum)).getChildAt(0).performClick();
        // In add-more mode Next finishes the picker with RESULT_OK instead of starting a new
        // screen.
        album.findViewById(R.id.top_bar_next_button).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Robolectric does not carry the result between separately built activities, so the
        // picker's code and intent are handed to the arrange screen by hand.
        shadowOf(arrange).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        assertEquals(4, grid.getChildCount());
        // The new image is appended after the original three, in their original order.
        assertEquals(before, selection.subList(0, 3));
    }

    @Test
    public void arrangeNextOpensTheMakerWithDefaults() {
        ArrangeImageActivity arrange = arrangeThree();
        // Non-default time, frame and theme are set first, so the checks below show that Next
        // replaces them.
        MyApplication.MyApp().SetVideoTime(3f);
        MyApplication.MyApp().SetVideoFrame(R.drawable.frame1);
        MyApplication.MyApp().selected_theme = THEMES.values()[1];
        PrefUtils.setSelectedTheme(arrange, THEMES.values()[1].toString());

        arrange.findViewById(R.id.top_bar_next_button).performClick();
        ShadowActivity.IntentForResult next = shadowOf(arrange).getNextStartedActivityForResult();
        assertEquals(SlideshowMakerActivity.class.getName(), next.intent.getComponent().getClassName());
        // The maker is started for a result with request code 9.
        assertEquals(9, next.requestCode);
        // Whatever theme was set before, Next leaves Shine both in the application and in the
        // preferences, with a time of 2 and a frame of -1.
        assertSame(THEMES.Shine, MyApplication.MyApp().selected_theme);
        assertEquals(THEMES.Shine.toString(), PrefUtils.getSelectedTheme(arrange));
        assertEquals(2f, MyApplication.MyApp().GetVideoTime(), 0f);
        assertEquals(-1, MyApplication.MyApp().GetVideoFrame());
    }

    @Test
    public void arrangeFromThePreviewReturnsToIt() {
        ArrangeImageActivity arrange = arrangeThree();
        arrange.findViewById(R.id.top_bar_next_button).performClick();
        SlideshowMakerActivity maker = Robolectric.buildActivity(SlideshowMakerActivity.class,
                shadowOf(arrange).getNextStartedActivityForResult().intent).setup().get();
        // ll_swap opens the arrange screen for a result with request code 103, which this test
        // then builds from that intent.
        maker.findViewById(R.id.ll_swap).performClick();
        ShadowActivity.IntentForResult swap = shadowOf(maker).getNextStartedActivityForResult();
        assertEquals(103, swap.requestCode);

        ArrangeImageActivity edit = Robolectric.buildActivity(ArrangeImageActivity.class, swap.intent).setup().get();
        idle();
        ((RecyclerView) edit.findViewById(R.id.rvVideoAlbum)).getChildAt(2).findViewById(R.id.iv_remove).performClick();
        // Clears earlier starts, so the null check below concerns only this Next click.
        shadowOf(edit).clearNextStartedActivities();
        edit.findViewById(R.id.top_bar_next_button).performClick();
        // Reopened from the maker, Next returns to it: it finishes with RESULT_OK and
        // extra_reload_image set, and starts nothing.
        assertTrue(edit.isFinishing());
        assertNull(shadowOf(edit).getNextStartedActivity());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        assertTrue(shadowOf(edit).getResultIntent().getBooleanExtra("extra_reload_image", false));
        assertEquals(2, selection.size());
    }

    @Test
    public void sharedPrefsTwoArgumentGetGivesTheTypeDefaultWhenAbsent() {
        SharedPrefs prefs = SharedPrefs.getInstance(MyApplication.MyApp());
        // The two-argument get returns the type's default when the key is absent: 0 for Integer,
        // "" for String, FALSE for Boolean.
        assertEquals(Integer.valueOf(0), prefs.get("new_frame", Integer.class));
        assertEquals("", prefs.get("absent", String.class));
        assertEquals(Boolean.FALSE, prefs.get("absent", Boolean.class));
        prefs.put("new_frame", 4);
        assertEquals(Integer.valueOf(4), prefs.get("new_frame", Integer.class));
        // A stored value wins over the default given to the three-argument get.
        assertEquals(Integer.valueOf(4), prefs.get("new_frame", Integer.class, 9));
    }

    @Test
    public void checkSongPathIsNeverNull() {
        File song = Host.song("Love Songs", "melody", 1);
        // CheckSongPath returns "" rather than null, both for null and for a document path whose
        // file does not exist.
        assertEquals("", FileUtils.CheckSongPath(null));
        assertEquals("", FileUtils.CheckSongPath("/document/primary:Music/none.mp3"));
        assertEquals(song.getAbsolutePath(), FileUtils.CheckSongPath(song.getPath()));
        // Strips the external storage path and the separator after it. With storage "/sd" and song
        // "/sd/Music/a.mp3", 3 + 1 = 4 characters go, leaving "Music/a.mp3".
        String relative = song.getAbsolutePath().substring(Environment.getExternalStorageDirectory().getAbsolutePath().length() + 1);
        // The "/document/primary:" form with a path relative to external storage resolves to the
        // song's absolute path.
        assertEquals(song.getAbsolutePath(), FileUtils.CheckSongPath("/document/primary:" + relative));
    }

    private static String text(View root, int id) {
        // Throws ClassCastException if the view with that id is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The device's pictures (two albums), then home's ll_slideshow. */
    private static ChooseImageActivity pickerFromHome() {
        // Every call creates these four pictures again: three in Valentine and one in Roses.
        Host.picture("Valentine", "rose", "red");
        Host.picture("Valentine", "sky", "blue");
        Host.picture("Valentine", "leaf", "green");
        Host.picture("Roses", "pink", "pink");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.ll_slideshow).performClick();
        // Home starts the picker with startActivity; picker checks the target class before
        // building it.
        return picker(shadowOf(home).getNextStartedActivity());
    }

    /** Starts the picker from the intent and waits for its album load. */
    private static ChooseImageActivity picker(Intent intent) {
        assertEquals(ChooseImageActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume. The album load it starts is awaited in loaded.
        pickerController = Robolectric.buildActivity(ChooseImageActivity.class, intent).setup();
        return loaded(pickerController.get());
    }

    /** Waits for the picker's album load (io thread, then main). */
    private static ChooseImageActivity loaded(ChooseImageActivity picker) {
        // Polls up to 200 times, 25 ms apart (about 5 s), while the progress view shows. Each idle
        // runs whatever the io thread posted to the main thread. The loop does not fail on
        // timeout; later assertions do.
        for (int i = 0; i < 200 && picker.findViewById(R.id.progress).getVisibility() == View.VISIBLE; i++) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // Turns the interruption into an unchecked exception so callers need no throws
                // clause.
                throw new IllegalStateException(e);
            }
            idle();
        }
        // One more idle runs UI updates posted after the progress view hid.
        idle();
        return picker;
    }

    private static View album(ChooseImageActivity picker, String name) {
        RecyclerView albums = picker.findViewById(R.id.rvAlbum);
        // Searches only laid-out rows; an album scrolled off screen ends in the AssertionError
        // below.
        for (int i = 0; i < albums.getChildCount(); i++) {
            if (name.equals(text(albums.getChildAt(i), R.id.tv_album_name))) {
                return albums.getChildAt(i);
            }
        }
        throw new AssertionError("no album " + name);
    }

    /** Opens the album and returns the view of its image grid fragment. */
    private static View openAlbum(ChooseImageActivity picker, String name) {
        album(picker, name).performClick();
        // The fragment in default_home_screen_panel is read only after idle, when the click's
        // fragment change has been applied.
        idle();
        return picker.getSupportFragmentManager().findFragmentById(R.id.default_home_screen_panel).getView();
    }

    /** Home, then the first three images of the Valentine album, then Next. */
    private ArrangeImageActivity arrangeThree() {
        ChooseImageActivity picker = pickerFromHome();
        View grid = openAlbum(picker, "Valentine");
        RecyclerView images = grid.findViewById(R.id.rvImageAlbum);
        for (int i = 0; i < 3; i++) {
            // Clicks each of the first three images once, the minimum Next accepts.
            images.getChildAt(i).performClick();
        }
        grid.findViewById(R.id.top_bar_next_button).performClick();
        // Removes the arrange intent from the picker's queue and builds the arrange screen from
        // it, extras included.
        Intent next = shadowOf(picker).getNextStartedActivity();
        ArrangeImageActivity arrange = Robolectric.buildActivity(ArrangeImageActivity.class, next).setup().get();
        idle();
        assertEquals(3, ((RecyclerView) arrange.findViewById(R.id.rvVideoAlbum)).getChildCount());
        return arrange;
    }

    private static ShadowActivity.IntentForResult addMore(ArrangeImageActivity arrange) {
        arrange.findViewById(R.id.top_bar_add_more_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(arrange).getNextStartedActivityForResult();
        // Add-more uses request code 100 and marks its intent with the
        // "android.intent.action.SEND" extra, which home's slideshow intent lacks.
        assertEquals(100, request.requestCode);
        assertTrue(request.intent.hasExtra("android.intent.action.SEND"));
        return request;
    }
}
