/*
 * Home screen with a two-page pager for themes and the album, switched only through the bottom
 * tabs, plus a slideshow button that leads to ChooseImageActivity. The interstitial loads on
 * create, and again on resume while MainActivityAdsLoad is set. When the slideshow button is
 * pressed, a loaded interstitial is shown first and the next screen opens after it closes or fails
 * to show. With no ad loaded, the next screen opens at once. Back opens an exit-or-rate dialog
 * instead of leaving. Delete results from the album's status and slideshow pages come back through
 * onActivityResult, which removes the deleted item from the matching list.
 */
package com.prinovik.valentinedayvideomaker;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.prinovik.valentinedayvideomaker.slideshow.activity.ChooseImageActivity;
import com.prinovik.valentinedayvideomaker.slideshow.utils.AppUtils;
import com.prinovik.valentinedayvideomaker.slideshow.utils.SharedPrefs;
import com.prinovik.valentinedayvideomaker.theme.ThemeFragment;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The screen waiting to be opened. It is set before ShowInterstitial and read in PassIntent,
     * which may run later from the ad's dismissal callback.
     */
    Intent ActivityIntent;
    /**
     * The same instance serves as the pager's album page and as the target of the delete handling
     * in onActivityResult.
     */
    MyAlbumFragment myAlbumFragment;
    ImageView img_my_album;
    ImageView img_template;
    /**
     * Null until a load succeeds and again after a dismissal. ShowInterstitial uses null to mean
     * go straight to the next screen.
     */
    private InterstitialAd mInterstitialAd;
    SlidePagerAdapter slidePagerAdapter;
    TextView txt_my_album;
    TextView txt_template;
    ViewPager2 viewpager;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        this.myAlbumFragment = new MyAlbumFragment();
        // After a re-creation the pager shows the album page that was restored, not a new one.
        for (Fragment page : getSupportFragmentManager().getFragments()) {
            if (page instanceof MyAlbumFragment) {
                this.myAlbumFragment = (MyAlbumFragment) page;
            }
        }
        SharedPrefs sharedPrefs = SharedPrefs.getInstance(this);
        // Counts every onCreate, including re-creation. A stored 3 becomes 4, and a missing value
        // defaults to 0 and is stored as 1.
        sharedPrefs.put("count_open_app", SharedPrefs.getInstance(this).get("count_open_app", Integer.class, 0).intValue() + 1);
        findViewById(R.id.ll_template).setOnClickListener(this);
        findViewById(R.id.ll_slideshow).setOnClickListener(this);
        findViewById(R.id.ll_my_album).setOnClickListener(this);
        this.img_my_album = findViewById(R.id.img_my_album);
        this.img_template = findViewById(R.id.img_template);
        this.txt_my_album = findViewById(R.id.txt_my_album);
        this.txt_template = findViewById(R.id.txt_template);
        this.viewpager = findViewById(R.id.viewpager);
        // Swiping is disabled, so the page only changes through the tab clicks in onClick.
        this.viewpager.setUserInputEnabled(false);
        this.slidePagerAdapter = new SlidePagerAdapter(this);
        // The order of adding fixes the positions: Theme is 0 and My Album is 1. onClick and
        // onPageSelected rely on these numbers.
        this.slidePagerAdapter.AddFragment(new ThemeFragment(), "Theme");
        this.slidePagerAdapter.AddFragment(this.myAlbumFragment, "My Album");
        this.viewpager.setAdapter(this.slidePagerAdapter);
        // Only onPageSelected does any work. The scroll overrides just call super.
        this.viewpager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int i) {
                super.onPageScrollStateChanged(i);
            }

            @Override
            public void onPageScrolled(int i, float f, int i2) {
                super.onPageScrolled(i, f, i2);
            }

            @Override
            public void onPageSelected(int i) {
                super.onPageSelected(i);
                if (i == 0) {
                    highlightTab(img_template, txt_template);
                } else if (i == 1) {
                    highlightTab(img_my_album, txt_my_album);
                }
            }
        });
        // First interstitial load. It completes asynchronously, so an early slideshow tap can find
        // no ad and open the next screen without one.
        LoadInterstitialAd();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both album pages have had their chance to reload the saved videos while this was on
        // screen.
        GeneralValues.MainActivityRestart = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Resets both tabs' icons and text to black, then colors the chosen text and, if it is given,
     * the chosen icon. textView must not be null.
     */
    public void highlightTab(ImageView imageView, TextView textView) {
        this.img_my_album.setColorFilter(getResources().getColor(R.color.black));
        this.img_template.setColorFilter(getResources().getColor(R.color.black));
        this.txt_my_album.setTextColor(getResources().getColor(R.color.black));
        this.txt_template.setTextColor(getResources().getColor(R.color.black));
        textView.setTextColor(getResources().getColor(R.color.color_FD1F41));
        if (imageView != null) {
            imageView.setColorFilter(getResources().getColor(R.color.color_FD1F41));
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_my_album) {
            this.viewpager.setCurrentItem(1);
        } else if (id == R.id.ll_slideshow) {
            AppUtils.DeleteEditImage(this);
            MyApplication.isBreak = false;
            this.ActivityIntent = new Intent(this, ChooseImageActivity.class);
            // The intent is stored first because navigation may happen later, from the
            // interstitial's dismissal callback.
            ShowInterstitial();
        } else if (id == R.id.ll_template) {
            this.viewpager.setCurrentItem(0);
        }
    }

    /**
     * Each call sends a new request. When it succeeds it replaces any ad already held and attaches
     * the callback that leads to PassIntent.
     */
    public void LoadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, getString(R.string.InterstitialAd), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // With no ad held, ShowInterstitial goes straight to the next screen.
                MainActivity.this.mInterstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                MainActivity.this.mInterstitialAd = interstitialAd;
                // Dismissal, or a failure to show, continues to the next screen.
                MainActivity.this.mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        MainActivity.this.mInterstitialAd = null;
                        MainActivity.this.PassIntent();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        onAdDismissedFullScreenContent();
                    }
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // PassIntent clears this flag, so coming back from the next screen does not reload the ad
        // unless the flag has been set again.
        if (GeneralValues.MainActivityAdsLoad) {
            LoadInterstitialAd();
        }
    }

    /**
     * With an ad held, the held app-open ad is discarded and its flag reset before the
     * interstitial shows. Navigation then waits for the dismissal callback.
     */
    private void ShowInterstitial() {
        if (this.mInterstitialAd != null) {
            AppOpenManager.isShowingAd = false;
            AppOpenManager.appOpenAd = null;
            this.mInterstitialAd.show(this);
            return;
        }
        PassIntent();
    }

    private void PassIntent() {
        // Clears the reload flag before leaving this screen.
        GeneralValues.MainActivityAdsLoad = false;
        startActivity(this.ActivityIntent);
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly. The dialog ignores the back key but closes on
        // a touch outside it.
        final Dialog dialog = new Dialog(this, R.style.DarkDialogTheme);
        dialog.setContentView(R.layout.dialog_exit_app);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(true);
        TextView btnLater = dialog.findViewById(R.id.btn_later);
        TextView btnRateUs = dialog.findViewById(R.id.btn_rate_as);
        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Closes this activity and the activities below it in the task that share its
                // affinity.
                MainActivity.this.finishAffinity();
            }
        });
        btnRateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Discards the held app-open ad before opening the store link.
                AppOpenManager.isShowingAd = false;
                AppOpenManager.appOpenAd = null;
                Uri storeUri = Uri.parse(GeneralValues.play_store_link);
                Intent intent = new Intent("android.intent.action.VIEW", storeUri);
                try {
                    MainActivity.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(MainActivity.this, " unable to find market app", Toast.LENGTH_LONG).show();
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes are compared against the album fragment's status and slideshow pages,
        // which hold the lists, adapters and empty views updated here.
        if (requestCode == myAlbumFragment.MyStatus.STATUS_DELETE_REQUEST_CODE) {
            if (resultCode != RESULT_CANCELED) {
                // Any result code other than RESULT_CANCELED counts as a confirmed delete. The
                // item at the adapter's saved position is removed from the list before the adapter
                // is notified.
                myAlbumFragment.MyStatus.videoslist.remove(myAlbumFragment.MyStatus.mAdapter.getPos());
                myAlbumFragment.MyStatus.mAdapter.notifyItemRemoved(myAlbumFragment.MyStatus.mAdapter.getPos());
                // A full rebind follows the single-item removal notice.
                myAlbumFragment.MyStatus.mAdapter.notifyDataSetChanged();
                if (myAlbumFragment.MyStatus.videoslist.isEmpty()) {
                    // The empty-state view shows once the last item is gone.
                    myAlbumFragment.MyStatus.no_data_found.setVisibility(View.VISIBLE);
                }
            }
        } else if (requestCode == myAlbumFragment.MySlideshow.SLIDESHOW_DELETE_REQUEST_CODE && resultCode != RESULT_CANCELED) {
            myAlbumFragment.MySlideshow.videoslist.remove(myAlbumFragment.MySlideshow.mAdapter.getPos());
            myAlbumFragment.MySlideshow.mAdapter.notifyItemRemoved(myAlbumFragment.MySlideshow.mAdapter.getPos());
            myAlbumFragment.MySlideshow.mAdapter.notifyDataSetChanged();
            if (myAlbumFragment.MySlideshow.videoslist.isEmpty()) {
                myAlbumFragment.MySlideshow.no_data_found.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns the fragment instances in the order they were added, rather than building new ones.
     * This is why onCreate has to swap in the restored album fragment before adding it.
     */
    private class SlidePagerAdapter extends FragmentStateAdapter {
        private final List<Fragment> list_fragment;
        private final List<String> list_fragment_name;

        @Override
        public int getItemCount() {
            return this.list_fragment.size();
        }

        public SlidePagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
            this.list_fragment = new ArrayList<>();
            this.list_fragment_name = new ArrayList<>();
        }

        public void AddFragment(Fragment fragment, String title) {
            this.list_fragment.add(fragment);
            this.list_fragment_name.add(title);
        }

        @Override
        public Fragment createFragment(int i) {
            return this.list_fragment.get(i);
        }
    }
}
