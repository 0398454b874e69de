/*
 * Robolectric tests that drive the template editor from end to end. Each test builds
 * VideoMakerActivity from an intent aimed at a sample theme folder and waits until the progress
 * layout hides after the first preview render. It then taps views and passes results between the
 * editor, the image picker, the crop screen and the share screen by copying started intents and
 * result intents across with Robolectric shadows. The themeDir field is set before every test and
 * read by openEditor, so a test that changes it must do so before opening the editor. Rendered
 * videos are probed for size, length and streams, and single frames are decoded to raw RGB so
 * pixels can be read by offset.
 */
package com.prinovik.valentinedayvideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.prinovik.valentinedayvideomaker.music.MusicFragment;
import com.prinovik.valentinedayvideomaker.theme.StatusShareActivity;
import com.prinovik.valentinedayvideomaker.theme.crop.CropActivity;
import com.prinovik.valentinedayvideomaker.theme.selectimage.SelectImageActivity;
import com.prinovik.valentinedayvideomaker.theme.selectimage.adapter.ImageSelectAdapter;
import com.prinovik.valentinedayvideomaker.theme.text.TextPickerDialogFragment;
import com.prinovik.valentinedayvideomaker.theme.videomaker.VideoMakerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * The template editor (issue 8): a theme unpacked as ThemeFragment leaves it, its slots, the photo
 * picker and crop, the text sheet, the music screen, the preview and the saved status video.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateEditorTest {
    /**
     * Theme folder the editor opens on; one test points it at a file inside the folder to cover
     * the case where it is no directory.
     */
    private File themeDir;

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so each test gets its own themeDir from Host.sampleTheme.
        Host.start();
        themeDir = Host.sampleTheme();
    }

    /** Opens the editor as ThemeFragment.PassIntent does and waits for the first preview. */
    private VideoMakerActivity openEditor(int seconds) {
        // setup() runs create, start and resume, so the first preview render begins here; the
        // seconds value travels in the intent built by Host.editorIntent.
        VideoMakerActivity editor = Robolectric.buildActivity(VideoMakerActivity.class, Host.editorIntent(themeDir, seconds)).setup().get();
        // The progress layout is visible while a render runs, and returning only once it is GONE
        // keeps tests from reading slots or the player mid-render.
        waitFor(() -> editor.ll_progress.getVisibility() == View.GONE);
        return editor;
    }

    private static void waitFor(BooleanSupplier condition) {
        Host.waitFor(condition, 0, 60000);
    }

    private static View item(RecyclerView list, int position) {
        // A RecyclerView that was never attached to a window has no laid-out children, so it is
        // measured and laid out at the 720x1280 frame size first; without that,
        // findViewHolderForAdapterPosition returns null and itemView throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The RGB bytes of the 720x1280 frame at the given time. */
    private static byte[] frame(File video, double time) throws Exception {
        // Every call reuses the same frame.rgb path beside the video; -ss before -i seeks to the
        // time, and one frame is written as bare rgb24 bytes with no container.
        File raw = new File(video.getParent(), "frame.rgb");
        Host.ffmpeg("-ss", String.valueOf(time), "-i", video.getPath(), "-frames:v", "1", "-f", "rawvideo", "-pix_fmt", "rgb24", raw.getPath());
        return Files.readAllBytes(raw.toPath());
    }

    private static int[] pixel(byte[] rgb, int x, int y) {
        // Rows are 720 pixels of 3 bytes each, with no padding, so pixel (360, 500) starts at
        // (500*720+360)*3 = 1,081,080.
        int i = (y * 720 + x) * 3;
        // Java bytes are signed, so & 0xff turns a stored -1 back into 255.
        return new int[]{rgb[i] & 0xff, rgb[i + 1] & 0xff, rgb[i + 2] & 0xff};
    }

    @Test
    public void slotTapPicksAndCropsAPhotoIntoThatSlot() throws Exception {
        File sea = Host.picture("Beach", "sea", "blue");
        File rose = Host.picture("Roses", "rose", "red");
        ContentValues newer = new ContentValues();
        // date_added is in seconds while lastModified is in milliseconds, so dividing by 1000 and
        // adding 60 dates the rose a minute later, which puts it first in the picker's
        // newest-first list.
        newer.put("date_added", rose.lastModified() / 1000 + 60);
        RuntimeEnvironment.getApplication().getContentResolver().update(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, newer, "_data = ?", new String[]{rose.getPath()});

        VideoMakerActivity editor = openEditor(2);
        // json_array holds the theme's 5 editable entries, counted apart from the 3 image slots
        // built from img_1.png to img_3.png.
        assertEquals(5, editor.json_array.length());
        ArrayList<String> slots = new ArrayList<>(Arrays.asList(new File(themeDir, "img_1.png").getPath(),
                new File(themeDir, "img_2.png").getPath(), new File(themeDir, "img_3.png").getPath()));
        assertEquals(slots, editor.adapterImageSelection.image_list);

        // Tapping slot 1 must start the picker for a result, carrying the slot index as position
        // and the whole slot list as img_list.
        item(editor.rv_image_slots, 1).findViewById(R.id.iv_selected).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(SelectImageActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(1, pick.intent.getIntExtra("position", -1));
        assertEquals(slots, pick.intent.getStringArrayListExtra("img_list"));

        // Robolectric records started activities without launching them, so the picker is built
        // from the captured intent.
        SelectImageActivity picker = Robolectric.buildActivity(SelectImageActivity.class, pick.intent).setup().get();
        // All Images, newest first; then the albums.
        assertEquals("All Images", picker.sp_album_name.getText().toString());
        assertEquals(Arrays.asList(rose.getPath(), sea.getPath()), Arrays.asList(picker.list_image_adapter.albumFiles.get(0).getPath(),
                picker.list_image_adapter.albumFiles.get(1).getPath()));
        picker.albumClick.performClick();
        assertEquals(View.VISIBLE, picker.all_folder_recyclerview.getVisibility());
        // The order of the two albums is not fixed here, so the Beach row is found by name among
        // positions 1 and 2.
        int beach = picker.folderList.get(1).getName().equals("Beach") ? 1 : 2;
        item(picker.all_folder_recyclerview, beach).performClick();
        assertEquals(View.GONE, picker.all_folder_recyclerview.getVisibility());
        assertEquals("Beach", picker.sp_album_name.getText().toString());
        assertEquals(1, picker.list_image_adapter.getItemCount());

        // Beach holds only the sea picture, so row 0 is sea, and its tap starts the crop screen
        // with that path and slot index 1.
        item(picker.rv_image_list, 0).findViewById(R.id.iv_image).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(sea.getPath(), crop.intent.getStringExtra("mUrl"));
        assertEquals(1, crop.intent.getIntExtra("index", -1));
        CropActivity cropActivity = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        cropActivity.findViewById(R.id.ib_icon_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropActivity).getResultCode());
        File cropped = new File(shadowOf(cropActivity).getResultIntent().getStringExtra("cropUrl"));
        // 640x480 cut to the 180x320 placeholder's shape, under the app's pictures folder.
        assertEquals("270,480", Host.probe(cropped, "stream=width,height"));
        assertEquals(GeneralValues.GetFileDirPath(picker), cropped.getParent());

        // After a successful crop into slot 1 the static selectedIndex reads 2, while the next
        // test shows a refused or cancelled crop leaving it at slot 0.
        shadowOf(picker).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropActivity).getResultIntent());
        assertEquals(2, ImageSelectAdapter.selectedIndex);
        picker.findViewById(R.id.ib_icon_next).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The editor's result handler replaces only slot 1 with the cropped path; the other slots
        // keep their placeholders.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        slots.set(1, cropped.getPath());
        assertEquals(slots, editor.adapterImageSelection.image_list);
    }

    @Test
    public void backOnCropOrPickerAndUnreadablePhotosChangeNoSlot() {
        File sea = Host.picture("Beach", "sea", "blue");
        VideoMakerActivity editor = openEditor(2);
        ArrayList<String> slots = new ArrayList<>(editor.adapterImageSelection.image_list);
        item(editor.rv_image_slots, 0).findViewById(R.id.iv_selected).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        SelectImageActivity picker = Robolectric.buildActivity(SelectImageActivity.class, pick.intent).setup().get();

        // cropImage is called directly instead of tapping a row, and it starts the crop screen for
        // a result just as a tap does.
        picker.cropImage(sea.getPath());
        ShadowActivity.IntentForResult crop = shadowOf(picker).getNextStartedActivityForResult();
        CropActivity cropActivity = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        // Back finishes the crop screen, and its result code and intent are passed to the picker
        // as they stand.
        cropActivity.findViewById(R.id.ib_icon_back).performClick();
        assertTrue(cropActivity.isFinishing());
        shadowOf(picker).receiveResult(crop.intent, shadowOf(cropActivity).getResultCode(), shadowOf(cropActivity).getResultIntent());

        // A photo that cannot be read is refused at once.
        picker.cropImage(new File(sea.getParent(), "gone.jpg").getPath());
        crop = shadowOf(picker).getNextStartedActivityForResult();
        cropActivity = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        // A path that does not exist makes the crop screen finish during setup and show the
        // image_not_exist toast.
        assertTrue(cropActivity.isFinishing());
        assertEquals(picker.getString(R.string.image_not_exist), ShadowToast.getTextOfLatestToast());
        shadowOf(picker).receiveResult(crop.intent, shadowOf(cropActivity).getResultCode(), shadowOf(cropActivity).getResultIntent());
        // Neither reply may change the picker's list or move selectedIndex off slot 0.
        assertEquals(slots, picker.img_list);
        assertEquals(0, ImageSelectAdapter.selectedIndex);

        picker.findViewById(R.id.ib_icon_back).performClick();
        // Back on the picker cancels, and the editor then keeps its slots and starts no render, so
        // the progress layout stays GONE.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        shadowOf(editor).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(slots, editor.adapterImageSelection.image_list);
        assertEquals(View.GONE, editor.ll_progress.getVisibility());
    }

    @Test
    public void textSheetWritesTheTextsTheRenderDraws() throws Exception {
        VideoMakerActivity editor = openEditor(2);
        TextPickerDialogFragment sheet = openTextSheet(editor);
        ((EditText) item(sheet.rvPicker, 0).findViewById(R.id.et_name)).setText("anna maria");
        ((EditText) item(sheet.rvPicker, 1).findViewById(R.id.et_name)).setText("tom");
        // Done writes each row into json_array as replaced_value after the entry's text transform,
        // here giving Anna Maria and TOM.
        sheet.top_bar_done_button.performClick();
        // Idling the main looper lets the sheet's dismissal and the editor's callbacks run before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Anna Maria", editor.json_array.getJSONObject(0).getString("replaced_value"));
        assertEquals("TOM", editor.json_array.getJSONObject(1).getString("replaced_value"));
        // The summary puts two spaces after each text, hence the trailing spaces.
        assertEquals("Anna Maria  TOM  ", editor.txt_text_name.getText().toString());
        assertEquals(View.VISIBLE, editor.ll_selected_text.getVisibility());
        assertEquals(View.GONE, editor.add_text.getVisibility());
        // Closing the sheet renders the preview again, with both texts.
        assertEquals(View.VISIBLE, editor.ll_progress.getVisibility());
        waitFor(() -> editor.ll_progress.getVisibility() == View.GONE);
        // getRenderCommand only builds the ffmpeg arguments for an output name; a text_N.txt file
        // is named for each filled entry, so the unfilled entry 2 gets none.
        String command = String.join(" ", editor.getRenderCommand("out.mp4"));
        assertTrue(command, command.contains("text_0.txt") && command.contains("text_1.txt") && !command.contains("text_2.txt"));
        // The text is written as UTF-8 into the shared video temp folder, under its entry index.
        assertEquals("TOM", new String(Files.readAllBytes(new File(MyApplication.video_temp_path, "text_1.txt").toPath()), "UTF-8"));
    }

    @Test
    public void musicButtonOpensTheMusicScreenOnTheBackStack() {
        VideoMakerActivity editor = openEditor(3);
        // The music screen goes into fl_music_container on the back stack, with the 3 seconds
        // given to openEditor as videoSecond.
        editor.ll_add_music.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment music = editor.getSupportFragmentManager().findFragmentById(R.id.fl_music_container);
        assertTrue(music instanceof MusicFragment);
        assertEquals(3, music.getArguments().getInt("videoSecond"));
        assertEquals(1, editor.getSupportFragmentManager().getBackStackEntryCount());
        // The music screen pauses the preview; its back button closes it and plays on.
        assertFalse(editor.exoplayer.getPlayWhenReady());
        // Its back button pops that back stack entry, emptying the container and resuming
        // playback.
        music.getView().findViewById(R.id.top_bar_back_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(editor.getSupportFragmentManager().findFragmentById(R.id.fl_music_container));
        assertTrue(editor.exoplayer.getPlayWhenReady());
    }

    @Test
    public void previewPlaysTheRenderedThemeAndTapPauses() {
        VideoMakerActivity editor = openEditor(2);
        File preview = new File(MyApplication.video_temp_path, "preview.mp4");
        // playbackProperties is the ExoPlayer MediaItem field that holds the item's Uri, here
        // preview.mp4 in the video temp folder.
        assertEquals(android.net.Uri.fromFile(preview), editor.exoplayer.getCurrentMediaItem().playbackProperties.uri);
        assertTrue(editor.exoplayer.getPlayWhenReady());
        // 720x1280, no sound while no music is chosen.
        assertEquals("720,1280", Host.probe(preview, "stream=width,height"));
        // img_playpause toggles playWhenReady and stays visible while paused.
        editor.img_playpause.performClick();
        assertFalse(editor.exoplayer.getPlayWhenReady());
        assertEquals(View.VISIBLE, editor.img_playpause.getVisibility());
        editor.img_playpause.performClick();
        assertTrue(editor.exoplayer.getPlayWhenReady());
    }

    @Test
    public void saveRendersAndSharesIntoTheStatusAlbum() throws Exception {
        File rose = Host.picture("Roses", "rose", "red");
        File song = Host.song("Love Songs", "melody", 5);
        VideoMakerActivity editor = openEditor(3);
        ArrayList<String> slots = new ArrayList<>(editor.adapterImageSelection.image_list);
        slots.set(0, rose.getPath());
        // onActivityResult is called directly with the whole list under arrays, which replaces
        // every slot at once; only slot 0 differs.
        editor.onActivityResult(VideoMakerActivity.SELECT_IMAGE_REQUEST, Activity.RESULT_OK, new Intent().putStringArrayListExtra("arrays", slots));
        // The text and music are set on the fields directly, bypassing the text sheet and the
        // music screen.
        editor.json_array.getJSONObject(0).put("replaced_value", "Anna");
        editor.music_path = song.getPath();

        editor.findViewById(R.id.top_bar_save_button).performClick();
        // Saving renders in the background, so this polls until the share activity is started.
        Intent share = waitForStart(editor);
        assertEquals(StatusShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("Edit", share.getStringExtra("Module"));
        File video = new File(share.getStringExtra("save_video_path"));
        // probe may print a line for each stream, so only the first line, the video stream's, is
        // compared.
        assertEquals("720,1280", Host.probe(video, "stream=width,height").split("\n")[0]);
        // The length follows the theme's 3 seconds, not the 5-second song, within 0.2 s.
        assertEquals(3.0, Double.parseDouble(Host.probe(video, "format=duration")), 0.2);
        assertTrue(Host.probe(video, "stream=codec_type").contains("audio"));
        // The first slot (red) fills the first third, with the text drawn white in the lower third.
        byte[] first = frame(video, 0.5);
        // Three slots over 3 seconds give one second each, so 0.5 s falls in slot 0, and (360,
        // 500) lies above the text band.
        int[] top = pixel(first, 360, 500);
        assertTrue(Arrays.toString(top), top[0] > 200 && top[1] < 60 && top[2] < 60);
        // Scans rows 853 to 919, the top of the lower third (1280*2/3 is about 853), for any
        // near-white pixel, stopping at the first.
        boolean white = false;
        for (int x = 0; x < 720 && !white; x++) {
            for (int y = 853; y < 920 && !white; y++) {
                int[] p = pixel(first, x, y);
                white = p[0] > 220 && p[1] > 220 && p[2] > 220;
            }
        }
        assertTrue(white);
        // The last third shows the third slot's placeholder, not the rose.
        int[] last = pixel(frame(video, 2.6), 360, 500);
        assertFalse(Arrays.toString(last), last[0] > 200 && last[1] < 60 && last[2] < 60);

        // Starting the share activity must leave exactly one file in the status folder, of the
        // render's length.
        StatusShareActivity shareActivity = Robolectric.buildActivity(StatusShareActivity.class, share).setup().get();
        File[] saved = GeneralValues.GetStatus().listFiles();
        assertEquals(1, saved.length);
        assertEquals(video.length(), saved[0].length());
        shareActivity.finish();
    }

    @Test
    public void failedRenderShowsAMessageAndSharesNothing() {
        VideoMakerActivity editor = openEditor(2);
        ArrayList<String> slots = new ArrayList<>(editor.adapterImageSelection.image_list);
        // Deleting a slot's placeholder image makes the render fail.
        new File(slots.get(2)).delete();
        editor.findViewById(R.id.top_bar_save_button).performClick();
        assertEquals(View.VISIBLE, editor.ll_progress.getVisibility());
        waitFor(() -> editor.ll_progress.getVisibility() == View.GONE);
        assertEquals(editor.getString(R.string.create_video_faild), ShadowToast.getTextOfLatestToast());
        // No share screen may start after a failed render.
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    /** A theme folder the editor cannot list opens with no slots instead of crashing. */
    @Test
    public void themePathThatIsNoFolderOpensWithNoSlots() {
        // File.listFiles returns null for a path that is not a directory, and the editor must
        // still open, with an empty slot list.
        themeDir = new File(themeDir, "python.json");
        VideoMakerActivity editor = openEditor(2);
        assertEquals(0, editor.adapterImageSelection.getItemCount());
    }

    private static TextPickerDialogFragment openTextSheet(VideoMakerActivity editor) {
        // The sheet is a dialog fragment added by tag, and idling the looper commits that
        // transaction before the lookup.
        editor.add_text.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (TextPickerDialogFragment) editor.getSupportFragmentManager().findFragmentByTag("text_picker_dialog_fragment");
    }

    /** On a short screen the sheet scrolls; a row shown in another row's recycled view keeps neither its text nor its input. */
    @Test
    @Config(qualifiers = "h180dp")
    public void scrolledSheetRowsShowOnlyTheirOwnEntry() throws Exception {
        String text = "{\"type\": \"text\", \"label\": \"Name\", \"replaced_value\": \"\", \"text_transform\": \"capitalize\"},";
        // Overwrites python.json before openEditor so the sheet gets eight rows: texts at 0, 1, 3,
        // 4, 5 and 7, a date at 2 and a counter at 6; the last copy has its trailing comma swapped
        // for the closing bracket.
        Files.write(new File(themeDir, "python.json").toPath(), ("[" + text + text + "{\"type\": \"date\", \"label\": \"Day\", \"replaced_value\": \"\","
                + " \"format\": \"dd MMM yyyy\", \"is_time\": false, \"date\": 0, \"month\": 0, \"year\": 0}," + text + text + text
                + "{\"type\": \"counter\", \"label\": \"Days\", \"replaced_value\": \"\"}," + text.replace("},", "}]")).getBytes());
        VideoMakerActivity editor = openEditor(2);
        TextPickerDialogFragment sheet = openTextSheet(editor);
        RecyclerView list = sheet.rvPicker;
        ((EditText) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.et_name)).setText("tom");
        // Scrolling 600 pixels in 16-pixel steps lets the list recycle holders along the way, as a
        // finger drag would.
        for (int y = 0; y < 600; y += 16) {
            list.scrollBy(0, 16);
        }
        // Rows 6 (counter) and 7 (text) now show the views rows 1 (text) and 2 (date) had.
        EditText counter = list.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.et_name);
        EditText name = list.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.et_name);
        // A recycled view must not carry row 1's tom into the counter row.
        assertEquals("", counter.getText().toString());
        counter.setText("365");
        // Tapping a text row opens no dialog of its own, so the latest dialog is still the sheet.
        name.performClick();
        assertEquals(sheet.getDialog(), ShadowDialog.getLatestDialog());
        name.setText("rose");
        sheet.top_bar_done_button.performClick();
        // Rows 6 and 7 keep their own input, and the capitalize transform turns rose into Rose.
        assertEquals("365", editor.json_array.getJSONObject(6).getString("replaced_value"));
        assertEquals("Rose", editor.json_array.getJSONObject(7).getString("replaced_value"));
    }

    @Test
    public void dateAndTimeRowAsksForTheTimeAtEveryOpening() throws Exception {
        VideoMakerActivity editor = openEditor(2);
        TextPickerDialogFragment sheet = openTextSheet(editor);
        // Runs twice, so the second opening must ask for the time again rather than reuse the
        // first answer.
        for (int hour : new int[]{9, 21}) {
            item(sheet.rvPicker, 3).findViewById(R.id.et_name).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(2026, 1, 14);
            // DatePicker months count from 0, so month 1 is February; this first OK must switch
            // the same dialog to the time picker rather than close it.
            dialog.findViewById(R.id.tvOk).performClick();
            TimePicker time = dialog.findViewById(R.id.timePicker);
            assertTrue(dialog.isShowing());
            assertEquals(View.VISIBLE, time.getVisibility());
            time.setHour(hour);
            time.setMinute(30);
            dialog.findViewById(R.id.tvOk).performClick();
            assertFalse(dialog.isShowing());
            // The hour is stored in 24-hour form, so 21 is saved for the second pass.
            assertEquals(hour, editor.json_array.getJSONObject(3).getInt("hour"));
        }
        // After the second pass the row shows 21:30 as 09:30 PM after the date.
        assertEquals("14 Feb 2026 09:30 PM", ((EditText) item(sheet.rvPicker, 3).findViewById(R.id.et_name)).getText().toString());
    }

    private static Intent waitForStart(Activity activity) {
        // A one-element array lets the lambda keep the intent it found; getNextStartedActivity
        // removes each intent it returns, so a second call would miss it.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }
}
