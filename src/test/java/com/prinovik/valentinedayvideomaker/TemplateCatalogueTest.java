/*
 * Robolectric tests for the Templates tab: the catalogue of categories and their themes read from
 * the database, the tap that downloads, unpacks and opens a theme in VideoMakerActivity, and the
 * offline panel. openTemplates starts the splash, then MainActivity from the splash's intent, and
 * returns the ThemeFragment once its view exists. Most tests read the catalogue that loads when
 * FirebaseDatabase.URL_PROPERTY is unset: "Romance" with one theme, "Love" with two. database()
 * instead writes a JSON document and points that property at it. setOnline swaps the active
 * network between the one saved in setUp and null, which the fragment checks before loading or
 * downloading.
 */
package com.prinovik.valentinedayvideomaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.database.FirebaseDatabase;
import com.prinovik.valentinedayvideomaker.theme.ThemeFragment;
import com.prinovik.valentinedayvideomaker.theme.model.VideoData;
import com.prinovik.valentinedayvideomaker.theme.videomaker.VideoMakerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Templates tab (issue 7): the catalogue from the database, and a tap that downloads, unpacks and opens a theme. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TemplateCatalogueTest {
    /**
     * Holds the database document and zip files; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private ConnectivityManager connectivity;
    /**
     * The network the device had at the start, saved so setOnline(true) can put it back.
     */
    private NetworkInfo network;
    private MainActivity main;
    private ActivityController<MainActivity> mainController;

    @Before
    public void setUp() {
        Host.start();
        // Unset, so every test reads the default catalogue unless it calls database().
        System.clearProperty(FirebaseDatabase.URL_PROPERTY);
        // No native ad is left over from another test.
        GeneralValues.nativeAd = null;
        connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        network = connectivity.getActiveNetworkInfo();
    }

    @After
    public void tearDown() {
        // A document written by this test must not be read by the next one.
        System.clearProperty(FirebaseDatabase.URL_PROPERTY);
    }

    @Test
    public void catalogueListsVisibleCategoriesByOrderWithTheirThumbnails() {
        ThemeFragment templates = openTemplates(false);
        waitFor(() -> templates.rv_home_feed.getVisibility() == View.VISIBLE);

        // Once the list shows, the progress bar is hidden; with no ad loaded the list holds the
        // two categories and nothing else.
        assertEquals(View.INVISIBLE, templates.progressbar.getVisibility());
        // "Romance" has order 1, "Love" order 2; no native ad loaded, so no ad row.
        assertEquals(2, templates.rv_home_feed.getAdapter().getItemCount());
        assertRow(templates, 0, "Romance", 1);
        assertRow(templates, 1, "Love", 2);
        SimpleDraweeView thumb = thumbnail(templates, 1, 1).findViewById(R.id.thumb_view);
        // The drawee view starts loading its image only once it counts as visible; the test then
        // waits for the image to arrive.
        thumb.onVisibilityAggregated(true);
        waitFor(() -> thumb.getHierarchy().hasImage());
    }

    @Test
    public void tapDownloadsAndUnpacksTheThemeThenOpensTheEditor() {
        ThemeFragment templates = openTemplates(false);
        waitFor(() -> templates.rv_home_feed.getVisibility() == View.VISIBLE);

        // The first theme of the first row is not on disk yet, so the tap shows the download
        // dialog, which closes at "100 %".
        thumbnail(templates, 0, 0).performClick();
        assertTrue(templates.dialog.isShowing());
        waitFor(() -> !templates.dialog.isShowing());
        assertEquals("100 %", templates.progress_txt.getText().toString());

        // Unpacked under template_path/<category>/<theme id>; the zip is deleted once its contents
        // are out.
        File theme = new File(MyApplication.template_path, "Romance/201");
        assertTrue(new File(theme, "python.json").isFile());
        assertTrue(new File(theme, "img_1.png").isFile());
        assertFalse(new File(theme, "201.zip").exists());
        // The editor receives the theme folder and a video length of 12 seconds in VideoData.
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoMakerActivity.class.getName(), editor.getComponent().getClassName());
        VideoData videoData = (VideoData) editor.getSerializableExtra("videodata");
        assertEquals(theme.getPath(), videoData.getDirPath());
        assertEquals(12, (int) videoData.getVideoSecond());

        // The editor reads 3 pictures and a 5-entry json_array from the unpacked theme; it is then
        // taken down so it releases its resources.
        ActivityController<VideoMakerActivity> controller = Robolectric.buildActivity(VideoMakerActivity.class, editor).setup();
        assertEquals(3, controller.get().adapterImageSelection.image_list.size());
        assertEquals(5, controller.get().json_array.length());
        controller.pause().stop().destroy();
    }

    @Test
    public void unpackedThemeOpensDirectlyEvenOffline() {
        ThemeFragment templates = openTemplates(false);
        waitFor(() -> templates.rv_home_feed.getVisibility() == View.VISIBLE);
        thumbnail(templates, 0, 0).performClick();
        // peek waits for the editor intent without taking it; the next line then takes it off the
        // queue.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        shadowOf(main).getNextStartedActivity();

        // Offline, the theme already unpacked opens the editor with no dialog.
        setOnline(false);
        thumbnail(templates, 0, 0).performClick();
        assertFalse(templates.dialog.isShowing());
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoMakerActivity.class.getName(), editor.getComponent().getClassName());
        // A theme not unpacked yet cannot be fetched offline: the tap does nothing.
        thumbnail(templates, 1, 0).performClick();
        assertFalse(templates.dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void offlineShowsThePanelAndTapToRetryLoadsOnceOnline() {
        // Starting offline shows the no-internet panel and keeps the progress bar hidden.
        setOnline(false);
        ThemeFragment templates = openTemplates(false);
        View retry = templates.getView().findViewById(R.id.taptoretry);
        assertEquals(View.VISIBLE, templates.no_internet_fragment.getVisibility());
        assertEquals(View.INVISIBLE, templates.progressbar.getVisibility());

        // Retry while still offline only shows a toast; the panel stays.
        retry.performClick();
        assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, templates.no_internet_fragment.getVisibility());

        // Once online, retry hides the panel and loads the same two categories.
        setOnline(true);
        retry.performClick();
        assertEquals(View.INVISIBLE, templates.no_internet_fragment.getVisibility());
        waitFor(() -> templates.rv_home_feed.getVisibility() == View.VISIBLE);
        assertEquals(2, templates.rv_home_feed.getAdapter().getItemCount());
    }

    @Test
    public void catalogueArrivingAfterTheAppClosedIsDropped() throws Exception {
        setOnline(false);
        ThemeFragment templates = openTemplates(false);
        setOnline(true);
        // Retry while online starts a load, and MainActivity is destroyed before its answer comes
        // back.
        templates.getView().findViewById(R.id.taptoretry).performClick();
        // The user leaves the app while the catalogue is still on its way.
        mainController.pause().stop().destroy();
        // Gives the answer a second of real time to arrive, then runs the main looper so its
        // callback is delivered to a fragment no longer attached.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(templates.getActivity());
    }

    @Test
    public void failedDownloadOrUnzipClosesTheDialog() throws Exception {
        // A file with a .zip name that is not a zip. Theme "1" points at it, theme "2" at a zip
        // that does not exist.
        Files.write(folder.newFile("broken.zip").toPath(), "not a zip".getBytes());
        database("{\"Category\": {\"c\": {\"name\": \"Love\", \"order\": 1, \"width\": 0, \"height\": 0, \"hide\": 0}},"
                + " \"Love\": {\"a\": {\"id\": \"1\", \"thumb\": \"\", \"zip\": \"file:broken.zip\", \"duration\": 5, \"hide\": 0},"
                + " \"b\": {\"id\": \"2\", \"thumb\": \"\", \"zip\": \"file:missing.zip\", \"duration\": 5, \"hide\": 0}}}");
        ThemeFragment templates = openTemplates(false);
        waitFor(() -> templates.rv_home_feed.getVisibility() == View.VISIBLE);

        // The broken zip downloads but fails to unpack: the dialog closes with "Unzip failed".
        thumbnail(templates, 0, 0).performClick();
        assertTrue(templates.dialog.isShowing());
        waitFor(() -> !templates.dialog.isShowing());
        assertEquals("Unzip failed", ShadowToast.getTextOfLatestToast());

        // The missing zip fails while downloading; the toast names the file.
        thumbnail(templates, 0, 1).performClick();
        assertTrue(templates.dialog.isShowing());
        waitFor(() -> !templates.dialog.isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("missing.zip"));
        // Neither failure opens the editor or leaves an unpacked theme behind.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(new File(MyApplication.template_path, "Love/1/python.json").exists());
    }

    @Test
    public void hiddenEntriesAreDroppedAndAdRowsComeWithANativeAd() throws Exception {
        // "Secret" is hidden and would come first with order 0, theme "2" of "Love" is hidden too;
        // both must be dropped.
        database("{\"Category\": {\"c\": {\"name\": \"Love\", \"order\": 1, \"width\": 0, \"height\": 0, \"hide\": 0},"
                + " \"d\": {\"name\": \"Secret\", \"order\": 0, \"width\": 0, \"height\": 0, \"hide\": 1}},"
                + " \"Love\": {\"a\": {\"id\": \"1\", \"thumb\": \"\", \"zip\": \"\", \"duration\": 5, \"hide\": 0},"
                + " \"b\": {\"id\": \"2\", \"thumb\": \"\", \"zip\": \"\", \"duration\": 5, \"hide\": 1}},"
                + " \"Secret\": {\"a\": {\"id\": \"3\", \"thumb\": \"\", \"zip\": \"\", \"duration\": 5, \"hide\": 0}}}");
        ThemeFragment templates = openTemplates(true);
        waitFor(() -> templates.rv_home_feed.getVisibility() == View.VISIBLE);

        // One category plus an ad row after it, because the flag says a native ad loaded.
        assertEquals(2, templates.rv_home_feed.getAdapter().getItemCount());
        assertRow(templates, 0, "Love", 1);
        assertTrue(templates.rv_home_feed.getChildAt(1) instanceof NativeAdView);
    }

    @Test
    public void categoryWithoutAThemeNodeShowsAnEmptyStrip() throws Exception {
        // "Soon" has no node of its own under Theme, so its row shows with an empty strip.
        database("{\"Category\": {\"c\": {\"name\": \"Love\", \"order\": 1, \"width\": 0, \"height\": 0, \"hide\": 0},"
                + " \"d\": {\"name\": \"Soon\", \"order\": 2, \"width\": 0, \"height\": 0, \"hide\": 0}},"
                + " \"Love\": {\"a\": {\"id\": \"1\", \"thumb\": \"\", \"zip\": \"\", \"duration\": 5, \"hide\": 0}}}");
        ThemeFragment templates = openTemplates(false);
        waitFor(() -> templates.rv_home_feed.getVisibility() == View.VISIBLE);
        assertRow(templates, 0, "Love", 1);
        assertRow(templates, 1, "Soon", 0);
    }

    /** Starts the program as a device does (splash, then MainActivity) and returns its Templates tab. */
    private ThemeFragment openTemplates(boolean nativeAdLoaded) {
        Splashactivity splash = Robolectric.buildActivity(Splashactivity.class).setup().get();
        // Runs four seconds of the main looper's clock so the splash's delayed start of
        // MainActivity happens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // No ad ever loads with the ads stand-in; this is the flag the splash sets when one does.
        GeneralValues.NativeAdsSucessFailed = nativeAdLoaded;
        mainController = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        main = mainController.get();
        // The tab's fragment and its view appear after set-up, so the test polls for both.
        waitFor(() -> findTemplates() != null && findTemplates().getView() != null);
        return findTemplates();
    }

    private ThemeFragment findTemplates() {
        // Returns the first ThemeFragment among the attached fragments, or null while none is
        // attached yet.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ThemeFragment) {
                return (ThemeFragment) fragment;
            }
        }
        return null;
    }

    private void database(String theme) throws Exception {
        // Wraps the given JSON as the "Theme" node of the root. TemporaryFolder.newFile throws if
        // the file exists, so each test can call this once.
        File document = folder.newFile("database.json");
        Files.write(document.toPath(), ("{\"Theme\": " + theme + "}").getBytes());
        System.setProperty(FirebaseDatabase.URL_PROPERTY, document.getPath());
    }

    private static void assertRow(ThemeFragment templates, int position, String title, int themes) {
        // A row's title and the number of themes in its horizontal strip.
        View row = templates.rv_home_feed.getChildAt(position);
        assertEquals(title, ((TextView) row.findViewById(R.id.txt_title)).getText().toString());
        assertEquals(themes, ((RecyclerView) row.findViewById(R.id.rv_childview)).getAdapter().getItemCount());
    }

    private static View thumbnail(ThemeFragment templates, int row, int position) {
        // Cell at the given position in a row's strip; it is null unless that cell has been laid
        // out, which the assertion catches before the click target is looked up.
        RecyclerView strip = templates.rv_home_feed.getChildAt(row).findViewById(R.id.rv_childview);
        ViewGroup cell = (ViewGroup) strip.getChildAt(position);
        assertNotNull(cell);
        return cell.findViewById(R.id.fl_video_thumb);
    }

    private void setOnline(boolean online) {
        // A null active network is what the fragment sees as offline.
        shadowOf(connectivity).setActiveNetworkInfo(online ? network : null);
    }

    private static void waitFor(BooleanSupplier condition) {
        Host.waitFor(condition, 50, 30000);
    }
}
