/*
 * Lists the videos saved in the status folder as a two-column grid of thumbnails, and lets the
 * user open, share or delete each one. LoadVideo fills videoslist off the main thread, by a
 * MediaStore query on Android Q and above or a plain directory listing below it, then hands that
 * same list object to MediaAdapter. A thumbnail tap builds ActivityIntent and calls
 * ShowInterstitial, which starts that intent either at once or after the loaded interstitial
 * closes. A delete that needs the user's consent goes through a system request whose result
 * arrives in onActivityResult. That request relies on the adapter's pos field to know which row to
 * drop.
 */
package com.prinovik.valentinedayvideomaker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.prinovik.valentinedayvideomaker.theme.StatusShareActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * LoadVideo is a non-static inner AsyncTask that reads and writes this fragment's views and
 * fields, which is the reference the suppressed lint check is about.
 */
@SuppressLint("StaticFieldLeak")
public class MyStatusFragment extends Fragment
{
    /**
     * Passed with the system delete request in deleteAPI30 and matched again in onActivityResult
     * to recognise that request's result.
     */
    public int STATUS_DELETE_REQUEST_CODE = 100;
    private RecyclerView mRecycleview;
    /**
     * Built by the thumbnail click and started later by PassAdManagerIntent, so it must be set
     * before ShowInterstitial runs.
     */
    Intent ActivityIntent;
    public MediaAdapter mAdapter;
    LinearLayout no_data_found;
    /**
     * Replaced by each LoadVideo run; MediaAdapter keeps a reference to this same ArrayList, so a
     * removal through either name changes both.
     */
    ArrayList<VideoData> videoslist;
    public ProgressBar progressbar;
    /**
     * Selects the ORDER BY in queryVideos: 0 title ascending, 1 title descending, 2 oldest first,
     * 3 newest first; it only affects the Q-and-above path.
     */
    public int sortOrder;

    public MyStatusFragment()
    {
        super();
        videoslist = new ArrayList<>();
        // 3 maps to DATE_ADDED DESC, so the newest status video comes first.
        sortOrder = 3;
    }

    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_my_video_photo, container, false);
        mRecycleview = view.findViewById(R.id.mRecycleview);
        progressbar = view.findViewById(R.id.progressbar);
        no_data_found = view.findViewById(R.id.no_data_found);
        // The ad load starts alongside the list load so an interstitial may be ready by the time a
        // thumbnail is tapped.
        new LoadVideo().execute("");
        LoadInterstitialAd();
        return view;
    }

    /**
     * Returns a cursor over the _ID and file path of every external video whose bucket display
     * name equals bucketName. Any sortOrder other than 1 to 3 falls back to title ascending. The
     * caller owns the cursor; buildVideoList closes it.
     */
    private Cursor queryVideos(Context context, String bucketName, int sortOrder) {
        System.gc();
        String sortOrderString;
        switch (sortOrder) {
            case 0:
            default:
                sortOrderString = MediaStore.Video.Media.TITLE;
                break;
            case 1:
                sortOrderString = MediaStore.Video.Media.TITLE + " DESC";
                break;
            case 2:
                sortOrderString = MediaStore.Video.Media.DATE_ADDED + " ASC";
                break;
            case 3:
                sortOrderString = MediaStore.Video.Media.DATE_ADDED + " DESC";
                break;
        }

        Uri videoCollection;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            videoCollection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        } else {
            videoCollection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }

        ContentResolver contentResolver = context.getContentResolver();
        // The projection order is relied on: buildVideoList reads column 0 as the row ID and
        // column 1 as the file path.
        return contentResolver.query(videoCollection, new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA},
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " =?", new String[]{bucketName}, sortOrderString);
    }

    /**
     * Walks the cursor and pairs each existing file path with a content URI made from the
     * collection URI plus the row ID; for example, ID 42 gives the collection URI ending in /42. A
     * null or empty cursor yields an empty list. The cursor is closed on both return paths.
     */
    private ArrayList<VideoData> buildVideoList(Cursor cursor) {
        Uri videoCollection;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            videoCollection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        } else {
            videoCollection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }

        ArrayList<VideoData> videoDataList = new ArrayList<>();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Rows whose file is no longer on disk are dropped, so every listed item has a
                // path that the open, share and delete actions can use.
                if (new File(cursor.getString(1)).exists()) {
                    videoDataList.add(new VideoData(cursor.getString(1), ContentUris.withAppendedId(videoCollection, cursor.getLong(0))));
                }
            } while (cursor.moveToNext());
            if (cursor != null) {
                cursor.close();
            }
            return videoDataList;
        }

        if (cursor != null) {
            cursor.close();
        }
        return videoDataList;
    }
    /**
     * Swaps the progress bar for the grid or the empty view around a background load of
     * videoslist. The String parameter and result carry no data.
     */
    private class LoadVideo extends AsyncTask<String, Void, String>
    {
        public void onPreExecute()
        {
            progressbar.setVisibility(View.VISIBLE);
            mRecycleview.setVisibility(View.GONE);
            no_data_found.setVisibility(View.GONE);
        }

        public String doInBackground(String[] params)
        {
            // Q and above query MediaStore by the status bucket name in sortOrder. Older versions
            // list the status directory directly, in listFiles order, with file URIs.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // For Android Q and above
                videoslist = buildVideoList(queryVideos(getActivity(), GeneralValues.Status_Folder, sortOrder));
            } else {
                // For Android versions below Q
                videoslist = new ArrayList<>();
                File[] files = GeneralValues.GetStatus().listFiles();
                for (File file : files) {
                    videoslist.add(new VideoData(file.getAbsolutePath(), Uri.fromFile(file)));
                }
            }

            return "Executed";
        }

        public void onPostExecute(String result)
        {
            try
            {
                // An empty result shows the no-data layout in place of the grid.
                if(videoslist.size()!=0)
                {
                    // The adapter receives videoslist itself, not a copy, which onActivityResult
                    // depends on when it removes rows.
                    mAdapter = new MediaAdapter(videoslist);
                    mRecycleview.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                    mRecycleview.setHasFixedSize(true);
                    mRecycleview.setAdapter(mAdapter);
                    mRecycleview.setVisibility(View.VISIBLE);
                    progressbar.setVisibility(View.GONE);
                    no_data_found.setVisibility(View.GONE);
                }
                else {
                    mRecycleview.setVisibility(View.GONE);
                    progressbar.setVisibility(View.GONE);
                    no_data_found.setVisibility(View.VISIBLE);
                }
            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();
            } catch (IllegalStateException e)
            {
                e.printStackTrace();
            }
        }
    }
    /**
     * Binds each VideoData to a card with a thumbnail, a share button and a delete button, working
     * on the fragment's list by reference.
     */
    public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MyViewHolder>
    {
        ArrayList<VideoData> video_List;
        /**
         * Index of the row waiting for the user to confirm a system delete request; set just
         * before deleteAPI30 and read through getPos by onActivityResult.
         */
        public int pos = 0;
        public class MyViewHolder extends RecyclerView.ViewHolder
        {
            public FrameLayout fl_video_thumb;
            public SimpleDraweeView thumb_view;
            public ImageView iv_delete, iv_share;
            public MyViewHolder(View view)
            {
                super(view);
                thumb_view = view.findViewById(R.id.thumb_view);
                fl_video_thumb = view.findViewById(R.id.fl_video_thumb);
                iv_share = view.findViewById(R.id.iv_share);
                iv_delete = view.findViewById(R.id.iv_delete);
            }
        }
        public MediaAdapter(ArrayList<VideoData> video_List)
        {
            this.video_List = video_List;
        }

        int getPos()
        {
            return pos;
        }

        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_layout_my_album, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position)
        {
            // Each thumbnail is half the screen wide with a 540:960 aspect; a 1080-pixel-wide
            // screen gives 540 by 540*960/540 = 960 pixels.
            int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels/2;
            holder.thumb_view.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, screenWidth * 960 / 540));
            holder.thumb_view.setImageURI(video_List.get(position).VideoUri);
            // A fresh random pastel backs each card on every bind, so colours change as rows
            // scroll back into view.
            holder.fl_video_thumb.setBackgroundColor(randomTintColor());
            holder.fl_video_thumb.setOnClickListener (new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The intent is only prepared here; ShowInterstitial decides whether it starts
                    // now or after the interstitial is dismissed.
                    ActivityIntent = new Intent(getActivity(), StatusShareActivity.class);
                    ActivityIntent.putExtra("Module","");
                    ActivityIntent.putExtra("save_video_path",video_List.get(position).Data);
                    ShowInterstitial();
                }
            });
             /*Delete the video after confirmation*/
            holder.iv_delete.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AppOpenManager.isShowingAd = false;
                    AppOpenManager.appOpenAd = null;
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    final View dialogView = getLayoutInflater().inflate(R.layout.dialog_delete_video_photo, null);
                    dialog.setContentView(dialogView);
                    // Not cancelable, so only the yes or no button closes the dialog.
                    dialog.setCancelable(false);
                    final TextView btn_yes = dialogView.findViewById(R.id.btn_yes);
                    final TextView btn_no = dialogView.findViewById(R.id.btn_no);
                    btn_yes.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dialog.dismiss();
                            // On Q and above the row is deleted through its content URI. If that
                            // throws, the catch falls back to a system delete request; below Q the
                            // file and its MediaStore row are deleted by path.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                            {
                                try
                                {
                                    int myItemsDeleted = deleteAPI28(video_List.get(position).VideoUri,getActivity());
                                    // delete returns the number of rows removed; only exactly one
                                    // counts as success.
                                    if (myItemsDeleted == 1) {
                                        video_List.remove(position);
                                        notifyItemRemoved(position);
                                        // Each click listener captured its position at bind time;
                                        // rebinding every row after a removal keeps those captured
                                        // positions in step with the shortened list.
                                        notifyDataSetChanged();
                                        if(video_List.isEmpty())
                                        {
                                            no_data_found.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                                catch (Exception e)
                                {
                                    // Direct delete refused; ask the user through a system delete request
                                    AppOpenManager.isShowingAd = false;
                                    AppOpenManager.appOpenAd = null;
                                    // Saved so onActivityResult can remove this row once the user
                                    // approves the system request.
                                    pos = position;
                                    try {
                                        deleteAPI30(video_List.get(position).VideoUri, e);
                                    } catch (IntentSender.SendIntentException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                            else {
                                // Success here is File.delete's result alone; the MediaStore
                                // cleanup in deleteFile runs whether or not the file was removed.
                                if(deleteFile(video_List.get(position).Data, getActivity())) {
                                    video_List.remove(position);
                                    notifyItemRemoved(position);
                                    notifyDataSetChanged();
                                    if(video_List.isEmpty()) {
                                        no_data_found.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    });
                    btn_no.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
            /*Share the video*/
            holder.iv_share.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    AppOpenManager.isShowingAd = false;
                    AppOpenManager.appOpenAd = null;
                    try
                    {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("video/*");
                        Uri uri ;
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                        {
                            uri = Uri.fromFile(new File(video_List.get(position).Data));
                        } else {
                            uri = FileProvider.getUriForFile(
                                    getActivity(),
                                    "com.prinovik.valentinedayvideomaker.provider",
                                    new File(video_List.get(position).Data));
                        }
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        // The shared video carries the share text and store link as its
                        // accompanying message.
                        shareIntent.putExtra(Intent.EXTRA_TEXT, GeneralValues.share_string+" "+GeneralValues.play_store_link);
                        startActivity(Intent.createChooser(shareIntent, "Share"));
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Returns the number of rows removed for the URI. On Q and above it may throw for items
         * the app does not own, which the caller catches to start the system request.
         */
        public int deleteAPI28(Uri uri, Context context) {
            return context.getContentResolver().delete(
                    uri, null, null
            );
        }

        /**
         * createDeleteRequest exists only from R on; on Q the refused delete's
         * RecoverableSecurityException carries the request instead. Either PendingIntent asks the
         * user to confirm the delete.
         */
        @RequiresApi(Build.VERSION_CODES.Q)
        private void deleteAPI30(Uri uri, Exception refusal) throws IntentSender.SendIntentException {
            ContentResolver contentResolver = getActivity().getContentResolver();
            ArrayList<Uri> uriList = new ArrayList<Uri>();

            Collections.addAll(uriList, uri);
            PendingIntent pendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? MediaStore.createDeleteRequest(contentResolver, uriList)
                    : ((RecoverableSecurityException) refusal).getUserAction().getActionIntent();
            // The user's answer comes back tagged with STATUS_DELETE_REQUEST_CODE, the code
            // MyStatusFragment.onActivityResult handles.
            getActivity().startIntentSenderForResult(pendingIntent.getIntentSender(), STATUS_DELETE_REQUEST_CODE, null, 0, 0, 0, null);
        }
        /**
         * Deletes the file, then removes its MediaStore row by path, and returns only the file
         * deletion's result.
         */
        public Boolean deleteFile(final String path, Context context) {
            File file = new File(path);
            Boolean ret = file.delete();
            deleteFromMediaStore(file.getAbsolutePath(), context);
            return ret;
        }

        /**
         * Looks up the row whose DATA column equals the path, deletes it by ID, and then rescans
         * the path. If no row matches, nothing is deleted and no scan runs.
         */
        private void deleteFromMediaStore(final String videoPath, Context context) {
            String[] selectionArgs = new String[] { videoPath };
            String[] projection = new String[] { MediaStore.Video.Media._ID };
            String selection = MediaStore.Video.Media.DATA + " = ?";
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);

            if (cursor.moveToFirst()) {
                int idColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
                Uri contentUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getLong(idColumnIndex));
                contentResolver.delete(contentUri, null, null);

                scanMediaFile(videoPath, context);
            }

            cursor.close();
        }

        /**
         * Asks the media scanner to re-examine the path so the index reflects the removed file;
         * the completion callback does nothing.
         */
        public void scanMediaFile(final String path, Context context)
        {
            MediaScannerConnection.scanFile(context, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener()
            {
                @Override
                public void onScanCompleted(String Path, Uri uri) {}
            });
        }

        /**
         * Averages white with a random colour per channel. For example, a random red of 100 gives
         * (255+100)/2 = 177, so every channel lands between 127 and 255.
         */
        public int randomTintColor()
        {
            // White has 255 in each channel, so every channel here sums to between 255 and 510;
            // half of it mixes the random colour with white, a pastel tint.
            int baseRed = Color.red(Color.WHITE);
            int baseGreen = Color.green(Color.WHITE);
            int baseBlue = Color.blue(Color.WHITE);
            // 50 out of 255 keeps the tint faint behind the thumbnail.
            int alpha = 50;
            final Random random = new Random();
            int red = baseRed + random.nextInt(256);
            int green = baseGreen + random.nextInt(256);
            int blue = baseBlue + random.nextInt(256);
            return Color.argb(alpha, red / 2, green / 2, blue / 2);
        }
        @Override
        public int getItemCount()
        {
            return video_List.size();
        }
    }
    /**
     * Null until a load succeeds, and reset to null after dismissal, so each loaded ad is shown at
     * most once.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Loads an interstitial whose dismissal, or failure to show, starts ActivityIntent. A failed
     * load leaves the field null, so ShowInterstitial starts the intent directly.
     */
    public void LoadInterstitialAd()
    {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(getActivity(), getString(R.string.InterstitialAd), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                mInterstitialAd = null;
                                PassAdManagerIntent();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                // A failure to show is handled like a dismissal, so the tapped
                                // video still opens.
                                onAdDismissedFullScreenContent();
                            }
                        });
                    }
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        mInterstitialAd = null;
                    }
                });
    }
    /**
     * Either shows the loaded interstitial, whose callback later starts ActivityIntent, or starts
     * it immediately when no ad is loaded.
     */
    private void ShowInterstitial() {
        if (mInterstitialAd != null) {
            AppOpenManager.isShowingAd = false;
            AppOpenManager.appOpenAd = null;
            mInterstitialAd.show(getActivity());
        }
        else {
            PassAdManagerIntent();
        }
    }
    /**
     * Starts whatever ActivityIntent the last thumbnail click prepared.
     */
    private void PassAdManagerIntent()
    {
        startActivity(ActivityIntent);
    }
    public void onResume() {
        super.onResume();
        // The list and the ad are reloaded only while the flag is set; MainActivity resets it
        // when it pauses, so both album pages get their reload.
        if (GeneralValues.MainActivityRestart) {
            new LoadVideo().execute("");
            LoadInterstitialAd();
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == STATUS_DELETE_REQUEST_CODE) {
            if (resultCode != Activity.RESULT_CANCELED) {
                videoslist.remove(mAdapter.getPos());
                mAdapter.notifyItemRemoved(mAdapter.getPos());
                mAdapter.notifyDataSetChanged();
                if(videoslist.isEmpty()) {
                    no_data_found.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
