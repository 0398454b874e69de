/*
 * Shows each slot path in image_list with Glide and frames the slot at selectedIndex. The
 * constructor sets that index from the position it is given, and a tap moves it and rebinds every
 * row so the frame moves. setImageList swaps in a whole new list and rebinds.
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

import java.util.ArrayList;

/**
 * Strip of the theme's photo slots (placeholder or crop). The slot at selectedIndex is framed; the
 * next crop goes into it. A tap chooses another slot.
 */
public class ImageSelectAdapter extends RecyclerView.Adapter<ImageSelectAdapter.MyViewHolder> {
    /**
     * Static, so every instance shares one value, and it outlives any single adapter.
     */
    public static int selectedIndex = 0;
    public SelectImageActivity activity;
    public ArrayList<String> image_list = new ArrayList<>();

    public ImageSelectAdapter(SelectImageActivity activity, int position) {
        this.activity = activity;
        selectedIndex = position;
    }

    public void setImageList(ArrayList<String> image_list) {
        this.image_list = image_list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return image_list.size();
    }

    @Override
    public void onBindViewHolder(final MyViewHolder myViewHolder, int i) {
        Glide.with(activity).load(image_list.get(i)).into(myViewHolder.iv_slot);
        myViewHolder.fl_slot.setBackgroundResource(i == selectedIndex ? R.color.te_slot_selected : R.color.transparent);
        myViewHolder.fl_slot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read when the tap happens, because the bound index i can be
                // stale after list changes. During such changes it can be
                // RecyclerView.NO_POSITION, and then no row is framed.
                selectedIndex = myViewHolder.getAdapterPosition();
                // Rebinding every row clears the old frame and draws the new one.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.theme_item_image_slot, viewGroup, false));
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public View fl_slot;
        public ImageView iv_slot;

        public MyViewHolder(View view) {
            super(view);
            this.fl_slot = view.findViewById(R.id.fl_slot);
            this.iv_slot = view.findViewById(R.id.iv_slot);
        }
    }
}
