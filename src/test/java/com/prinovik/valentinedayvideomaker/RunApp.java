/*
 * Drives one launch of the app, from a seeded device to a saved screenshot. Media is created and
 * indexed first, then the launcher activity resolved from the manifest runs on the paused main
 * looper, whose clock is advanced by hand so delayed work fires. The activity it started, if any,
 * takes its place. Fresco's views are then polled until they hold images, and the decor view is
 * printed and drawn twice into a bitmap. collect and print walk the view tree depth-first in child
 * order.
 */
package com.prinovik.valentinedayvideomaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app: does the host's part (Host), launches the manifest's launcher activity, lets the
 * splash delay pass, goes on to the activity it started, prints that one's view tree and saves a
 * screenshot to target/app.png. Not matched by Surefire's default includes: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    @Test
    public void launch() throws Exception {
        // The media is made before launch so that the app's first media queries already find three
        // pictures and a 20 s tone.
        Host.start();
        Host.picture("Valentine", "rose", "red");
        Host.picture("Valentine", "sky", "blue");
        Host.picture("Valentine", "leaf", "green");
        Host.song("Love Songs", "melody", 20);

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        Class<? extends Activity> splashClass = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible.
        Activity splash = Robolectric.buildActivity(splashClass, main).setup().get();
        System.out.println("Started " + splashClass.getName());
        // Moving the main looper's clock 4 s on runs the callbacks the splash posted with delays
        // up to that length.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        // This is null if the splash started nothing, and then the splash itself is printed and
        // drawn.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Activity activity = splash;
        if (next != null) {
            // The started intent is passed on, so its extras reach the next activity.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                    .setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        View root = activity.getWindow().getDecorView();
        // Robolectric never tells Fresco's views they became visible (BUILD.md §12): nudge them,
        // then give the image pipeline up to 5 s to show the thumbnails.
        List<SimpleDraweeView> drawees = new ArrayList<>();
        collect(root, drawees);
        for (SimpleDraweeView drawee : drawees) {
            drawee.onVisibilityAggregated(true);
        }
        // The wait is measured in wall-clock time. The 50 ms sleeps let the pipeline's background
        // threads decode, and idle() delivers their results on the main thread. With no drawees,
        // allMatch is true and the loop ends at once.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (drawees.stream().allMatch(d -> d.getHierarchy().hasImage())) {
                break;
            }
        }
        System.out.println("Showing " + activity.getClass().getName() + ":");
        print(root, "  ");

        // The decor view must already have a laid-out, non-zero size, since createBitmap rejects a
        // width or height of zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));  // starts the thumbnails' fade-in, which runs on the clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The second draw, one clock second later, captures the thumbnails after their fade.
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/app.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot " + root.getWidth() + "x" + root.getHeight() + ": target/app.png");
    }

    /**
     * Children are visited in index order, so the list follows the on-screen tree depth-first.
     */
    static void collect(View v, List<SimpleDraweeView> drawees) {
        if (v instanceof SimpleDraweeView) {
            drawees.add((SimpleDraweeView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), drawees);
            }
        }
    }

    static void print(View v, String indent) {
        String id = "";
        try {
            // Ids whose top byte is 0, such as those from View.generateViewId, name no resource
            // and are left out. The catch covers other ids that resolve to no entry.
            if (v.getId() != View.NO_ID && (v.getId() >>> 24) != 0) {
                id = " #" + v.getResources().getResourceEntryName(v.getId());
            }
        } catch (Resources.NotFoundException generatedId) {
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        // Each line gives the class, an optional #id and quoted text, then the size, with "hidden"
        // added for views that are invisible or gone.
        System.out.println(indent + v.getClass().getSimpleName() + id + text
                + " [" + v.getWidth() + "x" + v.getHeight() + (v.getVisibility() == View.VISIBLE ? "" : " hidden") + "]");
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
