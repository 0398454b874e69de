/*
 * Loads the theme's text entries and photo slots, sets up a looping ExoPlayer preview, and sends
 * every edit back through updatePreview. updatePreview builds a state string from the slots, the
 * text JSON and the music file. Only when that string differs from the last rendered one does it
 * start an ffmpeg render into preview.mp4 and load the result into the player. Slot edits arrive
 * through onActivityResult from the picker; text and music edits are picked up when their
 * fragments are destroyed. Save pauses playback, renders a separate time-named file and opens the
 * share screen with its path, while renderId lets onDestroy cancel a running render.
 */
package com.prinovik.valentinedayvideomaker.theme.videomaker;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.prinovik.valentinedayvideomaker.GeneralValues;
import com.prinovik.valentinedayvideomaker.MyApplication;
import com.prinovik.valentinedayvideomaker.R;
import com.prinovik.valentinedayvideomaker.music.MusicFragment;
import com.prinovik.valentinedayvideomaker.slideshow.FileOperation;
import com.prinovik.valentinedayvideomaker.theme.StatusShareActivity;
import com.prinovik.valentinedayvideomaker.theme.model.VideoData;
import com.prinovik.valentinedayvideomaker.theme.selectimage.SelectImageActivity;
import com.prinovik.valentinedayvideomaker.theme.text.TextPickerDialogFragment;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * Template editor. The theme folder gives the photo slots (img_* files) and the texts (python.json).
 * The slots, the texts and the chosen music are rendered with ffmpeg into a 720x1280 video of the
 * theme's length, which the player loops as the preview. Save renders once more and opens the share
 * screen.
 */
public class VideoMakerActivity extends AppCompatActivity implements AdapterImageSelection.ImageSelectionInterface, View.OnClickListener {
    /**
     * Matched in onActivityResult to tell the picker's result apart from results that reach the
     * fragments through super.
     */
    public static final int SELECT_IMAGE_REQUEST = 200;

    public VideoData videoData;
    /**
     * Each object's replaced_value is the text drawn on the video. The empty array stands until
     * onCreate loads python.json.
     */
    public JSONArray json_array = new JSONArray();
    public LinearLayout add_text, ll_selected_text, ll_add_music, ll_selected_music, ll_progress;
    public TextView txt_text_name, txt_music_name;
    /**
     * An empty path means no music, and getRenderCommand then adds no audio input or mapping.
     */
    public String music_path = "";
    /**
     * True means the preview should play. The flag survives onPause, so onResume can restore the
     * user's choice.
     */
    public boolean PlayPause = true;
    public SimpleExoPlayer exoplayer;
    public ImageView img_playpause;
    public StyledPlayerView player_view;
    public RecyclerView rv_image_slots;
    public AdapterImageSelection adapterImageSelection;
    private MyApplication myApplication;
    // Id of the ffmpeg run in progress, 0 when none.
    private long renderId = 0;
    // Slots, texts and music the preview was rendered from.
    private String renderedState = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_activity_video_maker);
        myApplication = (MyApplication) getApplication();
        videoData = (VideoData) getIntent().getSerializableExtra("videodata");

        player_view = findViewById(R.id.player_view);
        img_playpause = findViewById(R.id.img_playpause);
        rv_image_slots = findViewById(R.id.rv_image_slots);
        add_text = findViewById(R.id.add_text);
        ll_selected_text = findViewById(R.id.ll_selected_text);
        txt_text_name = findViewById(R.id.txt_text_name);
        ll_add_music = findViewById(R.id.ll_add_music);
        ll_selected_music = findViewById(R.id.ll_selected_music);
        txt_music_name = findViewById(R.id.txt_music_name);
        ll_progress = findViewById(R.id.ll_progress);

        // Read on the main thread before the slot adapter is built; a missing file leaves no
        // texts.
        json_array = loadJsonArray(new File(videoData.getDirPath(), "python.json"));
        rv_image_slots.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapterImageSelection = new AdapterImageSelection(this, videoData.getDirPath(), this);
        rv_image_slots.setAdapter(adapterImageSelection);

        findViewById(R.id.top_bar_back_button).setOnClickListener(this);
        findViewById(R.id.top_bar_save_button).setOnClickListener(this);
        add_text.setOnClickListener(this);
        ll_selected_text.setOnClickListener(this);
        ll_add_music.setOnClickListener(this);
        ll_selected_music.setOnClickListener(this);
        img_playpause.setOnClickListener(this);

        // The player repeats its single preview item without end. The controller is hidden, so
        // taps on the surface or the icon toggle playback through onClick.
        exoplayer = new SimpleExoPlayer.Builder(this, myApplication.buildRenderersFactory(false)).build();
        exoplayer.setAudioAttributes(AudioAttributes.DEFAULT, true);
        exoplayer.setRepeatMode(Player.REPEAT_MODE_ONE);
        player_view.setUseController(false);
        player_view.setPlayer(exoplayer);
        if (player_view.getVideoSurfaceView() != null) {
            player_view.getVideoSurfaceView().setOnClickListener(this);
        }

        // The text sheet and the music screen change json_array and music_path in place; the
        // preview is made again when they close.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
                // Only these two fragment types trigger a check. The callbacks are registered with
                // recursive set to false, so only fragments of this activity's own manager are
                // seen, and updatePreview still skips the render when nothing changed.
                if (f instanceof TextPickerDialogFragment || f instanceof MusicFragment) {
                    updatePreview();
                }
            }
        }, false);
        // The first call always renders, because renderedState starts null.
        updatePreview();
    }

    /**
     * python.json is the array of text entries. A missing or broken file gives no texts.
     */
    public static JSONArray loadJsonArray(File file) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
            reader.close();
            return new JSONArray(sb.toString());
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }

    @Override
    public void OnImageSelectionClick(int position) {
        // The picker receives the theme, the current slot list and the tapped slot, and returns
        // the updated list under "arrays".
        Intent intent = new Intent(this, SelectImageActivity.class);
        intent.putExtra("videodata", videoData);
        intent.putStringArrayListExtra("img_list", adapterImageSelection.image_list);
        intent.putExtra("position", position);
        startActivityForResult(intent, SELECT_IMAGE_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The music screen's fragments get their results through super.
        super.onActivityResult(requestCode, resultCode, data);
        // On cancel or without data the slots stay as they were.
        if (requestCode == SELECT_IMAGE_REQUEST && resultCode == RESULT_OK && data != null) {
            // The new list makes currentState differ, so updatePreview renders again.
            adapterImageSelection.image_list = data.getStringArrayListExtra("arrays");
            adapterImageSelection.notifyDataSetChanged();
            updatePreview();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.top_bar_back_button) {
            onBackPressed();
        } else if (id == R.id.top_bar_save_button) {
            saveVideo();
        } else if (id == R.id.add_text || id == R.id.ll_selected_text) {
            new TextPickerDialogFragment().show(getSupportFragmentManager(), "text_picker_dialog_fragment");
        } else if (id == R.id.ll_add_music || id == R.id.ll_selected_music) {
            // The theme's length goes in as videoSecond. The fragment is added over the editor and
            // put on the back stack, so back removes it, and its destruction reaches updatePreview
            // through the callback above.
            MusicFragment musicFragment = new MusicFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("videoSecond", videoData.getVideoSecond());
            musicFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_music_container, musicFragment).addToBackStack(null).commit();
        } else {
            // The preview itself or its play icon.
            PlayPause = !PlayPause;
            // The play icon is visible only while paused.
            exoplayer.setPlayWhenReady(PlayPause);
            img_playpause.setVisibility(PlayPause ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Joins the slot list, the text JSON, the music path and the music file's modification time
     * and size. For example, "[a.jpg, b.jpg]|[...]|/m/song.mp3|T|48000" changes as soon as a new
     * cut changes the size.
     */
    private String currentState() {
        // Every cut is written to the same file, so a new cut shows in its time and length.
        File music = new File(music_path);
        return adapterImageSelection.image_list + "|" + json_array + "|" + music_path + "|" + music.lastModified() + "|" + music.length();
    }

    /**
     * Renders the preview again when the slots, the texts or the music changed since the last
     * render, then plays it (or keeps it paused, as PlayPause says).
     */
    public void updatePreview() {
        // Callbacks can arrive after the screen is closing; rendering then is skipped, since
        // onDestroy releases the player.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        final String state = currentState();
        // An equal state means the preview is already current. renderedState is only set after a
        // successful render, so a failed render is retried on the next call.
        if (state.equals(renderedState)) {
            return;
        }
        // The player is stopped before ffmpeg overwrites preview.mp4 (the command starts with -y).
        exoplayer.stop();
        final File preview = new File(MyApplication.video_temp_path, "preview.mp4");
        renderVideo(preview.getAbsolutePath(), new Runnable() {
            @Override
            public void run() {
                renderedState = state;
                exoplayer.setMediaItem(MediaItem.fromUri(Uri.fromFile(preview)));
                exoplayer.prepare();
                exoplayer.setPlayWhenReady(PlayPause);
                img_playpause.setVisibility(PlayPause ? View.INVISIBLE : View.VISIBLE);
            }
        });
    }

    public void saveVideo() {
        // PlayPause is set false so the preview stays paused when this screen resumes after the
        // share screen.
        PlayPause = false;
        exoplayer.setPlayWhenReady(false);
        img_playpause.setVisibility(View.VISIBLE);
        // Each save gets its own time-based file, unlike the single shared preview file.
        final String outputPath = new File(MyApplication.video_temp_path, "Video_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        renderVideo(outputPath, new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(VideoMakerActivity.this, StatusShareActivity.class);
                intent.putExtra("save_video_path", outputPath);
                intent.putExtra("Module", "Edit");
                startActivity(intent);
            }
        });
    }

    /**
     * Runs the render command in the background behind a progress cover; onDone runs on the main
     * thread when ffmpeg succeeded.
     */
    public void renderVideo(String outputPath, final Runnable onDone) {
        // The cover is hidden again only in the callback, once ffmpeg returns.
        ll_progress.setVisibility(View.VISIBLE);
        // executeAsync returns an execution id, which is kept so onDestroy can cancel the run.
        renderId = FFmpeg.executeAsync(getRenderCommand(outputPath), new ExecuteCallback() {
            @Override
            public void apply(long executionId, int returnCode) {
                // Cleared first so onDestroy does not try to cancel a run that has ended.
                renderId = 0;
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                ll_progress.setVisibility(View.GONE);
                if (returnCode == Config.RETURN_CODE_SUCCESS) {
                    onDone.run();
                } else {
                    Toast.makeText(VideoMakerActivity.this, R.string.create_video_faild, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 720x1280 at 25 fps, getVideoSecond() long: the slot images in order, each for an equal share of
     * the time and fitted into the frame, the non-empty replaced_value texts drawn centred in the
     * lower third one under the other, and music_path as the sound when one is chosen.
     */
    public String[] getRenderCommand(String outputPath) {
        // Example for 3 slots and 15 s: inputs 0 to 2, each looped for "5.000" s; filter
        // "[0:v]scale…[v0];…[v0][v1][v2]concat=n=3:v=1:a=0"; then one ",drawtext=…" per text; and
        // finally "[vout]".
        int seconds = videoData.getVideoSecond();
        ArrayList<String> images = adapterImageSelection.image_list;
        ArrayList<String> command = new ArrayList<>();
        StringBuilder filter = new StringBuilder();
        command.add("-y");
        // With no slots, a black lavfi colour source becomes input 0. It goes through the null
        // filter so drawtext can chain after it as usual.
        if (images.isEmpty()) {
            Collections.addAll(command, "-f", "lavfi", "-i", "color=c=black:s=720x1280:r=25");
            filter.append("[0:v]null");
        } else {
            // Locale.ENGLISH keeps a dot as the decimal mark. For example, 10 s over 3 slots gives
            // "3.333".
            String share = String.format(Locale.ENGLISH, "%.3f", (float) seconds / images.size());
            for (int i = 0; i < images.size(); i++) {
                Collections.addAll(command, "-loop", "1", "-t", share, "-i", images.get(i));
                // Each slot is scaled down to fit, padded and centred to 720x1280, given square
                // pixels and set to 25 fps, so concat gets streams of the same shape.
                filter.append("[").append(i).append(":v]scale=720:1280:force_original_aspect_ratio=decrease,pad=720:1280:(ow-iw)/2:(oh-ih)/2,setsar=1,fps=25[v").append(i).append("];");
            }
            for (int i = 0; i < images.size(); i++) {
                filter.append("[v").append(i).append("]");
            }
            filter.append("concat=n=").append(images.size()).append(":v=1:a=0");
        }
        String fontPath = getFontPath();
        int line = 0;
        // Each non-empty text sits 80 px below the one before, starting at two thirds of the
        // height: about y = 853, then about 933 for the next.
        for (int i = 0; i < json_array.length(); i++) {
            // optString gives an empty string when the key is missing, so such entries are
            // skipped.
            String value = json_array.optJSONObject(i).optString("replaced_value");
            if (!value.isEmpty()) {
                // The text goes through a file so that no character needs escaping in the filter.
                File textFile = new File(MyApplication.video_temp_path, "text_" + i + ".txt");
                // The file is named by the entry's index and rewritten on every render.
                writeText(textFile, value);
                // expansion=none keeps % sequences in the text from being read as drawtext
                // expansions.
                filter.append(",drawtext=fontfile='").append(fontPath).append("':textfile='").append(textFile.getAbsolutePath())
                        .append("':expansion=none:fontsize=56:fontcolor=white:borderw=3:bordercolor=black:x=(w-text_w)/2:y=h*2/3+").append(line * 80);
                line++;
            }
        }
        filter.append("[vout]");
        // The music is the input after the visual ones: index images.size(), or 1 when the black
        // source is input 0.
        if (!music_path.equals("")) {
            Collections.addAll(command, "-i", music_path);
        }
        Collections.addAll(command, "-filter_complex", filter.toString(), "-map", "[vout]");
        if (!music_path.equals("")) {
            // For example, 3 slots map the audio from "3:a", and no slots map it from "1:a".
            Collections.addAll(command, "-map", Math.max(images.size(), 1) + ":a", "-c:a", "aac");
        }
        // -t cuts both the video and the music to the theme's length.
        Collections.addAll(command, "-t", String.valueOf(seconds), "-r", "25", "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", outputPath);
        return command.toArray(new String[0]);
    }

    /**
     * ffmpeg needs the app font as a file: the asset is copied once into the app's files.
     */
    public String getFontPath() {
        // FontStyle is used both as the asset name and as the copied file's name.
        File font = new File(getFilesDir(), GeneralValues.FontStyle);
        // The font is copied only when absent. If the copy fails, the error is logged and the path
        // is still returned.
        if (!font.exists()) {
            try {
                FileOperation.copy(getAssets().open(GeneralValues.FontStyle), font);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return font.getAbsolutePath();
    }

    /**
     * UTF-8 carries non-Latin text to drawtext as written; write errors are only logged.
     */
    private static void writeText(File file, String text) {
        try {
            OutputStream out = new FileOutputStream(file);
            out.write(text.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops while the screen is hidden; onResume brings back what PlayPause says.
        exoplayer.setPlayWhenReady(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        exoplayer.setPlayWhenReady(PlayPause);
    }

    @Override
    public void onDestroy() {
        // A run still going is cancelled; its callback checks isDestroyed before touching any
        // view.
        if (renderId != 0) {
            FFmpeg.cancel(renderId);
        }
        exoplayer.release();
        super.onDestroy();
    }
}
