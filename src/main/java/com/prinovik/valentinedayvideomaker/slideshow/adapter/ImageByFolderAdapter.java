/*
 * Shows one album's images from a list the caller passes in; a tap adds that image to the app-wide
 * selection through MyApplication. The badge is drawn from each ImageData's countselectimage, so
 * it shows the count only as far as that field is kept current. After a tap the adapter rebinds
 * just that cell and then tells the optional OnItemClickListner.
 */
package com.prinovik.valentinedayvideomaker.slideshow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prinovik.valentinedayvideomaker.MyApplication;
import com.prinovik.valentinedayvideomaker.R;
import com.prinovik.valentinedayvideomaker.slideshow.data.ImageData;

import java.util.List;

/**
 * The images of one album. A tap adds the image to the selection (an image can be added more than
 * once); the badge shows how many times it is selected.
 */
public class ImageByFolderAdapter extends RecyclerView.Adapter<ImageByFolderAdapter.ViewHolder> {
    private final Context context;
    /**
     * The list is kept as given, not copied, so the caller's own changes to it show only after a
     * notify call.
     */
    private final List<ImageData> imageList;
    private OnItemClickListner clickListener;

    public ImageByFolderAdapter(Context context, List<ImageData> imageList) {
        this.context = context;
        this.imageList = imageList;
    }

    public void setOnItemClickListener(OnItemClickListner clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.slideshow_item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ImageData imageData = imageList.get(position);
        Glide.with(context).load(imageData.imagePath).into(holder.iv_image);
        holder.tv_count.setText(String.valueOf(imageData.countselectimage));
        // A count of zero hides the badge rather than showing "0"; visibility is set on every bind
        // because holders are reused.
        holder.tv_count.setVisibility(imageData.countselectimage > 0 ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.MyApp().AddSelectedImage(imageData);
                // Rebinding the tapped cell redraws its badge from the current countselectimage.
                // getAdapterPosition is used because the row may have moved since it was bound.
                notifyItemChanged(holder.getAdapterPosition());
                // The listener is optional, and it is told only after the selection and the cell
                // are updated.
                if (clickListener != null) {
                    clickListener.onItemClick(v, imageData);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return imageList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_image;
        TextView tv_count;

        ViewHolder(View view) {
            super(view);
            iv_image = view.findViewById(R.id.iv_image);
            tv_count = view.findViewById(R.id.tv_count);
        }
    }
}
