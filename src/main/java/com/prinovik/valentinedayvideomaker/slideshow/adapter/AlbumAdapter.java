/*
 * Shows a list of AlbumData as rows of cover, name and image count, and passes the tapped album to
 * the FolderInterface set through SetFolderInterface. updateAlbumList swaps in a whole new list
 * and redraws every row.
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
import com.prinovik.valentinedayvideomaker.R;
import com.prinovik.valentinedayvideomaker.slideshow.data.AlbumData;

import java.util.List;

/**
 * The device's albums: cover, name and number of images. A tap opens the album.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder> {
    private final Context context;
    private List<AlbumData> albumList;
    private FolderInterface folderInterface;

    public AlbumAdapter(Context context, List<AlbumData> albumList) {
        this.context = context;
        this.albumList = albumList;
    }

    public void updateAlbumList(List<AlbumData> albumList) {
        this.albumList = albumList;
        // The old and new lists are not compared, so every row is redrawn.
        notifyDataSetChanged();
    }

    public void SetFolderInterface(FolderInterface folderInterface) {
        this.folderInterface = folderInterface;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.slideshow_item_album, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each bind sets a new listener on the row, so a recycled row reports the album it
        // currently shows.
        final AlbumData albumData = albumList.get(position);
        holder.tv_album_name.setText(albumData.bucketname);
        // The count is the size of the album's image list, shown as plain digits.
        holder.tv_album_count.setText(String.valueOf(albumData.listimagebyalbum.size()));
        Glide.with(context).load(albumData.bucketPath).into(holder.iv_album_cover);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before SetFolderInterface is called do nothing.
                if (folderInterface != null) {
                    folderInterface.OnClickFolder(albumData);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return albumList.size();
    }

    public interface FolderInterface {
        void OnClickFolder(AlbumData albumData);
    }

    /**
     * Looks up the three views once per row, so binding does not search the layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_album_cover;
        TextView tv_album_name;
        TextView tv_album_count;

        ViewHolder(View view) {
            super(view);
            iv_album_cover = view.findViewById(R.id.iv_album_cover);
            tv_album_name = view.findViewById(R.id.tv_album_name);
            tv_album_count = view.findViewById(R.id.tv_album_count);
        }
    }
}
