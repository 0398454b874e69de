/*
 * Robolectric tests cover the splash screen's timing and permission dialog, the home screen's tabs
 * and exit dialog, and the My Album pages of slideshow and status videos. setUp resets static
 * flags in GeneralValues and AppOpenManager, so values left by one test do not reach the next.
 * Files are created through Host before the screens that list them are opened. idle and idleFor
 * advance the main looper so delayed posts and background loads can finish. firstItem and
 * waitUntil hold each check until a list or its empty view becomes visible.
 */
package com.prinovik.valentinedayvideomaker;

import static com.prinovik.valentinedayvideomaker.Host.idleFor;
import static com.prinovik.valentinedayvideomaker.Host.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.karumi.dexter.DexterActivity;
import com.prinovik.valentinedayvideomaker.slideshow.activity.ChooseImageActivity;
import com.prinovik.valentinedayvideomaker.slideshow.activity.SlideshowShareActivity;
import com.prinovik.valentinedayvideomaker.theme.StatusShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

/** Start, home screen, ads stand-in and My Album (issue 3). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The three media read permissions are denied together, and the splash is expected to ask for
     * exactly these through Dexter.
     */
    private static final String[] MEDIA = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_AUDIO};

    @Before
    public void setUp() throws Exception {
        Host.start();
        // Static fields outlive a single test, so they are reset before each one.
        GeneralValues.MainActivityRestart = false;
        GeneralValues.MainActivityAdsLoad = false;
        AppOpenManager.appOpenAd = null;
        AppOpenManager.isShowingAd = false;
    }

    @Test
    public void startWithPermissionsOpensHomeAfterThreeSecondsWithoutAds() {
        // Set beforehand to show that the splash clears it by the time it opens home.
        GeneralValues.NativeAdsSucessFailed = true;
        ActivityController<Splashactivity> splash = Robolectric.buildActivity(Splashactivity.class).setup();
        // Nothing starts at 2.9 s, while home has started by 3.1 s, which puts the splash delay
        // between the two.
        idleFor(2900);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        idleFor(200);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        assertFalse(GeneralValues.NativeAdsSucessFailed);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // The splash is torn down after home is created, so home stays the current activity for
        // AppOpenManager.
        splash.pause().stop().destroy();
        // The finished splash screen leaves the main screen current for the app-open ad.
        assertEquals(main.get(), AppOpenManager.currentActivity);
        main.pause().stop().destroy();
        // No activity is current now; the app coming back to the foreground asks for an app-open ad.
        assertNull(AppOpenManager.currentActivity);
        // The process lifecycle is driven by hand; a stop followed by a start stands for the app
        // returning to the foreground.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        process.handleLifecycleEvent(Lifecycle.Event.ON_START);
        idle();
        // No app-open ad is loaded in the test, so appOpenAd is still null afterwards.
        assertNull(AppOpenManager.appOpenAd);
    }

    @Test
    public void deniedPermissionShowsDialogWithSettingsAndCancel() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(MEDIA);
        Splashactivity splash = Robolectric.buildActivity(Splashactivity.class).setup().get();
        AlertDialog dialog = denyThroughDexter(splash);
        // The positive button opens this app's details page in system settings, started for a
        // result.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(Uri.fromParts("package", splash.getPackageName(), null), settings.intent.getData());
        // Back from settings without the permission: the check runs again and the dialog comes back.
        shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        // After the second denial, Cancel finishes the splash screen.
        denyThroughDexter(splash).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(splash.isFinishing());
    }

    /** Lets Dexter ask the system, the user refuses, and returns the dialog the splash shows. */
    private static AlertDialog denyThroughDexter(Splashactivity splash) {
        // Dexter is started from the application context, so its intent is read from the
        // application's shadow, not the activity's.
        Intent request = shadowOf(splash.getApplication()).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), request.getComponent().getClassName());
        ActivityController<DexterActivity> dexter = Robolectric.buildActivity(DexterActivity.class, request).setup();
        // Takes whatever Dexter started for a result off its queue, so it does not remain there
        // after this check.
        shadowOf(dexter.get()).getNextStartedActivityForResult();
        int code = shadowOf(dexter.get()).getLastRequestedPermission().requestCode;
        String[] asked = shadowOf(dexter.get()).getLastRequestedPermission().requestedPermissions;
        // Compared as sets, because the order in which Dexter asks for the permissions is not
        // checked.
        assertEquals(new HashSet<>(Arrays.asList(MEDIA)), new HashSet<>(Arrays.asList(asked)));
        // One DENIED result for each requested permission; the array has to match the three names
        // in asked.
        dexter.get().onRequestPermissionsResult(code, asked, new int[]{PackageManager.PERMISSION_DENIED,
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle();
        // Dexter's activity is closed before the splash dialog is read, as happens after a real
        // refusal.
        dexter.pause().stop().destroy();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(splash.getString(R.string.goto_settings), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(splash.getString(R.string.cancel), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        return dialog;
    }

    @Test
    public void tabsSwitchPagesAndRecolour() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int red = main.getResources().getColor(R.color.color_FD1F41);
        int black = main.getResources().getColor(R.color.black);
        main.findViewById(R.id.ll_my_album).performClick();
        idle();
        // The My Album tab moves the pager to page 1 and turns its label red while the other label
        // turns black; Template does the reverse.
        assertEquals(1, main.viewpager.getCurrentItem());
        assertEquals(red, main.txt_my_album.getCurrentTextColor());
        assertEquals(black, main.txt_template.getCurrentTextColor());
        main.findViewById(R.id.ll_template).performClick();
        idle();
        assertEquals(0, main.viewpager.getCurrentItem());
        assertEquals(red, main.txt_template.getCurrentTextColor());
        assertEquals(black, main.txt_my_album.getCurrentTextColor());
    }

    @Test
    public void slideshowButtonOpensImageChoiceWithoutAd() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.ll_slideshow).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ChooseImageActivity.class.getName(), next.getComponent().getClassName());
        // Opened from home, the picker gets no add-more marker extra.
        assertFalse(next.hasExtra("android.intent.action.SEND"));
        // Builds the picker from that intent to check that it starts from it.
        Robolectric.buildActivity(ChooseImageActivity.class, next).setup();
    }

    @Test
    public void backShowsExitDialogLaterLeavesRateOpensStore() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Later on the exit dialog finishes home; Rate opens the store link and leaves home
        // running.
        dialog.findViewById(R.id.btn_later).performClick();
        assertTrue(main.isFinishing());

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_rate_as).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse(GeneralValues.play_store_link), store.getData());
        assertFalse(main.isFinishing());
    }

    @Test
    public void myAlbumListsSlideshowsToOpenShareAndDelete() throws Exception {
        File video = Host.video(GeneralValues.GetSlideshow(), "love", 1);
        // A second video in a shared Movies folder; the list below still expects one row, so
        // videos in that folder are not shown.
        Host.video(Host.shared(Environment.DIRECTORY_MOVIES, "ValentineSlideshowMaker"), "elsewhere", 1);
        MainActivity main = openMyAlbum().get();
        TabLayout tabs = main.findViewById(R.id.tabs_my_profile);
        // The tab labels are read from each tab's custom view, not from its text.
        assertEquals("Slideshow", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.txt_tab_item)).getText());
        assertEquals("Status", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.txt_tab_item)).getText());

        View item = firstItem(main.myAlbumFragment.MySlideshow, 1);
        item.findViewById(R.id.fl_video_thumb).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(SlideshowShareActivity.class.getName(), open.getComponent().getClassName());
        // The open intent passes the video's absolute path as source_dir_path.
        assertEquals(video.getAbsolutePath(), open.getStringExtra("source_dir_path"));
        Robolectric.buildActivity(SlideshowShareActivity.class, open).setup();

        // Shared with the status test: the same share and delete checks run on each page.
        shareAndDelete(main, main.myAlbumFragment.MySlideshow, item, video);
    }

    @Test
    public void myAlbumListsStatusVideosToOpenShareAndDelete() throws Exception {
        File video = Host.video(GeneralValues.GetStatus(), "love", 1);
        MainActivity main = openMyAlbum().get();
        ((TabLayout) main.findViewById(R.id.tabs_my_profile)).getTabAt(1).select();
        // Gives the Status page time to load after its tab is selected.
        idleFor(1000);

        View item = firstItem(main.myAlbumFragment.MyStatus, 1);
        item.findViewById(R.id.fl_video_thumb).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(StatusShareActivity.class.getName(), open.getComponent().getClassName());
        // Opened from My Album, the status screen gets an empty Module and the video's absolute
        // path.
        assertEquals("", open.getStringExtra("Module"));
        assertEquals(video.getAbsolutePath(), open.getStringExtra("save_video_path"));
        Robolectric.buildActivity(StatusShareActivity.class, open).setup();

        shareAndDelete(main, main.myAlbumFragment.MyStatus, item, video);
    }

    @Test
    public void systemConfirmedDeleteAfterRotationUpdatesTheShownList() {
        Host.video(GeneralValues.GetStatus(), "love", 1);
        ActivityController<MainActivity> controller = openMyAlbum();
        ((TabLayout) controller.get().findViewById(R.id.tabs_my_profile)).getTabAt(1).select();
        idleFor(1000);
        // Recreates the activity so the result below arrives at a new fragment instance.
        MainActivity main = controller.recreate().get();
        idleFor(1000);
        firstItem(main.myAlbumFragment.MyStatus, 1);
        // The user confirmed the system's delete request for the first row.
        main.onActivityResult(main.myAlbumFragment.MyStatus.STATUS_DELETE_REQUEST_CODE, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, main.myAlbumFragment.MyStatus.getView().findViewById(R.id.no_data_found).getVisibility());
    }

    @Test
    public void savedVideosShowInBothListsOnReturn() {
        ActivityController<MainActivity> controller = openMyAlbum();
        MainActivity main = controller.get();
        TabLayout tabs = main.findViewById(R.id.tabs_my_profile);
        // Both pages start empty; expected 0 means only the empty view is checked.
        firstItem(main.myAlbumFragment.MySlideshow, 0);
        tabs.getTabAt(1).select();
        idleFor(1000);
        firstItem(main.myAlbumFragment.MyStatus, 0);

        // A slideshow and a status video are saved on other screens, then the user comes back.
        controller.pause();
        Host.video(GeneralValues.GetSlideshow(), "slideshow", 1);
        // Written to the cache folder; the status screen, opened in Edit mode with this path,
        // produces the status video.
        File made = Host.video(new File(main.getCacheDir(), "made"), "made", 1);
        Robolectric.buildActivity(StatusShareActivity.class, new Intent(main, StatusShareActivity.class)
                .putExtra("Module", "Edit").putExtra("save_video_path", made.getAbsolutePath())).setup().pause().stop().destroy();
        // Takes the paused activity through stop, restart and resume back to the foreground.
        controller.stop().restart().start().resume();
        firstItem(main.myAlbumFragment.MyStatus, 1);
        // One flag for both pages: the Slideshow page, which resumes later, reloads too.
        tabs.getTabAt(0).select();
        idleFor(1000);
        firstItem(main.myAlbumFragment.MySlideshow, 1);
    }

    private static ActivityController<MainActivity> openMyAlbum() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.ll_my_album).performClick();
        // Lets the page switch and the first list load settle.
        idleFor(500);
        return main;
    }

    /** Waits for the fragment's list to load and returns its first row, or null when it shows none. */
    private static View firstItem(Fragment fragment, int expected) {
        RecyclerView list = fragment.getView().findViewById(R.id.mRecycleview);
        View none = fragment.getView().findViewById(R.id.no_data_found);
        // Waits for either the list or the empty view to show; which one depends on the load
        // result.
        waitUntil(() -> list.getVisibility() == View.VISIBLE || none.getVisibility() == View.VISIBLE);
        if (expected == 0) {
            assertEquals(View.VISIBLE, none.getVisibility());
            return null;
        }
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(expected, list.getAdapter().getItemCount());
        // An idle lays out the rows, so the view holder for position 0 exists before it is looked
        // up.
        idle();
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    private static void shareAndDelete(MainActivity main, Fragment fragment, View item, File video) throws Exception {
        item.findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The share is wrapped in a chooser; the inner ACTION_SEND intent is its EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri shared = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI from the app's file provider; reading it back must give
        // exactly as many bytes as the file holds.
        assertEquals("com.prinovik.valentinedayvideomaker.provider", shared.getAuthority());
        try (InputStream in = main.getContentResolver().openInputStream(shared)) {
            assertEquals(video.length(), in.readAllBytes().length);
        }

        item.findViewById(R.id.iv_delete).performClick();
        // No leaves the MediaStore row in place; Yes removes the row and the file, and the page
        // shows its empty view.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        assertEquals(1, videoRows(video.getParentFile().getName()));
        item.findViewById(R.id.iv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        idle();
        assertEquals(0, videoRows(video.getParentFile().getName()));
        assertFalse(video.exists());
        assertEquals(0, ((RecyclerView) fragment.getView().findViewById(R.id.mRecycleview)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.no_data_found).getVisibility());
    }

    private static int videoRows(String bucket) {
        // Counts MediaStore video rows whose bucket is the folder name, which is the name of the
        // video's parent directory.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, "bucket_display_name = ?", new String[]{bucket}, null)) {
            return c.getCount();
        }
    }

    private static void waitUntil(BooleanSupplier condition) {
        // Both the My Album tests and the rotation test depend on this wait, since the lists load
        // in the background.
        Host.waitFor(condition, 0, 10000);
    }
}
