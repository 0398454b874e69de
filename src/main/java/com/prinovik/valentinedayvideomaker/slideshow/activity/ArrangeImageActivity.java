/*
 * Shows the images in the application's shared selection as a three-column grid that the user
 * reorders by dragging, with an adaptive banner ad in a container. The top bar buttons set
 * IntentActivity and call PassIntent, which opens the image chooser, finishes arranging or opens
 * an editing screen. Returning results and an "update_image" broadcast replace the entry at
 * image_position in the shared selection. Launched with the "android.intent.action.SEND" extra,
 * the screen works in edit mode and returns to its caller with a reload flag; otherwise finishing
 * starts the slideshow maker with default settings.
 */
package com.prinovik.valentinedayvideomaker.slideshow.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.prinovik.valentinedayvideomaker.AppOpenManager;
import com.prinovik.valentinedayvideomaker.MyApplication;
import com.prinovik.valentinedayvideomaker.R;
import com.prinovik.valentinedayvideomaker.slideshow.THEMES;
import com.prinovik.valentinedayvideomaker.slideshow.adapter.ArrangeImageAdapter;
import com.prinovik.valentinedayvideomaker.slideshow.adapter.interfaces.SimpleItemTouchHelperCallback;
import com.prinovik.valentinedayvideomaker.slideshow.data.ImageData;
import com.prinovik.valentinedayvideomaker.slideshow.utils.AppUtils;
import com.prinovik.valentinedayvideomaker.slideshow.utils.FileUtils;
import com.prinovik.valentinedayvideomaker.slideshow.utils.PrefUtils;
import com.prinovik.valentinedayvideomaker.theme.Util;

import java.io.File;
import java.util.ArrayList;

import pl.aprilapps.easyphotopicker.EasyImage;

public class ArrangeImageActivity extends AppCompatActivity implements ArrangeImageAdapter.ArrangeImageInterface, ArrangeImageAdapter.ImageChangeListener {
    public ArrangeImageAdapter arrangeimageadapter;
    /**
     * Edit mode flag taken from the launching intent; it decides whether finishing returns to the
     * caller or starts the slideshow maker.
     */
    private boolean arrange_edit_image = false;
    /**
     * Intent that PassIntent launches for code 3, with request 101.
     */
    Intent ActivityIntent;
    public EasyImage easyImage;
    /**
     * Index into the shared selection that the broadcast and request 101 results overwrite; set by
     * OnEditImage.
     */
    public int image_position = 0;
    private FrameLayout adContainerView;
    private AdView mAdView;
    private MyApplication myApp;
    /**
     * In edit mode, a copy of the shared selection taken on create, put back if the user goes
     * back.
     */
    ArrayList<ImageData> list_selected_image = new ArrayList<>();
    private RecyclerView rvVideoAlbum;
    /**
     * Sent to the caller as extra_reload_image; set when images are removed, moved or replaced, or
     * another screen returns OK.
     */
    public boolean reload_image = false;
    private InterstitialAd mInterstitialAd;
    /**
     * Navigation code read by PassIntent: 1 adds images, 2 finishes arranging, 3 opens
     * ActivityIntent; any other value does nothing.
     */
    int IntentActivity;
    private ItemTouchHelper itemtouchhelper;
    private final BroadcastReceiver MyReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null && "update_image".equals(intent.getAction())) {
                // Clamps an index past the end to the last entry, e.g. size 3 with position 5
                // becomes 2.
                if (MyApplication.MyApp().GetSelectedImage().size() <= ArrangeImageActivity.this.image_position) {
                    ArrangeImageActivity.this.image_position = MyApplication.MyApp().GetSelectedImage().size() - 1;
                }
                // The old entry's selection count is lowered by one, e.g. 2 to 1, before the entry
                // is swapped for the image that FileUtils.tempImage holds.
                if (MyApplication.MyApp().GetSelectedImage().get(ArrangeImageActivity.this.image_position).GetCountSelectImage() >= 0) {
                    MyApplication.MyApp().GetSelectedImage().get(ArrangeImageActivity.this.image_position).SetCountSelectImage(MyApplication.MyApp().GetSelectedImage().get(ArrangeImageActivity.this.image_position).GetCountSelectImage() - 1);
                }
                MyApplication.MyApp().GetSelectedImage().set(ArrangeImageActivity.this.image_position, FileUtils.tempImage);
                ArrangeImageActivity.this.reload_image = true;
                ArrangeImageActivity.this.arrangeimageadapter.notifyDataSetChanged();
            }
        }
    };

    @Override 
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slideshow_activity_swap_image);
        myApp = MyApplication.MyApp();
        // On recreation with an empty shared selection there is nothing to arrange, so the
        // activity finishes before building any views.
        if (savedInstanceState != null && MyApplication.MyApp().GetSelectedImage().size() == 0) {
            finish();
            return;
        }
        this.arrange_edit_image = getIntent().hasExtra("android.intent.action.SEND");
        if (this.arrange_edit_image) {
            // ArrayList.addAll copies the element references, so the copy keeps the order but
            // shares the ImageData objects with the shared list.
            this.list_selected_image.clear();
            this.list_selected_image.addAll(MyApplication.MyApp().GetSelectedImage());
        }
        DefineObject();
    }

    private void DefineObject() {
        this.adContainerView = findViewById(R.id.ad_view_container);
        // Posted so the container has been laid out and getAdSize can read its real width.
        this.adContainerView.post(new Runnable() {
            @Override 
            public void run() {
                ArrangeImageActivity.this.loadBanner();
            }
        });
        ((FrameLayout) findViewById(R.id.top_bar_back_button)).setOnClickListener(new View.OnClickListener() {
            @Override 
            public void onClick(View v) {
                ArrangeImageActivity.this.onBackPressed();
            }
        });
        ((FrameLayout) findViewById(R.id.top_bar_add_more_button)).setOnClickListener(new View.OnClickListener() {
            @Override 
            public void onClick(View v) {
                ArrangeImageActivity.this.IntentActivity = 1;
                ArrangeImageActivity.this.PassIntent();
            }
        });
        ((FrameLayout) findViewById(R.id.top_bar_next_button)).setOnClickListener(new View.OnClickListener() {
            @Override 
            public void onClick(View v) {
                ArrangeImageActivity.this.IntentActivity = 2;
                ArrangeImageActivity.this.PassIntent();
            }
        });
        this.rvVideoAlbum = findViewById(R.id.rvVideoAlbum);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        this.arrangeimageadapter = new ArrangeImageAdapter(this, this, this);
        this.findViewById(R.id.list_empty).setVisibility(View.GONE);
        this.rvVideoAlbum.setLayoutManager(layoutManager);
        this.rvVideoAlbum.setItemAnimator(new DefaultItemAnimator());
        this.rvVideoAlbum.setAdapter(this.arrangeimageadapter);
        // Drag and swipe gestures go through the adapter's touch callback; onStartDrag starts a
        // drag for a given holder.
        this.itemtouchhelper = new ItemTouchHelper(new SimpleItemTouchHelperCallback(this.arrangeimageadapter));
        this.itemtouchhelper.attachToRecyclerView(this.rvVideoAlbum);
    }

    private void loadBanner() {
        this.mAdView = new AdView(this);
        this.mAdView.setAdUnitId(getString(R.string.BannerAd));
        this.adContainerView.removeAllViews();
        this.adContainerView.addView(this.mAdView);
        AdSize adSize = getAdSize();
        this.mAdView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        this.mAdView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = (float) this.adContainerView.getWidth();
        // The width is zero before layout, so the screen width is used instead; pixels then become
        // dp, e.g. 1080 / 2.75 gives 392.
        if (adWidthPixels == 0.0f) {
            adWidthPixels = (float) outMetrics.widthPixels;
        }
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (adWidthPixels / density));
    }

    private void startSlideshowMaker() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        // Every branch sets a 720 by 720 output size, whatever the screen width.
        if (width <= 720) {
            MyApplication.VIDEO_WIDTH = 720;
            MyApplication.VIDEO_HEIGHT = 720;
        } else if (width < 1080) {
            MyApplication.VIDEO_WIDTH = 720;
            MyApplication.VIDEO_HEIGHT = 720;
        } else {
            MyApplication.VIDEO_WIDTH = 720;
            MyApplication.VIDEO_HEIGHT = 720;
        }
        // Before each launch of the maker with request 9, resets the theme to Shine, the video
        // time to 2, music off, the frame to -1 and both positions to 0.
        MyApplication.MyApp().selected_theme = THEMES.Shine;
        PrefUtils.setSelectedTheme(this, THEMES.Shine.toString());
        MyApplication.MyApp().SetVideoTime(2);
        MyApplication.MyApp().selectmusic = false;
        MyApplication.MyApp().SetVideoFrame(-1);
        MyApplication.MyApp().SetFramePosition(0);
        MyApplication.MyApp().SetThemePosition(0);
        startActivityForResult(new Intent(this, SlideshowMakerActivity.class), 9);
    }

    private void completeArrange(boolean back) {
        if (this.arrange_edit_image) {
            // Back puts back the copy taken on create; Next, with back false, keeps the arranged
            // list.
            if (back) {
                MyApplication.MyApp().GetSelectedImage().clear();
                MyApplication.MyApp().SetSelectedImage(this.list_selected_image);
            }
            this.arrange_edit_image = false;
            Intent intent = new Intent();
            intent.putExtra("extra_reload_image", this.reload_image);
            // -1 is RESULT_OK, so the caller gets the reload flag as a successful result.
            setResult(-1, intent);
            finish();
            return;
        }
        startSlideshowMaker();
    }

    @Override 
    public void OnRemoveImage() {
        this.reload_image = true;
    }

    @Override 
    public void OnMoveImage() {
        this.reload_image = true;
    }

    @Override 
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from the maker (request 9) or the chooser (request 100) marks a reload and
        // refreshes the grid from the shared list.
        if (resultCode == -1) {
            this.reload_image = true;
            if (requestCode == 9) {
                this.arrangeimageadapter.notifyDataSetChanged();
            } else if (requestCode == 100) {
                this.arrangeimageadapter.notifyDataSetChanged();
            }
        }
        // Result code 50 for request 101 carries a new image path, which becomes a fresh entry
        // with count 1 at image_position.
        if (requestCode == 101 && resultCode == 50 && data != null) {
            FileUtils.tempImage = new ImageData();
            FileUtils.tempImage.SetCountSelectImage(1);
            FileUtils.tempImage.SetImagePath(data.getStringExtra("update_image"));
            MyApplication.MyApp().GetSelectedImage().set(this.image_position, FileUtils.tempImage);
            this.reload_image = true;
            this.arrangeimageadapter.notifyDataSetChanged();
        }
    }

    @Override 
    public void onBackPressed() {
        // In edit mode, back returns a result with the restored list instead of going through the
        // normal back handling.
        if (this.arrange_edit_image) {
            completeArrange(true);
            return;
        }
        AppUtils.handleBack(this);
        super.onBackPressed();
    }

    @Override 
    public void onResume() {
        super.onResume();
        // Registered in onResume and unregistered in onPause, so it is registered once at a time.
        registerReceiver(this.MyReceiver, new IntentFilter("update_image"));
        if (this.arrangeimageadapter != null) {
            this.arrangeimageadapter.notifyDataSetChanged();
        }
    }

    @Override 
    public void onPause() {
        try {
            // Unregistering a receiver that isn't registered throws IllegalArgumentException; it
            // is caught and printed so that pausing carries on.
            unregisterReceiver(this.MyReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override 
    public void OnEditImage(int position, String catalog_id) {
        if (position != -1) {
            this.image_position = position;
            // A missing file shows a toast and leaves the list unchanged, though image_position
            // has already been updated.
            if (!new File(MyApplication.MyApp().GetSelectedImage().get(position).imagePath).exists()) {
                Toast.makeText(this, getString(R.string.image_not_exist), Toast.LENGTH_SHORT).show();
                return;
            }
            // The preview bitmap is bounded to 720 on small screens and to 1080 otherwise.
            int maxSize = Util.isSmallScreen(this) ? 720 : 1080;
            final Bitmap previewBitmap = Util.CreateFilePathBitmap(MyApplication.MyApp().GetSelectedImage().get(position).imagePath, maxSize);
            if (previewBitmap != null && !previewBitmap.isRecycled()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override 
                    public void run() {
                    }
                });
            }
        }
    }

    @Override 
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        this.itemtouchhelper.startDrag(viewHolder);
    }

    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    public void LoadInterstitialAd() {
        InterstitialAd.load((Context) this, getString(R.string.InterstitialAd), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override 
            public void onAdLoaded(InterstitialAd interstitialAd) {
                ArrangeImageActivity.this.mInterstitialAd = interstitialAd;
                // When the ad closes, the reference is cleared and navigation carries on through
                // PassIntent with the current IntentActivity code.
                ArrangeImageActivity.this.mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override 
                    public void onAdDismissedFullScreenContent() {
                        ArrangeImageActivity.this.mInterstitialAd = null;
                        ArrangeImageActivity.this.PassIntent();
                    }
                });
            }

            @Override 
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                ArrangeImageActivity.this.mInterstitialAd = null;
            }
        });
    }

    private void ShowInterstitial() {
        // With a loaded ad, the app-open ad state is reset before showing, and PassIntent runs
        // from the dismiss callback; without one it runs at once.
        if (this.mInterstitialAd != null) {
            AppOpenManager.isShowingAd = false;
            AppOpenManager.appOpenAd = null;
            this.mInterstitialAd.show(this);
            return;
        }
        PassIntent();
    }

    private void PassIntent() {
        if (this.IntentActivity == 1) {
            startActivityForResult(new Intent(this, ChooseImageActivity.class).putExtra("android.intent.action.SEND", true), 100);
        } else if (this.IntentActivity == 2) {
            completeArrange(false);
        } else if (this.IntentActivity == 3) {
            startActivityForResult(this.ActivityIntent, 101);
        }
    }
}
