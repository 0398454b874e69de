/*
 * Shows every THEMES value as a thumbnail in a RecyclerView and marks the row whose index equals
 * the activity's theme_position. Glide loads each thumbnail. A tap on a theme other than the one
 * in MyApplication first calls the activity's prepareThemeChange, then the ThemeInterface
 * callback. It then stores the new index in both the activity and the shared MyApplication
 * instance and rebinds all rows so the mark moves. Positions everywhere are indexes into
 * THEMES.values() order.
 */
package com.prinovik.valentinedayvideomaker.slideshow.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prinovik.valentinedayvideomaker.MyApplication;
import com.prinovik.valentinedayvideomaker.R;
import com.prinovik.valentinedayvideomaker.slideshow.THEMES;
import com.prinovik.valentinedayvideomaker.slideshow.activity.SlideshowMakerActivity;

import java.util.ArrayList;
import java.util.Arrays;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.MyViewHolder> {

    private final SlideshowMakerActivity activity;
    private final ThemeInterface themeinterface;
    private final MyApplication myApp = MyApplication.MyApp();
    private final ArrayList<THEMES> theme_list;


    public ThemeAdapter(SlideshowMakerActivity activity, ThemeInterface themeinterface) {
        this.activity = activity;
        // The enum constants are copied in declaration order, so position n is always the nth
        // THEMES constant.
        theme_list = new ArrayList<>(Arrays.asList(THEMES.values()));
        this.themeinterface = themeinterface;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity)
                .inflate(R.layout.slideshow_item_theme, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // Both the thumbnail and the selection check use the holder's adapter position, not the
        // position argument.
        final int currentPosition = holder.getAdapterPosition();

        Glide.with(activity)
                .load(theme_list.get(currentPosition).getThumbResId())
                .into(holder.ivThumb);

        // INVISIBLE hides the mark on non-selected rows but keeps its layout space.
        holder.iv_select.setVisibility(
                activity.theme_position == currentPosition ?
                        View.VISIBLE :
                        View.INVISIBLE
        );

        holder.clickableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();

                // Taps are ignored on rows without a current adapter position, on the theme
                // already held in myApp.selected_theme, and when no callback was given.
                if (adapterPosition == RecyclerView.NO_POSITION ||
                        theme_list.get(currentPosition) == myApp.selected_theme ||
                        themeinterface == null)
                    return;

                // prepareThemeChange must run before the callback, and the new index is recorded
                // only after the callback returns.
                activity.prepareThemeChange();

                themeinterface.OnThemeClick(activity, adapterPosition, theme_list);

                activity.theme_position = adapterPosition;
                myApp.SetThemePosition(adapterPosition);

                // A full rebind refreshes both the previously marked row and the newly marked one.
                notifyDataSetChanged();
            }
        });
    }


    @Override
    public int getItemCount() {
        return theme_list.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public final ImageView iv_select;
        public final ImageView ivThumb;
        public final View clickableView;

        public MyViewHolder(View view) {
            super(view);

            ivThumb = view.findViewById(R.id.ivThumb);
            iv_select = view.findViewById(R.id.iv_select);
            clickableView = view.findViewById(R.id.clickableView);
        }
    }


    public interface ThemeInterface {
        void OnThemeClick(SlideshowMakerActivity activity, int position, ArrayList<THEMES> themes);
    }
}
