/*
 * Lists albums with name, image count and first image as thumbnail; the checked one is shown in
 * the accent colour. A tap leaves only the tapped folder checked and points both the activity's
 * albumFiles and the grid adapter at that folder's list. It then refreshes the grid, writes the
 * name into the album label, hides this list and sets the arrow icon.
 */
package com.prinovik.valentinedayvideomaker.theme.selectimage.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prinovik.valentinedayvideomaker.R;
import com.prinovik.valentinedayvideomaker.theme.selectimage.SelectImageActivity;
import com.prinovik.valentinedayvideomaker.theme.selectimage.modalclass.AlbumFolder;

import java.util.ArrayList;

/**
 * Album list of the picker. A tap shows that album's images in the grid and closes the list.
 */
public class ImageFolderAdapter extends RecyclerView.Adapter<ImageFolderAdapter.MyViewHolder> {
    public SelectImageActivity activity;
    public ArrayList<AlbumFolder> albumFolders = new ArrayList<>();

    public ImageFolderAdapter(SelectImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        return albumFolders.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, int i) {
        final AlbumFolder albumFolder = albumFolders.get(i);
        // For example, an album named Camera with 42 images reads "Camera (42)".
        myViewHolder.txt_folder_name.setText(albumFolder.getName() + " (" + albumFolder.getAlbumFiles().size() + ")");
        myViewHolder.txt_folder_name.setTextColor(activity.getResources().getColor(albumFolder.isChecked() ? R.color.colorAccent : R.color.off_black));
        // An empty album gets no Glide load for its thumbnail.
        if (albumFolder.getAlbumFiles().size() > 0) {
            Glide.with(activity).load(albumFolder.getAlbumFiles().get(0).getPath()).into(myViewHolder.iv_folder_thumb);
        }
        myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the tapped folder ends up checked. This adapter is not notified, so the
                // colours change the next time its rows are bound.
                for (AlbumFolder folder : albumFolders) {
                    folder.setChecked(folder == albumFolder);
                }
                // The grid adapter gets the folder's own list object, so the activity and the grid
                // read the same files.
                activity.albumFiles = albumFolder.getAlbumFiles();
                activity.list_image_adapter.albumFiles = activity.albumFiles;
                activity.list_image_adapter.notifyDataSetChanged();
                activity.sp_album_name.setText(albumFolder.getName());
                activity.all_folder_recyclerview.setVisibility(View.GONE);
                activity.icon_arrow.setBackgroundResource(R.drawable.ic_arrow_drop_up);
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.theme_item_image_folder, viewGroup, false));
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_folder_thumb;
        public TextView txt_folder_name;

        public MyViewHolder(View view) {
            super(view);
            this.iv_folder_thumb = view.findViewById(R.id.iv_folder_thumb);
            this.txt_folder_name = view.findViewById(R.id.txt_folder_name);
        }
    }
}
