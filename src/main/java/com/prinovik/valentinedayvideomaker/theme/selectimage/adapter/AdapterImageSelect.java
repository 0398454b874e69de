/*
 * Binds the album images the picker puts into albumFiles to a grid, loading each path with Glide.
 * A tap passes that image's path to SelectImageActivity.cropImage. The list is public because
 * ImageFolderAdapter swaps it for the chosen album's list and then calls notifyDataSetChanged
 * here.
 */
package com.prinovik.valentinedayvideomaker.theme.selectimage.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prinovik.valentinedayvideomaker.R;
import com.prinovik.valentinedayvideomaker.theme.selectimage.SelectImageActivity;
import com.prinovik.valentinedayvideomaker.theme.selectimage.modalclass.AlbumFile;

import java.util.ArrayList;

/**
 * Gallery grid of the chosen album. A tap sends the image to the crop screen for the current slot.
 */
public class AdapterImageSelect extends RecyclerView.Adapter<AdapterImageSelect.MyViewHolder> {
    public SelectImageActivity activity;
    /**
     * ImageFolderAdapter replaces this with the same list object the activity holds, not a copy.
     */
    public ArrayList<AlbumFile> albumFiles = new ArrayList<>();

    public AdapterImageSelect(SelectImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return albumFiles.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int i) {
        // Each bind sets a new click listener, so a recycled row always opens the path it was
        // bound to last.
        final String path = albumFiles.get(i).getPath();
        Glide.with(activity).load(path).into(myViewHolder.iv_image);
        myViewHolder.iv_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.cropImage(path);
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.theme_item_image_select, viewGroup, false));
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_image;

        public MyViewHolder(View view) {
            super(view);
            this.iv_image = view.findViewById(R.id.iv_image);
        }
    }
}
