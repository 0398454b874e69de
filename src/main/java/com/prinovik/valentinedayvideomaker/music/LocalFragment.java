/*
 * Lists the device's mp3 files from the media store in a searchable list; tapping a row plays the
 * song and opens LocalAudioCutDialogFragment for it. LoadMusic queries and filters the songs on a
 * background thread into local_music_list. It then builds the adapter and attaches the search
 * watcher, which swaps the adapter's list for a filtered copy and leaves the full list intact. The
 * static mediaplayer is shared with the cut sheet, which pauses and seeks it; playMusic replaces
 * it, and the lifecycle callbacks stop or release it. The fixGap given to newInstance travels
 * through the fragment arguments into each cut sheet's bundle.
 */
package com.prinovik.valentinedayvideomaker.music;

import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prinovik.valentinedayvideomaker.R;
import com.prinovik.valentinedayvideomaker.theme.videomaker.VideoMakerActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Suppresses warnings for deprecated calls used below, such as AsyncTask and the media store's
 * DATA column.
 */
@SuppressWarnings("deprecation")
public class LocalFragment extends Fragment {

    VideoMakerActivity mContext;
    /**
     * Full, unfiltered result of LoadMusic; the search filter reads it but never changes it.
     */
    public ArrayList<MusicData> local_music_list;
    /**
     * Created only when at least one song is found, so it stays null for an empty result.
     */
    public AdapterLocalMusic adapter_local_music;
    EditText local_edit_search;
    RecyclerView local_rAll_storage_song;
    TextView local_label_storage_song;
    public ProgressBar progressbar;
    /**
     * Last path passed to playMusic.
     */
    public String musicPath;
    /**
     * Read from the arguments and forwarded unchanged to each cut sheet.
     */
    int fixGap;

    /**
     * Keeps fixGap in the arguments bundle, which the framework restores when it recreates the
     * fragment.
     */
    public static Fragment newInstance(int fixGap) {
        LocalFragment localFragment = new LocalFragment();
        Bundle args = new Bundle();
        args.putInt("fixGap", fixGap);
        localFragment.setArguments(args);
        return localFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music_local_extracted, container, false);

        mContext = (VideoMakerActivity) getActivity();
        fixGap = getArguments().getInt("fixGap");

        //隐藏提取按钮
        LinearLayout btn_extracted = view.findViewById(R.id.btn_extracted);
        btn_extracted.setVisibility(View.GONE);


        // A fresh list is made each time the view is created, so a new LoadMusic run never appends
        // to an older result.
        local_music_list = new ArrayList<>();
        local_edit_search = view.findViewById(R.id.local_edit_search);
        local_rAll_storage_song = view.findViewById(R.id.local_rAll_storage_song);
        local_rAll_storage_song.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false));
        local_label_storage_song = view.findViewById(R.id.local_label_storage_song);
        progressbar = view.findViewById(R.id.progressbar);


        new LoadMusic().execute("");

        return view;
    }


    private class LoadMusic extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {
            progressbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... strings) {
            try {

                final String[] projection = new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATE_MODIFIED};
                // Newest modified files come first, and the list keeps that order.
                Cursor query = mContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Audio.Media.DATE_MODIFIED + " DESC");

                while (query.moveToNext()) {

                    String path = query.getString(query.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

                    // A song is kept only if all of these hold: its file is non-empty on disk, its
                    // path ends in lowercase .mp3, its path has no extract_ in any case, and its
                    // media-store duration is above zero. For example, /Music/Extract_a.mp3 is
                    // dropped, and so is song.MP3.
                    if (new File(path).length() > 0) {
                        if (new File(path).getPath().endsWith(".mp3")) {

                            if (query.getString(query.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA)).toLowerCase().indexOf("extract_".toLowerCase()) <= -1) {
                                //路径中不含 extract_ 的音频才加入列表
                                MusicData song = new MusicData();
                                song.music_path = path;
                                song.display_name = query.getString(query.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
                                song.duration = query.getLong(query.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                                query.getString(query.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
                                query.getString(query.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_MODIFIED));
                                if (query.getLong(query.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION)) > 0) {
                                    local_music_list.add(song);
                                }
                            }

                        }
                    }


                }
                query.close();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

            // Always Executed, so onPostExecute decides by the list size alone.
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {

            // With no songs, no adapter is set and no search watcher is added, so typing in the
            // search box does nothing.
            if (local_music_list.size() == 0) {
                progressbar.setVisibility(View.GONE);
                local_label_storage_song.setVisibility(View.VISIBLE);
            } else {

                progressbar.setVisibility(View.GONE);
                local_label_storage_song.setVisibility(View.GONE);

                // The adapter starts with the same list object as local_music_list; the first
                // search swaps in a new list.
                adapter_local_music = new AdapterLocalMusic(local_music_list);
                local_rAll_storage_song.setAdapter(adapter_local_music);

                //搜索框显示相关音乐文件
                local_edit_search.addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        // Both sides are lowercased and trimmed, so typing " Love " matches My
                        // Love.mp3. An empty query matches every song, because every string
                        // contains the empty string.
                        String query = String.valueOf(charSequence).toLowerCase().trim();
                        ArrayList<MusicData> filteredList = new ArrayList<>();
                        for (MusicData data : local_music_list) {
                            if (data.display_name.toLowerCase().trim().contains(query)) {
                                filteredList.add(data);
                            }

                        }
                        // Both branches install the filtered list, even an empty one, so the rows
                        // always match the current query; only the empty case adds a toast.
                        if (filteredList.size() > 0) {
                            adapter_local_music.musicList = new ArrayList<>();
                            adapter_local_music.musicList.addAll(filteredList);
                            adapter_local_music.notifyDataSetChanged();

                        } else {
                            adapter_local_music.musicList = new ArrayList<>();
                            adapter_local_music.musicList.addAll(filteredList);
                            adapter_local_music.notifyDataSetChanged();
                            Toast.makeText(mContext, "No data found !!", Toast.LENGTH_LONG).show();
                        }
                    }

                    public void afterTextChanged(Editable editable) {
                    }
                });

            }

        }

    }


    /**
     * Inflates with the parent's context. Rows pass attachToRoot as false because RecyclerView
     * attaches them itself.
     */
    public static View inflateView(ViewGroup parent, int viewType, ViewGroup rootView, boolean attachToRoot) {
        return LayoutInflater.from(parent.getContext()).inflate(viewType, rootView, attachToRoot);
    }

    public class AdapterLocalMusic extends RecyclerView.Adapter<AdapterLocalMusic.MyViewHolder> {

        /**
         * Rows show whatever this list holds, and the search watcher replaces it.
         */
        public ArrayList<MusicData> musicList;

        public AdapterLocalMusic(ArrayList<MusicData> musicList) {
            this.musicList = musicList;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            public TextView tv_name_song, tv_time, tv_size, tv_formate;

            public MyViewHolder(View itemView) {
                super(itemView);
                tv_name_song = itemView.findViewById(R.id.tv_name_song);
                tv_time = itemView.findViewById(R.id.tv_time);
                tv_size = itemView.findViewById(R.id.tv_size);
                tv_formate = itemView.findViewById(R.id.tv_formate);

            }
        }


        public AdapterLocalMusic.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AdapterLocalMusic.MyViewHolder(inflateView(parent, R.layout.item_music, parent, false));
        }

        public void onBindViewHolder(AdapterLocalMusic.MyViewHolder holder, final int position) {

            // Drops everything from the last dot, so Song.v2.mp3 shows as Song.v2.
            holder.tv_name_song.setText(musicList.get(position).display_name.substring(0, musicList.get(position).display_name.lastIndexOf(".")));//设置显示的文件名，去除扩展名


            // Media-store duration in milliseconds.
            holder.tv_time.setText(ConvertToTime(musicList.get(position).duration));

            // Read from disk on each bind. For example, 500000 bytes rounds to 488 KB and 3500000
            // bytes to 3 MB.
            float file_size = new File(musicList.get(position).music_path).length();
            // Files under 1 MiB show in KB, the rest in MB, so a recycled row always gets its own size.
            if (file_size < 1024 * 1024) {
                int size_yes = Math.round(file_size / 1024);
                holder.tv_size.setText(size_yes + " KB");
            } else {
                int size_yes = Math.round(file_size / (1024 * 1024));
                holder.tv_size.setText(size_yes + " MB");
            }
            // Shows the text after the last dot, such as mp3.
            holder.tv_formate.setText(getFileExtension(musicList.get(position).music_path));


            holder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    String filepath = new File(musicList.get(position).music_path).getAbsolutePath();
                    File file = new File(filepath);

                    // A missing file opens no sheet and plays nothing, but the list is still
                    // refreshed below.
                    if (file.exists()) {

                        final LocalAudioCutDialogFragment dialogFragment = new LocalAudioCutDialogFragment();
                        Bundle b = new Bundle();
                        // Used only to read the duration in milliseconds. If the file cannot be
                        // opened, the cut sheet gets the media store's duration instead.
                        MediaPlayer mp = MediaPlayer.create(mContext, Uri.parse(filepath));
                        b.putInt("duration", (int) musicList.get(position).duration);
                        if (mp != null) {
                            b.putInt("duration", mp.getDuration());
                            // Releases the probe player at once; playback uses the separate player
                            // from playMusic.
                            mp.release();
                        }
                        b.putString("filepath", filepath);//文件绝对路径
                        b.putInt("fixGap", fixGap);
                        b.putString("name", new File(filepath).getName());
                        dialogFragment.setArguments(b);
                        dialogFragment.show(mContext.getSupportFragmentManager(), "add_photo_dialog_fragment");


                        // Started after the sheet is shown. The sheet's listeners read the static
                        // mediaplayer at each event, so they act on this new player.
                        playMusic(filepath);

                    }
                    // Runs whether or not the file existed, and rebinds every row.
                    notifyDataSetChanged();

                }
            });
        }


        public int getItemCount() {
            return musicList.size();
        }
    }


    /**
     * Returns the text after the last dot, so /a/song.mp3 gives mp3. A name with no dot comes back
     * whole, because lastIndexOf returns -1, and null gives an empty string.
     */
    public String getFileExtension(String fileName) {

        if (fileName != null) {
            return fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
        }
        return "";

    }


    /**
     * Turns milliseconds into h:mm:ss or mm:ss, so 3725000 gives 1:02:05 and 185000 gives 03:05.
     * Hours are not zero-padded, and seconds are truncated rather than rounded.
     */
    public String ConvertToTime(long duration) {
        long sec = (duration / 1000) % 60;
        long min = (duration / (60 * 1000)) % 60;
        long hours = duration / (60 * 60 * 1000);
        String s_sec = sec < 10 ? "0" + sec : "" + sec;
        String s_min = min < 10 ? "0" + min : "" + min;
        String s_hour = "" + hours;
        return hours > 0 ? s_hour + ":" + s_min + ":" + s_sec : s_min + ":" + s_sec;

    }

    /**
     * Shared with LocalAudioCutDialogFragment, which pauses, seeks and starts it. playMusic
     * releases the old instance before creating the next.
     */
    public static MediaPlayer mediaplayer;

    /**
     * MediaPlayer.create returns a prepared player, or null if the file cannot be opened, in which
     * case nothing plays. A new player is not yet playing, so the start branch is the one taken.
     */
    public void playMusic(String musicPath) {

        this.musicPath = musicPath;

        if (mediaplayer != null)
            mediaplayer.release();
        mediaplayer = MediaPlayer.create(mContext, Uri.parse(musicPath));

        if (mediaplayer != null) {
            mediaplayer.setVolume(50, 50);
            if (mediaplayer.isPlaying()) {
                mediaplayer.pause();
            } else {
                mediaplayer.start();
            }

        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing and clearing the player makes the cut sheet's null checks skip it afterwards.
        if (mediaplayer != null) {
            mediaplayer.release();
            mediaplayer = null;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops rather than pauses when the fragment leaves the foreground.
        if (mediaplayer != null && mediaplayer.isPlaying()) {
            mediaplayer.stop();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Repeats the check in onStop and acts only if something is playing again.
        if (mediaplayer != null && mediaplayer.isPlaying()) {
            mediaplayer.stop();
        }

    }
}
