/*
 * Binds a list of MusicData entries to RecyclerView rows and forwards row taps to a SongInterface
 * callback along with the position and item. Each row shows the title without its extension, the
 * duration, the file format and the file's size on disk. The list reference is held as given and
 * can be swapped whole through setMusicList, which rebinds every row.
 */
package com.prinovik.valentinedayvideomaker.slideshow.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinovik.valentinedayvideomaker.R;
import com.prinovik.valentinedayvideomaker.slideshow.data.MusicData;
import com.prinovik.valentinedayvideomaker.slideshow.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class SongAdapter extends RecyclerView.Adapter<SongAdapter.MyViewHolder> {

    private ArrayList<MusicData> music_list;

    private final SongInterface songinterface;



    public SongAdapter(ArrayList<MusicData> music_list, SongInterface songinterface) {
        this.music_list = music_list;
        this.songinterface = songinterface;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.slideshow_item_music, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder( MyViewHolder holder, int position) {
        
        // The regex removes the last dot and everything after it, so "love.song.mp3" shows as
        // "love.song"; a title with no dot is left unchanged.
        holder.tv_name_song.setText(music_list.get(position).GetTitle().replaceFirst("\\.[^.]*$", ""));
        holder.tv_time.setText(Utils.ConvertToTime(music_list.get(position).GetMusicDuration()));

        holder.tv_formate.setText(Utils.getFileFormat(music_list.get(position).GetMusicPath()));


        File file = new File(music_list.get(position).GetMusicPath());
        // File.length gives the byte count, or 0 when the path does not exist.
        float size = file.length();

        // Bytes are divided and rounded to one unit: 3,000 bytes gives about 2.93, shown as 3 KB;
        // 5,000,000 bytes gives about 4.77, shown as 5 MB.
        if(size > 1024 && size < 1024 * 1024) {
            size /= 1024;
            int currentSize = Math.round(size);

            holder.tv_size.setText(currentSize + " KB");

        } else if(size > (1024 * 1024)) {
            size /= (1024 * 1024);
            int currentSize = Math.round(size);

            holder.tv_size.setText(currentSize + " MB");
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the row is bound, so the callback receives the
                // index and item from that bind.
                if (position >= 0)
                    if(songinterface != null)
                        songinterface.OnSongClick(position, music_list.get(position));
            }
        });
    }



    @Override
    public int getItemCount() {
        return music_list.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView tv_name_song;
        public TextView tv_time;
        public TextView tv_formate;
        public TextView tv_size;

        public MyViewHolder(View view) {
            super(view);

            tv_name_song = view.findViewById(R.id.tv_name_song);
            tv_time = view.findViewById(R.id.tv_time);
            tv_formate = view.findViewById(R.id.tv_formate);
            tv_size = view.findViewById(R.id.tv_size);
        }
    }

    /**
     * The reference is stored without copying, so later changes made to the passed list are what
     * the adapter reads; notifyDataSetChanged redraws every row.
     */
    public void setMusicList(ArrayList<MusicData> list) {
        music_list = list;
        notifyDataSetChanged();
    }


    /**
     * Receives row taps. A null listener makes taps do nothing.
     */
    public interface SongInterface {
        void OnSongClick(int position, MusicData music);
    }
}
