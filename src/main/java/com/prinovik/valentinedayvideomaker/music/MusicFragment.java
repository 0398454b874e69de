/*
 * Hosts a two-page music picker inside VideoMakerActivity: a local page and an extracted page,
 * switched through tabs, with an adaptive banner ad below. onViewCreated reads the "videoSecond"
 * argument and hands it to both child fragments through a ViewPager2 adapter. It then links the
 * pager to the tab strip and posts the banner load so the container has its laid-out width. While
 * the fragment is resumed, the activity's player is paused and its play/pause icon shown; the back
 * button pops the back stack and restarts playback. The activity's exoplayer, img_playpause and
 * PlayPause members are shared state changed from here.
 */
package com.prinovik.valentinedayvideomaker.music;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.prinovik.valentinedayvideomaker.R;
import com.prinovik.valentinedayvideomaker.theme.videomaker.VideoMakerActivity;

import java.util.ArrayList;
import java.util.List;

public class MusicFragment extends Fragment implements View.OnClickListener {
    ViewPager2 viewPager;
    /**
     * Host activity, set by a cast in onViewCreated; onResume, onClick and the ad helpers
     * dereference it, so the fragment must be hosted by VideoMakerActivity.
     */
    VideoMakerActivity mContext;
    /**
     * Tab icons, switched between red and gray versions by the tab listener to mark the selected
     * page.
     */
    ImageView img_local,img_extracted;
    /**
     * Created anew by each loadBanner call and released in onDestroy.
     */
    private AdView mAdView;
    private FrameLayout adContainerView;
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_all, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        mContext =(VideoMakerActivity) getActivity();
        view.findViewById(R.id.top_bar_back_button).setOnClickListener(this);

        viewPager = view.findViewById(R.id.viewpager);
        TabLayout tabLayout = view.findViewById(R.id.tablayout);
        img_local = view.findViewById(R.id.img_local);
        img_extracted = view.findViewById(R.id.img_extracted);

        ScreenSlidePagerAdapter adapter = new ScreenSlidePagerAdapter(this);
        // getArguments() must be non-null here. Page 0 is the local list and page 1 the extracted
        // list, and both get the same videoSecond value; this order must match tabTitles and the
        // position check in onTabSelected.
        adapter.fragmentList.add(LocalFragment.newInstance(getArguments().getInt("videoSecond")));
        adapter.fragmentList.add(ExtractedFragment.newInstance(getArguments().getInt("videoSecond")));
        viewPager.setAdapter(adapter);

        // Indexed by tab position in onConfigureTab, so it needs one title per adapter page.
        final List<String> tabTitles = new ArrayList();
        tabTitles.add("Local");
        tabTitles.add("Extracted");

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public final void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public final void onTabSelected(TabLayout.Tab tab) {
                // The custom view comes from onConfigureTab; a tab without one is left unchanged.
                View customView = tab.getCustomView();
                if (customView != null) {
                    ((TextView)customView.findViewById(R.id.txt_tab_item)).setTextColor(getResources().getColor(R.color.colorAccent));
                    // Position 0 is the local page, so its icon turns red and the other gray; any
                    // other position does the reverse.
                    if (tab.getPosition() == 0) {
                        img_local.setImageResource(R.drawable.ic_local_music_red);
                        img_extracted.setImageResource(R.drawable.ic_extracted_music_gray);
                    } else {
                        img_extracted.setImageResource(R.drawable.ic_extracted_music_red);
                        img_local.setImageResource(R.drawable.ic_local_music_gray);
                    }
                }
            }

            @Override
            public final void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    ((TextView)customView.findViewById(R.id.txt_tab_item)).setTextColor(getResources().getColor(R.color.off_black));
                }
            }
        });
        // The two true flags make the mediator rebuild tabs when the adapter changes and scroll
        // smoothly when a tab is tapped; attach() creates one tab per page, each configured by
        // onConfigureTab.
        new TabLayoutMediator(tabLayout, viewPager, true, true, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public final void onConfigureTab(TabLayout.Tab tab, int i) {
                // Inflated without a parent and set as the tab's custom view, which the selection
                // listener later reads back.
                View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.tab_item, null, false);
                ((TextView) inflate.findViewById(R.id.txt_tab_item)).setText(tabTitles.get(i));
                tab.setCustomView(inflate);
            }
        }).attach();

        adContainerView = view.findViewById(R.id.ad_view_container);
        // Posting defers the load until after layout, so getAdSize can read the container's
        // measured width instead of 0.
        adContainerView.post(new Runnable() {
            @Override
            public void run() {
                loadBanner();
            }
        });
    }
    /**
     * Any earlier ad view in the container is removed before the new one is added, and the size is
     * set before loadAd is called.
     */
    private void loadBanner() {

        mAdView = new AdView(mContext);
        mAdView.setAdUnitId(getString(R.string.BannerAd));
        adContainerView.removeAllViews();
        adContainerView.addView(mAdView);
        AdSize adSize = getAdSize();
        mAdView.setAdSize(adSize);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Converts the container width from pixels to density-independent units for an anchored
     * adaptive banner, falling back to the full screen width when the container has not been
     * measured. For example, 1080 px at density 2.75 gives 392.7, truncated to 392.
     */
    private AdSize getAdSize() {
        Display display = mContext.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = adContainerView.getWidth();
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mContext, adWidth);
    }
    /**
     * Pops the top entry of the host activity's support fragment back stack.
     */
    public final void navigateBack() {
        ((VideoMakerActivity) getActivity()).getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_bar_back_button) {
            // After popping, playback restarts and the play/pause icon is hidden, the reverse of
            // what onResume does.
            navigateBack();
            mContext.PlayPause = true;
            mContext.exoplayer.setPlayWhenReady(true);
            mContext.img_playpause.setVisibility(View.INVISIBLE);
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAdView != null) {
            mAdView.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mContext.img_playpause.setVisibility(View.VISIBLE);
        mContext.exoplayer.setPlayWhenReady(false);
        mContext.PlayPause = false;
    }

    /**
     * Serves pages from a list filled before setAdapter; createFragment returns the stored
     * instance at that position rather than building a new one, and the page count is the list
     * size.
     */
    public class ScreenSlidePagerAdapter extends FragmentStateAdapter {
        public final List<Fragment> fragmentList = new ArrayList();

        public ScreenSlidePagerAdapter(Fragment fragment) {
            super(fragment);
        }

        @Override
        public final Fragment createFragment(int i) {
            return this.fragmentList.get(i);
        }

        @Override
        public final int getItemCount() {
            return this.fragmentList.size();
        }
    }
}
