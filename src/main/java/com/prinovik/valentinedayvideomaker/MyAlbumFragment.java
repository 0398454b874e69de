/*
 * Builds a two-tab album screen that pages between a slideshow list and a status page in a
 * ViewPager2. onViewCreated picks the page fragments, reusing any the child fragment manager
 * restored, and fills a list-backed adapter in slideshow-then-status order. It then attaches a
 * mediator that gives each tab a custom view labelled from a parallel title list. A tab listener
 * colors the selected tab's label with the accent color and unselected ones with color_C1C4CD. The
 * adapter list and the titles list must stay aligned by position.
 */
package com.prinovik.valentinedayvideomaker;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.List;

public class MyAlbumFragment extends Fragment {

    MySlideshowFragment MySlideshow;
    MyStatusFragment MyStatus;
    ViewPager2 viewPager;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        return layoutInflater.inflate(R.layout.myalbum_fragment, container, false);
    }

    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // New pages are made first and replaced below only if restored ones exist, so both fields
        // are non-null before the adapter is filled.
        this.MyStatus = new MyStatusFragment();
        this.MySlideshow = new MySlideshowFragment();
        // After a re-creation the pager shows the pages that were restored, not new ones.
        for (Fragment page : getChildFragmentManager().getFragments()) {
            if (page instanceof MyStatusFragment) {
                this.MyStatus = (MyStatusFragment) page;
            }
            if (page instanceof MySlideshowFragment) {
                this.MySlideshow = (MySlideshowFragment) page;
            }
        }

        viewPager = view.findViewById(R.id.my_home_viewpager);
        TabLayout tabLayout = view.findViewById(R.id.tabs_my_profile);

        // Index here must match the adapter's order: position 0 is "Slideshow" and 1 is "Status".
        // A page added without a title at the same index makes onConfigureTab's get(position)
        // throw IndexOutOfBoundsException.
        ArrayList titles = new ArrayList();
        titles.add("Slideshow");
        titles.add("Status");

        // The adapter is tied to this fragment, so its child fragment manager owns the pages.
        FragmentListAdapter adapter = new FragmentListAdapter(this);
        adapter.fragments.add(this.MySlideshow);
        adapter.fragments.add(this.MyStatus);
        // The adapter's list is filled before setAdapter, because the pager reads getItemCount and
        // createFragment from it.
        viewPager.setAdapter(adapter);
        tabLayout.addOnTabSelectedListener(new TabColorListener());
        // The two true flags are autoRefresh, which rebuilds the tabs when the adapter's data
        // changes, and smoothScroll for tab taps. attach() must come after setAdapter, since the
        // mediator throws IllegalStateException if the pager has no adapter yet.
        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, viewPager, true, true, new TabTitleConfigurator(titles));
        mediator.attach();
    }

    /**
     * Returns the stored instances instead of building new ones, so position indexes the fragments
     * list directly. An empty list yields zero pages.
     */
    public class FragmentListAdapter extends FragmentStateAdapter {
        public final List<Fragment> fragments = new ArrayList<>();

        public final Fragment createFragment(int position) {
            return this.fragments.get(position);
        }

        public final int getItemCount() {
            return this.fragments.size();
        }

        public FragmentListAdapter(Fragment fragment) {
            super(fragment);
        }
    }

    public class TabTitleConfigurator implements TabLayoutMediator.TabConfigurationStrategy {
        public final ArrayList titles;

        /**
         * Each tab gets a freshly inflated custom view holding txt_tab_item, which
         * TabColorListener later finds by that same id. It is inflated with no parent, so the tab
         * decides its layout.
         */
        public final void onConfigureTab(TabLayout.Tab tab, int position) {
            View tabView = LayoutInflater.from(MyAlbumFragment.this.getActivity()).inflate(R.layout.myalbum_tab_item, (ViewGroup)null, false);
            TextView tv_tab_item = (TextView)tabView.findViewById(R.id.txt_tab_item);
            tv_tab_item.setText((CharSequence)this.titles.get(position));
            tab.setCustomView(tabView);
        }

        public TabTitleConfigurator(ArrayList titles) {
            this.titles = titles;
        }
    }

    public class TabColorListener implements TabLayout.OnTabSelectedListener {
        /**
         * The null check covers tabs that have no custom view. Only tabs made by
         * TabTitleConfigurator carry the txt_tab_item label this looks up.
         */
        public final void onTabSelected(TabLayout.Tab tab) {
            View customView = tab.getCustomView();
            if (customView != null) {
                TextView tab_txt = (TextView)customView.findViewById(R.id.txt_tab_item);
                tab_txt.setTextColor(MyAlbumFragment.this.getResources().getColor(R.color.colorAccent));
                tab.getPosition();
            }

        }

        public final void onTabUnselected(TabLayout.Tab tab) {
            View customView = tab.getCustomView();
            if (customView != null) {
                TextView tab_txt = (TextView)customView.findViewById(R.id.txt_tab_item);
                tab_txt.setTextColor(MyAlbumFragment.this.getResources().getColor(R.color.color_C1C4CD));
            }

        }

        /**
         * Nothing changes on reselection, since the tab's label already has the accent color.
         */
        public final void onTabReselected(TabLayout.Tab tab) {
        }
    }
}
