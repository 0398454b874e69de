/*
 * Lets the user choose and trim a background track: device audio is loaded off the main thread
 * into a list, and row taps or the next, previous and play buttons drive one shared MediaPlayer,
 * while a RangeSeekBar marks the start and end of the part to use. PlayMusicPosition is the hub,
 * and what it does depends on music_start_pause (1 pauses, 2 resumes, anything else loads and
 * plays a track), so every caller wanting a new track sets it to 0 first. A handler checks once a
 * second and pauses playback near the selected end. A song returned by an external picker goes
 * into a one-item list that is played instead of the device list until a row is tapped. The
 * top-bar next button stores the title, path and range in SlideMusicList and finishes with
 * RESULT_OK.
 */
package com.prinovik.valentinedayvideomaker.slideshow.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.prinovik.valentinedayvideomaker.MyApplication;
import com.prinovik.valentinedayvideomaker.R;
import com.prinovik.valentinedayvideomaker.slideshow.adapter.SongAdapter;
import com.prinovik.valentinedayvideomaker.slideshow.data.MusicData;
import com.prinovik.valentinedayvideomaker.slideshow.utils.AppUtils;
import com.prinovik.valentinedayvideomaker.slideshow.utils.FileUtils;
import com.prinovik.valentinedayvideomaker.slideshow.utils.SlideMusic;
import com.prinovik.valentinedayvideomaker.slideshow.utils.SlideMusicList;
import com.prinovik.valentinedayvideomaker.slideshow.utils.Utils;
import com.prinovik.valentinedayvideomaker.slideshow.view.RangeSeekBar;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Listens for its own back, next, play, previous and top-bar next buttons, and receives row taps
 * from the adapter through SongInterface; every path ends either in PlayMusicPosition or in saving
 * the selection.
 */
public class MusicActivity extends AppCompatActivity implements SongAdapter.SongInterface, View.OnClickListener {

    /**
     * Selected values are milliseconds, because they are passed to MediaPlayer.seekTo and compared
     * with getCurrentPosition.
     */
    public RangeSeekBar<Integer> rangeSeekbar;
    /**
     * Stays null until the first track loads; released and set back to null before each new track
     * and in onDestroy.
     */
    public MediaPlayer mediaplayer = null;
    public ImageView iv_play;
    public SearchView searchview;
    /**
     * Runs the once-a-second end-of-range check posted by PlayMusicPosition; onDestroy removes all
     * its callbacks.
     */
    public final Handler music_pause_handler = new Handler();
    /**
     * Playback state read by PlayMusicPosition: 1 means playing, so the next call pauses; 2 means
     * paused, so the next call resumes; 0 means the next call loads the track at the given
     * position.
     */
    public int music_start_pause = 0;
    /**
     * Set when the end-of-range check pauses the player, so that the next resume seeks back to the
     * selected start instead of continuing past the end.
     */
    public boolean MusicPause = false;
    /**
     * Holds "record" when no device audio was found; onCreateOptionsMenu then shows an empty menu.
     */
    private String musicpath = "record";
    private ArrayList<MusicData> list_music = new ArrayList<>();
    /**
     * Holds at most one picked song, because it is cleared before each add; while it is non-empty
     * PlayMusicPosition plays it instead of an entry of list_music.
     */
    private final ArrayList<MusicData> list_music_next_previous = new ArrayList<>();
    private SongAdapter songadapter;
    /**
     * Index into list_music; next wraps it from the last entry back to 0, while previous stops at
     * 0.
     */
    private int next_previous_position = 0;
    private RecyclerView rvMusicList;
    private TextView tv_no_audio, tv_name_song;
    private View lnView;
    private ProgressBar progressbar;
    private Disposable disposable;
    private MusicData musicdata;
    private final ArrayList<MusicData> search_music_list = new ArrayList<>();
    private boolean search_text_change = false;
    /**
     * Set when the file cannot be prepared or the player reports an error, and blocks confirming
     * the selection; cleared each time a track is loaded.
     */
    private boolean music_file_error = false;
    /**
     * Set by the range listener so that the next resume seeks to the newly selected start.
     */
    private boolean range_seek_value_chang = false;
    private AdView mAdView;
    private FrameLayout adContainerView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slideshow_activity_select_music);
        // After the activity is recreated, the image selection held by MyApplication may be empty,
        // and the screen closes instead of being built.
        if (savedInstanceState != null) {
            if (MyApplication.MyApp().GetSelectedImage().size() == 0) {
                finish();
                return;
            }
        }
        ObjectDefine();
    }

    private void ObjectDefine() {

        progressbar = findViewById(R.id.progressbar);
        findViewById(R.id.top_bar_back_button).setOnClickListener(this);
        findViewById(R.id.top_bar_next_button).setOnClickListener(this);
        tv_no_audio = findViewById(R.id.tv_no_audio);
        iv_play = findViewById(R.id.iv_play);
        rvMusicList = findViewById(R.id.rvMusicList);
        tv_name_song = findViewById(R.id.tv_name_song);
        rangeSeekbar = findViewById(R.id.rangeSeekbar);

        ImageView iv_next = findViewById(R.id.iv_next);
        iv_next.setOnClickListener(this);
        iv_play.setOnClickListener(this);
        ImageView iv_previous = findViewById(R.id.iv_previous);
        iv_previous.setOnClickListener(this);

        lnView = findViewById(R.id.lnView);
        // The song query runs on the io scheduler and its result reaches onMusicLoaded on the main
        // thread; the Disposable is kept so onDestroy can cancel delivery.
        disposable = Observable.fromCallable(new Callable<List>() {
            @Override
            public List call() throws Exception {
                return AppUtils.GetAllMusic(getApplicationContext());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List>() {
            @Override
            public void accept(List list_song) throws Exception {
                onMusicLoaded(list_song);
            }
        });


        adContainerView = findViewById(R.id.ad_view_container);
        // Posting defers the banner until the container has been laid out, so getAdSize can read
        // its real width.
        adContainerView.post(new Runnable() {
            @Override
            public void run() {
                loadBanner();
            }
        });

    }


    private void loadBanner() {

        // Create the ad view.
        mAdView = new AdView(this);
        mAdView.setAdUnitId(getString(R.string.BannerAd));

        // Clearing the container first leaves a single AdView in it even if this runs more than
        // once.
        adContainerView.removeAllViews();
        adContainerView.addView(mAdView);

        AdSize adSize = getAdSize();
        // Set the adaptive ad size to the ad view.
        mAdView.setAdSize(adSize);

        // Start loading the ad.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Determine the adaptive ad size based on the ad container's width.
     */
    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Converts pixels to dp for the adaptive size, e.g. a 1080 px container at density 2.75
        // gives 392 dp after truncation.
        int adWidth = (int) (adWidthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Copies the loaded songs into both lists and prepares the screen for the first one. If there
     * is at least one song, the adapter and seek bar are set up; otherwise musicpath stays
     * "record" and only the no-audio text and a toast are shown. The progress bar is hidden in
     * both cases.
     */
    public void onMusicLoaded(List songsList) throws Exception {
        search_music_list.clear();
        search_music_list.addAll(songsList);

        list_music.clear();
        list_music.addAll(songsList);

        if (list_music != null && list_music.size() > 0) {
            // The first song becomes the current selection, so confirming can work before any row
            // is tapped.
            musicdata = list_music.get(0);
            musicpath = musicdata.GetMusicPath();
        } else {
            musicpath = "record";
        }

        if (!musicpath.equals("record")) {
            tv_no_audio.setVisibility(View.GONE);
            // The player controls and the confirm button stay hidden until a row tap or a picked
            // file shows them.
            lnView.setVisibility(View.GONE);
            findViewById(R.id.top_bar_next_button).setVisibility(View.GONE);
            //created song adapter for set song list
            songadapter = new SongAdapter(list_music, MusicActivity.this);
            rvMusicList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
            rvMusicList.setItemAnimator(new DefaultItemAnimator());
            rvMusicList.setAdapter(songadapter);
            rvMusicList.setOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (searchview != null) {
                        // Scrolling the list drops focus from the search view.
                        searchview.clearFocus();
                    }
                }
            });

            // The range covers the whole first track, from 0 to its full length in milliseconds.
            rangeSeekbar.setRangeValues(0, (int) Utils.GetMusicPathDuration(musicpath));
            rangeSeekbar.setSelectedMinValue(0);
            rangeSeekbar.setSelectedMaxValue((int) Utils.GetMusicPathDuration(musicpath));
            rangeSeekbar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
                @Override
                public void onRangeSeekBarValuesChanged(RangeSeekBar<Integer> bar, Integer minValue, Integer maxValue) {
                    range_seek_value_chang = true;
                    MusicPause();
                    // Compares whole seconds by integer division: with min 2100 and max 2900 both
                    // sides give 2, so the warning appears; with min 1500 and max 2400 they give 2
                    // and 1, and nothing is shown.
                    if ((rangeSeekbar.getSelectedMaxValue()) / 1000 - (rangeSeekbar.getSelectedMinValue()) / 1000 == 0) {
                        Toast.makeText(MusicActivity.this, getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            //display the audio file name
            if (musicpath != null) {
                File file = new File(musicpath);
                tv_name_song.setText(file.getName());
            }
        } else {
            //if audio list is empty then display not available text
            if (list_music == null || list_music.size() == 0) {
                tv_no_audio.setVisibility(View.VISIBLE);
                lnView.setVisibility(View.GONE);
                findViewById(R.id.top_bar_next_button).setVisibility(View.GONE);
                Toast.makeText(this, getString(R.string.no_music), Toast.LENGTH_LONG).show();
            }
        }

        progressbar.setVisibility(View.GONE);

    }

    //audio pause
    private void MusicPause() {
        if (mediaplayer != null) {
            if (mediaplayer.isPlaying()) {
                mediaplayer.pause();
            }
            iv_play.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            music_start_pause = 2;
        }
    }

    //on click audio and after click on next and previous
    public void PlayMusicPosition(int position) {
        //pause if already playing
        if (music_start_pause == 1) {
            MusicPause();
        } else if (music_start_pause == 2) {
            //press on play button than than first check audio start position and end position difference
            if ((rangeSeekbar.getSelectedMaxValue()) / 1000 - (rangeSeekbar.getSelectedMinValue()) / 1000 == 0) {
                Toast.makeText(MusicActivity.this, getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
            } else {
                if (mediaplayer != null) {
                    mediaplayer.start();
                    // After the range was moved, playback jumps to the new start instead of
                    // continuing from where it was paused.
                    if (range_seek_value_chang) {
                        mediaplayer.seekTo(rangeSeekbar.getSelectedMinValue());
                        range_seek_value_chang = false;
                    } else {
                        mediaplayer.start();
                    }

                    // When the end-of-range check caused the pause, playback restarts from the
                    // selected start.
                    if (MusicPause) {
                        MusicPause = false;
                        mediaplayer.seekTo(rangeSeekbar.getSelectedMinValue());
                    }
                    iv_play.setImageResource(R.drawable.ic_pause_black_24dp);
                    music_start_pause = 1;
                }
            }

        } else {
            music_file_error = false;

            next_previous_position = position;

            // A song from the picker is always taken from index 0 of its one-item list, whatever
            // position was passed.
            if (list_music_next_previous.size() > 0) {
                next_previous_position = 0;
                musicdata = list_music_next_previous.get(0);
            } else {
                if (search_text_change) {
                    search_text_change = false;
                    next_previous_position = 0;
                } else {
                    // Clamps an index past the end to the last entry, e.g. position 7 in a 5-song
                    // list plays index 4.
                    if (next_previous_position >= list_music.size() - 1) {
                        next_previous_position = (list_music.size() - 1);
                    }
                }

                musicdata = list_music.get(next_previous_position);
            }
            musicpath = musicdata.GetMusicPath();

            tv_name_song.setText(musicdata.GetTitle());
            rangeSeekbar.setRangeValues(0, (int) musicdata.GetMusicDuration());
            rangeSeekbar.setSelectedMinValue(0);
            rangeSeekbar.setSelectedMaxValue((int) musicdata.GetMusicDuration());
            // Replaces the listener set in onMusicLoaded; it has the same effect but belongs to
            // the newly loaded track.
            rangeSeekbar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
                @Override
                public void onRangeSeekBarValuesChanged(RangeSeekBar<Integer> bar, Integer minValue, Integer maxValue) {
                    range_seek_value_chang = true;
                    MusicPause();
                    if ((rangeSeekbar.getSelectedMaxValue()) / 1000 - (rangeSeekbar.getSelectedMinValue()) / 1000 == 0) {
                        Toast.makeText(MusicActivity.this, getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            //set drawable play button
            iv_play.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            music_start_pause = 0;

            try {
                //if audio is already playing,than first close that audio
                if (mediaplayer != null) {
                    mediaplayer.stop();
                    mediaplayer.reset();
                    mediaplayer.release();
                    mediaplayer = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // The state is set to playing before the player is ready, so a second tap on play
            // pauses it; the error paths below set it back to 0.
            music_start_pause = 1;

            // Builds a player only when the selection spans at least one whole second; a freshly
            // loaded track starts at 0, so this fails only for tracks shorter than one second.
            if ((rangeSeekbar.getSelectedMaxValue()) / 1000 - (rangeSeekbar.getSelectedMinValue()) / 1000 > 0) {
                try {

                    if (mediaplayer == null) {
                        mediaplayer = new MediaPlayer();
                    } else {
                        mediaplayer.stop();
                        mediaplayer.reset();
                    }

                    //audio path set
                    mediaplayer.setDataSource(musicdata.GetMusicPath());
                    // prepare() is synchronous, but the player posts its prepared event to this
                    // thread's looper, so the prepared listener set below still starts the track.
                    mediaplayer.prepare();

                    //audio prepare listener start when select duration seekbar audio will start
                    mediaplayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            mediaPlayer.start();
                            mediaPlayer.seekTo(rangeSeekbar.getSelectedMinValue());

                        }
                    });

                    //when audio play completed set play background of audio button
                    mediaplayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mediaPlayer) {
                            iv_play.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                            music_start_pause = 0;
                        }
                    });


                    mediaplayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            music_file_error = true;
                            music_start_pause = 0;
                            iv_play.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                            Toast.makeText(MusicActivity.this, getString(R.string.choose_other_file), Toast.LENGTH_SHORT).show();
                            // Returning false makes the player also call the completion listener,
                            // which shows the same play icon and sets the same state.
                            return false;
                        }
                    });

                    //set pause button
                    iv_play.setImageResource(R.drawable.ic_pause_black_24dp);
                } catch (IOException e) {
                    music_file_error = true;
                    music_start_pause = 0;
                    iv_play.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                    Toast.makeText(MusicActivity.this, getString(R.string.choose_other_file), Toast.LENGTH_SHORT).show();
                }

            } else {
                music_start_pause = 0;
                Toast.makeText(MusicActivity.this, getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
            }

            //every second, pause playback once it reaches the selected end position
            music_pause_handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mediaplayer != null) {
                        try {
                            int current_player_length = mediaplayer.getCurrentPosition();
                            int max_player_length = rangeSeekbar.getSelectedMaxValue();
                            if (current_player_length >= max_player_length - 1000) {
                                iv_play.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                                MusicPause = true;
                                mediaplayer.pause();
                                music_start_pause = 2;
                            }
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                    music_pause_handler.postDelayed(this, 1000);
                }
            }, 1000);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles a file returned for request code 213 with RESULT_OK; any other result is
        // ignored.
        if (resultCode == RESULT_OK && requestCode == 213) {
            if (data != null && data.getData() != null) {
                try {
                    Uri selectedSong = data.getData();
                    String path = selectedSong.getPath();
                    String url = FileUtils.CheckSongPath(path);
                    String filePath;
                    // A non-empty result from CheckSongPath is used as the file path; otherwise
                    // the path is resolved from the content Uri.
                    if (!url.equals("")) {
                        filePath = FileUtils.CheckSongPath(path);
                    } else {
                        filePath = FileUtils.getPathFromUri(this, data.getData());
                    }
                    if (filePath == null) {
                        Toast.makeText(this, getString(R.string.not_support_this_file), Toast.LENGTH_SHORT).show();
                    } else {
                        File songFile = new File(filePath);

                        long musicduration = Utils.GetMusicPathDuration(filePath);
                        // Files that are missing or one second long or shorter are rejected, e.g.
                        // a clip with a duration of 800 ms.
                        if (!songFile.exists() || musicduration <= 1000) {
                            Toast.makeText(this, getString(R.string.not_support_this_file), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        MusicData musicData = new MusicData();
                        musicData.SetMusicPath(filePath);
                        musicData.SetTitle(songFile.getName());
                        musicData.SetMusicDuration(musicduration);

                        // Resetting the state to 0 and filling the one-item list makes
                        // PlayMusicPosition load and play the picked file.
                        next_previous_position = 0;
                        music_start_pause = 0;
                        list_music_next_previous.clear();
                        list_music_next_previous.add(musicData);
                        lnView.setVisibility(View.VISIBLE);
                        findViewById(R.id.top_bar_next_button).setVisibility(View.VISIBLE);
                        PlayMusicPosition(next_previous_position);

                        musicdata = musicData;
                    }

                } catch (Exception e) {
                    Toast.makeText(this, getString(R.string.not_support_this_file), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, getString(R.string.not_support_this_file), Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The "record" marker means no device audio was found, and then no menu items are shown.
        if (!TextUtils.isEmpty(musicpath) && musicpath.equals("record")) {
            menu.clear();
        } else {
            getMenuInflater().inflate(R.menu.menu_back, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Releases the player, stops the end-of-range checks and cancels the pending song query,
        // so nothing touches the views after destruction.
        if (mediaplayer != null) {
            mediaplayer.stop();
            mediaplayer.reset();
            mediaplayer.release();
            mediaplayer = null;
        }
        if (music_pause_handler != null) {
            music_pause_handler.removeCallbacksAndMessages(null);
        }

        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen pauses playback and sets state 2, so tapping play on return resumes
        // the same track.
        MusicPause();
    }

    @Override
    public void OnSongClick(int position, MusicData music) {
        if (searchview != null) {
            searchview.clearFocus();
        }

        // Tapping a row drops any picked file, so PlayMusicPosition goes back to using list_music.
        if (list_music_next_previous.size() > 0) {
            list_music_next_previous.clear();
        }
        musicdata = music;
        next_previous_position = position;
        // State 0 makes PlayMusicPosition load the tapped song even while another song is playing.
        music_start_pause = 0;
        lnView.setVisibility(View.VISIBLE);
        findViewById(R.id.top_bar_next_button).setVisibility(View.VISIBLE);
        if (search_text_change) {
            search_text_change = false;
        }
        PlayMusicPosition(next_previous_position);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_bar_back_button) {

            onBackPressed();


        } else if (v.getId() == R.id.iv_next) {

            if (list_music.size() > 0) {
                music_start_pause = 0;
                // Advances by one and wraps after the last entry, e.g. position 4 in a 5-song list
                // goes to 0.
                if (next_previous_position < list_music.size() - 1) {
                    next_previous_position = next_previous_position + 1;
                } else {
                    next_previous_position = 0;
                }
                PlayMusicPosition(next_previous_position);
            }

        } else if (v.getId() == R.id.iv_play) {
            PlayMusicPosition(next_previous_position);
        } else if (v.getId() == R.id.iv_previous) {
            if (list_music.size() > 0) {
                music_start_pause = 0;
                // Moves back by one but stops at 0, so previous on the first song reloads it; an
                // out-of-range index is reset to 0.
                if (next_previous_position > list_music.size() - 1) {
                    next_previous_position = 0;
                } else if (next_previous_position > 0) {
                    next_previous_position = next_previous_position - 1;
                }
                PlayMusicPosition(next_previous_position);
            }
        } else if (v.getId() == R.id.top_bar_next_button) {

            if (mediaplayer != null) {
                if (mediaplayer.isPlaying()) {
                    mediaplayer.pause();
                    iv_play.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                }
            }

            // The check uses the raw difference in milliseconds: a selection from 2100 to 2900
            // gives 800 and is refused.
            int musicDuration = rangeSeekbar.getSelectedMaxValue() - rangeSeekbar.getSelectedMinValue();

            if (musicDuration < 1000) {
                Toast.makeText(this, getString(R.string.time_fail), Toast.LENGTH_SHORT).show();
            } else if (music_file_error) {
                Toast.makeText(this, getString(R.string.choose_other_file), Toast.LENGTH_SHORT).show();
            } else {
                if (musicdata != null) {
                    // The list is cleared before the new entry is added, so it holds only this
                    // selection: title, path, and start and end in milliseconds.
                    SlideMusicList.SlideMusicData().ClearMusicList();
                    SlideMusicList.SlideMusicData().SetMusicData(new SlideMusic(musicdata.GetTitle(), musicdata.GetMusicPath(), rangeSeekbar.getSelectedMinValue().longValue(), rangeSeekbar.getSelectedMaxValue().longValue()));

                    // RESULT_OK tells the calling screen that a track was stored in
                    // SlideMusicList.
                    setResult(RESULT_OK);
                    finish();
                }
            }

        }
    }
}
