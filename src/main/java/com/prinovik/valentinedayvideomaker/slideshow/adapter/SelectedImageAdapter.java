/*
 * Lists the app-wide selection held in MyApplication, reading it by position on each bind and
 * sizing itself from it, so it keeps no copy. A tap on remove takes the image out through
 * RemoveImage and redraws the whole list. It then passes the removed ImageData to the optional
 * OnItemClickListner, so the host can refresh its other views.
 */
package com.prinovik.valentinedayvideomaker.slideshow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prinovik.valentinedayvideomaker.MyApplication;
import com.prinovik.valentinedayvideomaker.R;
import com.prinovik.valentinedayvideomaker.slideshow.data.ImageData;

/**
 * The selection held by MyApplication, in the picker's panel. The remove button takes one image
 * out of the selection.
 */
public class SelectedImageAdapter extends RecyclerView.Adapter<SelectedImageAdapter.ViewHolder> {
    private final Context context;
    private final MyApplication myApp;
    /**
     * Fixed at construction; when false, the remove button is hidden on every row.
     */
    private final boolean showRemove;
    public boolean panelExpanded = false;
    private OnItemClickListner clickListener;

    public SelectedImageAdapter(Context context, boolean showRemove, boolean addMoreImage) {
        this.context = context;
        this.myApp = MyApplication.MyApp();
        this.showRemove = showRemove;
    }

    public void setOnItemClickListener(OnItemClickListner clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.slideshow_item_selected_image, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ImageData imageData = myApp.GetSelectedImage().get(position);
        Glide.with(context).load(imageData.imagePath).into(holder.iv_thumb);
        // Visibility is set on every bind because holders are reused.
        holder.iv_remove.setVisibility(showRemove ? View.VISIBLE : View.GONE);
        holder.iv_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                // NO_POSITION means the row is already on its way out; returning here avoids
                // removing a different image at a stale index.
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                myApp.RemoveImage(pos);
                // Every row is redrawn, since each position after the removed one shifts down by
                // one.
                notifyDataSetChanged();
                if (clickListener != null) {
                    // imageData was captured at bind time, so the listener still gets the removed
                    // image even though it is no longer in the list.
                    clickListener.onItemClick(v, imageData);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return myApp.GetSelectedImage().size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_thumb;
        ImageView iv_remove;

        ViewHolder(View view) {
            super(view);
            iv_thumb = view.findViewById(R.id.iv_thumb);
            iv_remove = view.findViewById(R.id.iv_remove);
        }
    }
}
