/*
 * Robolectric tests of the editor's music screen. Each test opens VideoMakerActivity on the
 * 5-second sample theme, taps its add-music view, then works the Local and Extracted song pages,
 * their cut sheets and the video picker through fragment lookups. The static preview players on
 * LocalFragment and ExtractedFragment outlive each test, so setUp nulls them and tearDown takes
 * the stored controller through pause, stop and destroy. Fragments are found by walking the
 * activity's fragment manager and the child managers of added fragments. Cuts are checked by
 * comparing file length with the song's bytes per millisecond.
 */
package com.prinovik.valentinedayvideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.mobileffmpeg.Config;
import com.google.android.material.tabs.TabLayout;
import com.prinovik.valentinedayvideomaker.music.ExtractedAudioCutDialogFragment;
import com.prinovik.valentinedayvideomaker.music.ExtractedFragment;
import com.prinovik.valentinedayvideomaker.music.LocalAudioCutDialogFragment;
import com.prinovik.valentinedayvideomaker.music.LocalFragment;
import com.prinovik.valentinedayvideomaker.music.MusicFragment;
import com.prinovik.valentinedayvideomaker.theme.videomaker.VideoMakerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** The template editor's music screen (issue 9): local songs, audio extracted from a video, the cut. */
@RunWith(RobolectricTestRunner.class)
public class TemplateMusicTest {
    /**
     * Kept so tearDown can end the activity's lifecycle and a test can recreate it; it stays null
     * until openMusic runs.
     */
    private ActivityController<VideoMakerActivity> controller;
    private VideoMakerActivity editor;

    @Before
    public void setUp() {
        Host.start();
        // These static players survive earlier tests, and clearing them lets null checks see only
        // this test's state.
        LocalFragment.mediaplayer = null;
        ExtractedFragment.mediaplayer = null;
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Only a test that opened the editor has a controller, and the lifecycle steps run in
            // order so each such test ends with the activity destroyed.
            controller.pause().stop().destroy();
        }
    }

    /** Opens the editor on the sample theme (5 s long) and its music screen. */
    private MusicFragment openMusic() throws Exception {
        // setup() leaves the editor resumed, so the ll_add_music view can take the click.
        controller = Robolectric.buildActivity(VideoMakerActivity.class, Host.editorIntent(Host.sampleTheme(), 5)).setup();
        editor = controller.get();
        editor.findViewById(R.id.ll_add_music).performClick();
        idle();
        return find(MusicFragment.class);
    }

    /** The newest fragment of the type, in the activity or in one of its fragments (the music screen's pages). */
    private <T extends Fragment> T find(Class<T> type) {
        return find(type, editor.getSupportFragmentManager());
    }

    /**
     * Searches depth-first in list order, and a later match replaces an earlier one, so the result
     * is the last instance found, or null if there is none; children are searched only for added
     * fragments, since getChildFragmentManager throws on a fragment that is not attached.
     */
    private static <T extends Fragment> T find(Class<T> type, FragmentManager manager) {
        T found = null;
        for (Fragment f : manager.getFragments()) {
            T child = f.isAdded() ? find(type, f.getChildFragmentManager()) : null;
            // When searching for LocalFragment, MusicFragment itself does not match but its child
            // search returns the page, so found becomes that page.
            found = type.isInstance(f) ? type.cast(f) : child != null ? child : found;
        }
        return found;
    }

    private static void idle() {
        Host.idleFor(20);
    }

    private static void waitFor(BooleanSupplier condition) {
        Host.waitFor(condition, 20, 60000);
    }

    private static RecyclerView list(Fragment f) {
        // Both song pages use the same RecyclerView id, so this works on either.
        return f.getView().findViewById(R.id.local_rAll_storage_song);
    }

    /** Answers the editor's pending video pick with the picked video's content Uri. */
    private void pick(File video) {
        Uri uri;
        // Looks the file up in the video media store by path to build the content Uri a gallery
        // pick returns; column 0 is _id.
        try (Cursor c = editor.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_data = ?", new String[]{video.getAbsolutePath()}, null)) {
            c.moveToFirst();
            uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, c.getLong(0));
        }
        // The Extracted page's button must have started ACTION_PICK on the video store, and the
        // reply goes to that same request.
        ShadowActivity.IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, picker.intent.getData());
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Opens the Extracted tab and taps its button. */
    private ExtractedFragment openExtracted() throws Exception {
        MusicFragment music = openMusic();
        ((TabLayout) music.getView().findViewById(R.id.tablayout)).getTabAt(1).view.performClick();
        waitFor(() -> find(ExtractedFragment.class) != null && find(ExtractedFragment.class).getView() != null);
        ExtractedFragment extracted = find(ExtractedFragment.class);
        extracted.getView().findViewById(R.id.btn_extracted).performClick();
        return extracted;
    }

    @Test
    public void localSongsAreListedAndSearched() throws Exception {
        // Three songs are added, but the Local page lists only the two outside
        // ValentineExtractMusic.
        Host.song("Love Songs", "love_song", 12);
        Host.song("Love Songs", "rain", 12);
        Host.song("ValentineExtractMusic", "extract_01_02_2025", 12);
        openMusic();
        LocalFragment local = find(LocalFragment.class);
        waitFor(() -> list(local).getAdapter() != null);
        assertEquals(2, list(local).getAdapter().getItemCount());

        EditText search = local.getView().findViewById(R.id.local_edit_search);
        // LOVE with a trailing space matches only love_song, so the search ignores case and
        // surrounding spaces.
        search.setText("LOVE ");
        idle();
        assertEquals(1, list(local).getAdapter().getItemCount());
        assertEquals("love_song", ((TextView) list(local).getChildAt(0).findViewById(R.id.tv_name_song)).getText().toString());
        // With no match the list empties and a toast says so; clearing the text brings both songs
        // back.
        search.setText("nothing");
        assertEquals(0, list(local).getAdapter().getItemCount());
        assertEquals("No data found !!", ShadowToast.getTextOfLatestToast());
        search.setText("");
        assertEquals(2, list(local).getAdapter().getItemCount());
    }

    @Test
    public void tappingASongPreviewsItAndTheCutBecomesTheEditorsMusic() throws Exception {
        File song = Host.song("Love Songs", "love_song", 12);
        openMusic();
        // The first preview, without music, is done before a song is chosen.
        waitFor(() -> editor.ll_progress.getVisibility() == View.GONE);
        LocalFragment local = find(LocalFragment.class);
        waitFor(() -> list(local).getChildCount() > 0);
        // Tapping a row opens its cut sheet and starts the static preview player.
        list(local).getChildAt(0).performClick();
        idle();
        LocalAudioCutDialogFragment sheet = find(LocalAudioCutDialogFragment.class);
        assertTrue(LocalFragment.mediaplayer.isPlaying());

        // Done cuts the song and closes the whole music screen.
        sheet.getView().findViewById(R.id.top_bar_done_button).performClick();
        waitFor(() -> find(MusicFragment.class) == null);
        // The first 5 s (the theme's length) as the same share of the file's bytes.
        File cut = new File(MyApplication.music_temp_path, "temp.mp3");
        assertEquals(cut.getAbsolutePath(), editor.music_path);
        // The cut keeps the byte share of 5 s: a 12 s file of 240,000 bytes gives
        // 5*1000*240000/12000 = 100,000 bytes; song.length() is a long, so the product cannot
        // overflow int.
        assertEquals(5 * 1000 * song.length() / Host.durationMs(song), cut.length());
        assertEquals("love_song", editor.txt_music_name.getText().toString());
        assertEquals(View.VISIBLE, editor.ll_selected_music.getVisibility());
        assertEquals(View.GONE, editor.ll_add_music.getVisibility());
        // The preview was paused and is released with the closed screen.
        assertNull(LocalFragment.mediaplayer);
        assertNull(find(LocalAudioCutDialogFragment.class));

        // A second song's cut goes to the same file; the preview is rendered again with it.
        waitFor(() -> editor.ll_progress.getVisibility() == View.GONE);
        // Hash of the current preview's sound, compared after the second song is rendered in.
        String firstAudio = previewAudio();
        File other = new File(song.getParentFile(), "rain.mp3");
        // rain.mp3 is made as a 12 s, 880 Hz sine and scanned into the media store, so the two
        // songs sound different.
        Host.ffmpeg("-f", "lavfi", "-i", "sine=frequency=880:duration=12", other.getPath());
        Host.scan(other);
        // Tapping the chosen-music view reopens the music screen.
        editor.ll_selected_music.performClick();
        idle();
        LocalFragment again = find(LocalFragment.class);
        waitFor(() -> list(again).getChildCount() == 2);
        // Row order is not fixed, so the row is found by its name.
        for (int i = 0; i < 2; i++) {
            View row = list(again).getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_name_song)).getText().toString().equals("rain")) {
                row.performClick();
            }
        }
        idle();
        find(LocalAudioCutDialogFragment.class).getView().findViewById(R.id.top_bar_done_button).performClick();
        waitFor(() -> find(MusicFragment.class) == null);
        assertEquals("rain", editor.txt_music_name.getText().toString());
        // A new cut starts a fresh render, which the progress layout shows.
        assertEquals(View.VISIBLE, editor.ll_progress.getVisibility());
        waitFor(() -> editor.ll_progress.getVisibility() == View.GONE);
        assertFalse(firstAudio.equals(previewAudio()));
    }

    @Test
    public void aSongThePlayerCannotOpenIsStillCut() throws Exception {
        File song = Host.song("Love Songs", "love_song", 12);
        // ShadowMediaPlayer throws this IOException when a player is given the song's path, so the
        // preview cannot open.
        ShadowMediaPlayer.addException(DataSource.toDataSource(song.getAbsolutePath()), new IOException("unsupported"));
        openMusic();
        LocalFragment local = find(LocalFragment.class);
        waitFor(() -> list(local).getChildCount() > 0);
        list(local).getChildAt(0).performClick();
        idle();
        // A player that failed to open is not kept in the static field.
        assertNull(LocalFragment.mediaplayer);
        // The cut takes the media store's duration.
        find(LocalAudioCutDialogFragment.class).getView().findViewById(R.id.top_bar_done_button).performClick();
        waitFor(() -> find(MusicFragment.class) == null);
        File cut = new File(MyApplication.music_temp_path, "temp.mp3");
        assertEquals(cut.getAbsolutePath(), editor.music_path);
        assertEquals(5 * 1000 * song.length() / Host.durationMs(song), cut.length());
    }

    @Test
    public void previewsAreReleasedAndTheScreensPagesCloseWithIt() throws Exception {
        Host.song("Love Songs", "love_song", 12);
        Host.song("ValentineExtractMusic", "extract_01_02_2025", 12);
        ExtractedFragment extracted = openExtracted();
        MusicFragment music = find(MusicFragment.class);
        LocalFragment local = find(LocalFragment.class);
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from here on is recorded.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        waitFor(() -> list(extracted).getChildCount() > 0);
        tapTwice(extracted, ExtractedAudioCutDialogFragment.class);
        ((TabLayout) music.getView().findViewById(R.id.tablayout)).getTabAt(0).view.performClick();
        waitFor(() -> list(local).getChildCount() > 0);
        tapTwice(local, LocalAudioCutDialogFragment.class);
        // Each tap reads the duration with one player and previews with another; only the last previews are held.
        assertEquals(8, players.size());
        for (MediaPlayer player : players) {
            if (player != LocalFragment.mediaplayer && player != ExtractedFragment.mediaplayer) {
                // Every player except the two still held in the static fields must be released,
                // which ShadowMediaPlayer reports as END.
                assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
            }
        }

        // Closing the music screen must remove its pages with it.
        music.getView().findViewById(R.id.top_bar_back_button).performClick();
        idle();
        assertFalse(local.isAdded());
        assertFalse(extracted.isAdded());
    }

    /** Taps the page's first song, closes its cut sheet, and does it again. */
    private void tapTwice(Fragment page, Class<? extends Fragment> sheet) {
        for (int i = 0; i < 2; i++) {
            list(page).getChildAt(0).performClick();
            idle();
            find(sheet).getView().findViewById(R.id.top_bar_close_button).performClick();
            idle();
        }
    }

    /** The MD5 of the editor preview's decoded sound. */
    private static String previewAudio() {
        File preview = new File(MyApplication.video_temp_path, "preview.mp4");
        // -map 0:a with -f md5 hashes only the decoded audio, so two previews differ here only if
        // their sound does.
        return Host.run("ffmpeg", "-v", "error", "-i", preview.getPath(), "-map", "0:a", "-f", "md5", "-");
    }

    @Test
    public void swipingTheLocalCutSheetAwayPausesThePreview() throws Exception {
        Host.song("Love Songs", "love_song", 12);
        openMusic();
        LocalFragment local = find(LocalFragment.class);
        waitFor(() -> list(local).getChildCount() > 0);
        list(local).getChildAt(0).performClick();
        idle();
        // cancel() acts like a swipe-down or back on the sheet's dialog, and it must pause the
        // player without setting any music.
        find(LocalAudioCutDialogFragment.class).getDialog().cancel();
        idle();
        assertFalse(LocalFragment.mediaplayer.isPlaying());
        assertEquals("", editor.music_path);
    }

    @Test
    public void audioExtractedFromAPickedVideoIsListedAndCut() throws Exception {
        // A 6 s video in the shared Movies/Camera folder, for the picker to return.
        File video = Host.video(Host.shared(Environment.DIRECTORY_MOVIES, "Camera"), "trip", 6);
        ExtractedFragment extracted = openExtracted();
        pick(video);
        // The extraction dialog shows a percent counter; it must reach a positive whole percent
        // such as 37% and close once the track is listed.
        TextView percent = extracted.dialog.findViewById(R.id.txt_downloding);
        assertTrue(extracted.dialog.isShowing());
        waitFor(() -> list(extracted).getAdapter() != null && list(extracted).getChildCount() > 0);
        assertFalse(extracted.dialog.isShowing());
        assertTrue(percent.getText().toString().matches("[1-9]\\d*%"));
        // The extracted track is named from today's date in the default locale, as
        // extract_dd_MM_yyyy.mp3 in the extractmusic folder.
        String name = "extract_" + new SimpleDateFormat("dd_MM_yyyy", Locale.getDefault()).format(new Date());
        File track = new File(MyApplication.extractmusic, name + ".mp3");
        assertEquals(1, list(extracted).getAdapter().getItemCount());
        assertEquals(name, ((TextView) list(extracted).getChildAt(0).findViewById(R.id.tv_name_song)).getText().toString());

        list(extracted).getChildAt(0).performClick();
        idle();
        assertTrue(ExtractedFragment.mediaplayer.isPlaying());
        find(ExtractedAudioCutDialogFragment.class).getView().findViewById(R.id.top_bar_done_button).performClick();
        waitFor(() -> find(MusicFragment.class) == null);
        File cut = new File(MyApplication.music_temp_path, "temp.mp3");
        assertEquals(cut.getAbsolutePath(), editor.music_path);
        // Same byte-share rule as for local songs, applied to the extracted track.
        assertEquals(5 * 1000 * track.length() / Host.durationMs(track), cut.length());
        assertEquals(name, editor.txt_music_name.getText().toString());
    }

    @Test
    public void aCutOfATrackThatIsGoneKeepsTheMusic() throws Exception {
        File track = Host.song("ValentineExtractMusic", "extract_01_02_2025", 12);
        ExtractedFragment extracted = openExtracted();
        waitFor(() -> list(extracted).getChildCount() > 0);
        list(extracted).getChildAt(0).performClick();
        idle();
        // Deleting the track after its sheet opened makes the cut at Done fail.
        assertTrue(track.delete());
        find(ExtractedAudioCutDialogFragment.class).getView().findViewById(R.id.top_bar_done_button).performClick();
        // Waits for a toast or a set music path, whichever comes first, so an unexpected success
        // also ends the wait.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null || !editor.music_path.equals(""));
        assertEquals("Cutting the music failed", ShadowToast.getTextOfLatestToast());
        assertEquals("", editor.music_path);
        assertEquals(View.VISIBLE, editor.ll_add_music.getVisibility());
        // Turning the device with the sheet open keeps it open.
        controller.recreate();
        editor = controller.get();
        idle();
        assertTrue(find(ExtractedAudioCutDialogFragment.class).getDialog().isShowing());
    }

    @Test
    public void aFailedExtractionKeepsTheDialogUntilCancel() throws Exception {
        File silent = new File(Host.shared(Environment.DIRECTORY_MOVIES, "Camera"), "silent.mp4");
        // testsrc yields video with no audio stream, so extracting its sound must fail.
        Host.ffmpeg("-f", "lavfi", "-i", "testsrc=s=320x240:d=2", "-pix_fmt", "yuv420p", silent.getPath());
        Host.scan(silent);
        ExtractedFragment extracted = openExtracted();
        pick(silent);
        // Config here is the mobile-ffmpeg class, and the failure shows only as a log line under
        // its TAG containing failed.
        waitFor(() -> ShadowLog.getLogsForTag(Config.TAG).stream().anyMatch(log -> log.msg.contains("failed")));
        assertTrue(extracted.dialog.isShowing());
        extracted.dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(extracted.dialog.isShowing());
        // A failed extraction leaves no file in the extractmusic folder.
        assertEquals(0, new File(MyApplication.extractmusic).list().length);
    }
}
