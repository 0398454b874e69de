/*
 * Lists saved slideshow videos in a two-column staggered grid, and lets the user open, share or
 * delete each one. LoadVideo fills videoslist off the main thread. On Android 10 and later it
 * reads MediaStore rows in the slideshow bucket; below that it lists files in the slideshow
 * folder. It then shows either the grid or the empty view. Opening a video stores the target
 * intent in ActivityIntent and either shows a loaded interstitial, whose dismissal starts that
 * intent, or starts it at once. A delete that needs user consent goes through a system request,
 * and onActivityResult removes the row index remembered in the adapter's pos.
 */
package com.prinovik.valentinedayvideomaker;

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
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.prinovik.valentinedayvideomaker.slideshow.activity.SlideshowShareActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class MySlideshowFragment extends Fragment {

    /**
     * Set by a grid tap just before ShowInterstitial runs. It stays null until the first tap, so
     * PassAdManagerIntent only works after one.
     */
    Intent ActivityIntent;
    public ProgressBar progressbar;
    private RecyclerView mRecycleview;
    private InterstitialAd mInterstitialAd;
    LinearLayout no_data_found;
    public MediaAdapter mAdapter;
    /**
     * Passed to startIntentSenderForResult in deleteAPI30 and matched again in onActivityResult.
     */
    public int SLIDESHOW_DELETE_REQUEST_CODE = 200;

    /**
     * Replaced by each LoadVideo run. The adapter built in onPostExecute holds this same list
     * object, so a removal through either reference removes from both.
     */
    public ArrayList<VideoData> videoslist = new ArrayList();

    /**
     * Sort code for queryVideos and used only on the Android 10+ path. The default 3 gives
     * "date_added DESC", newest first.
     */
    public int sortMode = 3;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_video_photo, container, false);
        mRecycleview = view.findViewById(R.id.mRecycleview);
        progressbar = view.findViewById(R.id.progressbar);
        no_data_found = view.findViewById(R.id.no_data_found);
        // The video list loads in the background while an interstitial ad request starts at the
        // same time.
        new LoadVideo().execute("");
        LoadInterstitialAd();
        return view;
    }

    /**
     * Written in doInBackground and read in onPostExecute, where the grid or the empty view is
     * made visible on the main thread.
     */
    private class LoadVideo extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            // Hides both the grid and the empty view so only the progress bar shows while loading.
            progressbar.setVisibility(View.VISIBLE);
            mRecycleview.setVisibility(View.GONE);
            no_data_found.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                videoslist = buildVideoList(queryVideos(getActivity(), GeneralValues.Slideshow_Folder, sortMode));
            } else {

                videoslist = new ArrayList<>();
                File[] mlist = GeneralValues.GetSlideshow().listFiles();

                for (int i = 0; i < mlist.length; i++) {
                    videoslist.add(new VideoData(mlist[i].getAbsolutePath(), Uri.fromFile(mlist[i])));
                }

            }

            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // A new adapter and layout manager are set on each load. An empty result hides the
                // grid and shows no_data_found instead.
                if (videoslist.size() != 0) {
                    mAdapter = new MediaAdapter(videoslist);
                    // Two columns, scrolling vertically.
                    mRecycleview.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                    mRecycleview.setHasFixedSize(true);
                    mRecycleview.setAdapter(mAdapter);
                    mRecycleview.setVisibility(View.VISIBLE);
                    progressbar.setVisibility(View.GONE);
                    no_data_found.setVisibility(View.GONE);
                } else {
                    mRecycleview.setVisibility(View.GONE);
                    progressbar.setVisibility(View.GONE);
                    no_data_found.setVisibility(View.VISIBLE);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any value of sortOrder other than 1 to 3 keeps the ascending "title" order. Only rows in the
     * bucket named bucketName are returned, with projection columns _ID at index 0 and DATA at
     * index 1.
     */
    private Cursor queryVideos(Context context, String bucketName, int sortOrder) {
        System.gc();
        String sortOrderString = "title";
        // Values 1 to 3 each pick one sort string, and 0 or any other value keeps "title"
        // ascending.
        if (sortOrder != 0) {
            if (sortOrder == 1) {
                sortOrderString = "title DESC";
            } else if (sortOrder == 2) {
                sortOrderString = "date_added ASC";
            } else if (sortOrder == 3) {
                sortOrderString = "date_added DESC";
            }
        }
        Uri contentUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentUri = MediaStore.Video.Media.getContentUri("external");
        } else {
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }
        String[] projectionPhotos = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA};
        // The folder name is bound as a selection argument. Because only the bucket's display name
        // is matched, same-named folders anywhere on storage are included.
        return context.getContentResolver().query(contentUri, projectionPhotos, "bucket_display_name =?", new String[]{bucketName}, sortOrderString);
    }

    /**
     * Each row's _ID is appended to the video collection URI to form its content URI. Rows whose
     * DATA path no longer exists on disk are skipped. A null cursor gives an empty list, and the
     * cursor is closed here, so the caller must not reuse it.
     */
    private ArrayList<VideoData> buildVideoList(Cursor cursor) {
        Uri contentUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentUri = MediaStore.Video.Media.getContentUri("external");
        } else {
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }

        ArrayList list = new ArrayList();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                // Index 1 is DATA and index 0 is _ID, matching the projection order in
                // queryVideos.
                if ((new File(cursor.getString(1))).exists()) {
                    list.add(new VideoData(cursor.getString(1), ContentUris.withAppendedId(contentUri, cursor.getLong(0))));
                }
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }

    /**
     * Loads an interstitial ad asynchronously, so a tap before onAdLoaded finds mInterstitialAd
     * null and opens the activity directly. A shown ad is used once: dismissal clears it, and a
     * new one is requested only on view creation or a flagged onResume.
     */
    public void LoadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(getActivity(), getString(R.string.InterstitialAd), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                mInterstitialAd = null;
                                PassAdManagerIntent();
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // A failed show is handled like a dismissal, so the user still
                                // reaches the target activity.
                                onAdDismissedFullScreenContent();
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        mInterstitialAd = null;
                    }
                });
    }

    private void ShowInterstitial() {
        if (mInterstitialAd != null) {
            // AppOpenManager's showing flag and app-open ad are cleared before the interstitial
            // takes the screen.
            AppOpenManager.isShowingAd = false;
            AppOpenManager.appOpenAd = null;
            mInterstitialAd.show(getActivity());
        } else {
            PassAdManagerIntent();
        }

    }

    /**
     * The only callers run after a grid tap has set ActivityIntent: the no-ad branch of
     * ShowInterstitial and the ad's dismiss callback.
     */
    private void PassAdManagerIntent() {
        startActivity(ActivityIntent);
    }

    public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MyViewHolder> {
        ArrayList<VideoData> video_List;
        /**
         * Index of a row whose delete is waiting for system consent. onActivityResult reads it
         * through getPos.
         */
        public int pos = 0;

        int getPos() {
            return pos;
        }

        public MediaAdapter(ArrayList<VideoData> videoList) {
            this.video_List = videoList;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            public SimpleDraweeView thumb_view;
            public FrameLayout fl_video_thumb;
            public ImageView iv_share, iv_delete;

            public MyViewHolder(View view) {
                super(view);
                thumb_view = view.findViewById(R.id.thumb_view);
                fl_video_thumb = view.findViewById(R.id.fl_video_thumb);
                iv_share = view.findViewById(R.id.iv_share);
                iv_delete = view.findViewById(R.id.iv_delete);

            }

        }


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_layout_my_album, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // Each cell is half the screen width and square, since 900 / 900 keeps the height
            // equal to the width. A 1080 px wide screen gives 540 by 540 thumbnails.
            int deviceWidth = Resources.getSystem().getDisplayMetrics().widthPixels / 2;
            int ImgHeight = (deviceWidth * 900) / 900;
            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(deviceWidth, ImgHeight);
            holder.thumb_view.setLayoutParams(frameParams);
            holder.thumb_view.setImageURI(video_List.get(position).VideoUri);
            // The tint is drawn again on every bind, so a cell's background color changes when it
            // rebinds.
            holder.fl_video_thumb.setBackgroundColor(randomTint());

            holder.fl_video_thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityIntent = new Intent(getActivity(), SlideshowShareActivity.class);
                    // The extra carries the file path, not the content URI.
                    ActivityIntent.putExtra("source_dir_path", video_List.get(position).Data);
                    ShowInterstitial();
                }
            });

            holder.iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppOpenManager.isShowingAd = false;
                    AppOpenManager.appOpenAd = null;
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    View view = getLayoutInflater().inflate(R.layout.dialog_delete_video_photo, null);
                    dialog.setContentView(view);
                    // Not cancelable, so the dialog closes only through the yes or no button.
                    dialog.setCancelable(false);

                    TextView btn_yes = view.findViewById(R.id.btn_yes);
                    TextView btn_no = view.findViewById(R.id.btn_no);
                    btn_yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // On Android 10 and later the row is deleted through the content
                            // resolver, and a result of 1 means the single row went. If the
                            // resolver throws, as for a file the app does not own, the position is
                            // saved in pos and deleteAPI30 asks the user for consent. The row is
                            // then removed in onActivityResult.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                try {
                                    if (deleteAPI28(video_List.get(position).VideoUri, getActivity()) == 1) {
                                        video_List.remove(position);
                                        notifyItemRemoved(position);
                                        // notifyDataSetChanged follows notifyItemRemoved so every
                                        // row rebinds. Each row's listeners capture the bound
                                        // position, so without a rebind rows below the removed one
                                        // would act on old indices.
                                        notifyDataSetChanged();
                                        if (video_List.isEmpty()) {
                                            no_data_found.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } catch (Exception e) {
                                    AppOpenManager.isShowingAd = false;
                                    AppOpenManager.appOpenAd = null;
                                    pos = position;
                                    try {
                                        deleteAPI30(video_List.get(position).VideoUri, e);
                                    } catch (IntentSender.SendIntentException ie) {
                                        ie.printStackTrace();
                                    }
                                }
                            } else {
                                // Below Android 10 the file is deleted directly, and the row is
                                // removed only when File.delete reported success.
                                if (deleteFile(video_List.get(position).Data, getActivity())) {
                                    video_List.remove(position);
                                    notifyItemRemoved(position);
                                    notifyDataSetChanged();
                                    if (video_List.isEmpty()) {
                                        no_data_found.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    });
                    btn_no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });

            holder.iv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppOpenManager.isShowingAd = false;
                    AppOpenManager.appOpenAd = null;
                    try {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("video/*");
                        Uri fileUri;
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                            fileUri = Uri.fromFile(new File(video_List.get(position).Data));
                        } else {
                            fileUri = FileProvider.getUriForFile(getActivity(), "com.prinovik.valentinedayvideomaker.provider", new File(video_List.get(position).Data));
                        }
                        share.putExtra(Intent.EXTRA_STREAM, fileUri);
                        share.putExtra(Intent.EXTRA_TEXT, GeneralValues.share_string + " " + GeneralValues.play_store_link);
                        startActivity(Intent.createChooser(share, "Share"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }

        /**
         * Returns the number of rows the resolver deleted, which is 1 for a single existing item.
         */
        public int deleteAPI28(Uri uri, Context context) {
            return context.getContentResolver().delete(uri, null, null);
        }

        private void deleteAPI30(Uri fileUri, Exception refusal) throws IntentSender.SendIntentException {

            ContentResolver contentResolver = getActivity().getContentResolver();
            ArrayList uriList = new ArrayList();
            // createDeleteRequest takes a collection, so the one URI is wrapped in a list.
            Collections.addAll(uriList, fileUri);
            // The system shows its own confirmation for the listed URIs. The result arrives in the
            // fragment's host activity with SLIDESHOW_DELETE_REQUEST_CODE.
            // createDeleteRequest is API 30; on API 29 the refused delete's
            // RecoverableSecurityException carries the request.
            PendingIntent pi = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ? MediaStore.createDeleteRequest(contentResolver, uriList)
                    : ((RecoverableSecurityException) refusal).getUserAction().getActionIntent();

            getActivity().startIntentSenderForResult(pi.getIntentSender(), SLIDESHOW_DELETE_REQUEST_CODE, null, 0, 0, 0, null);

        }

        /**
         * The MediaStore row is removed whether or not the file delete worked. Only the
         * File.delete result is returned, so the caller drops the list row only when the file is
         * gone.
         */
        public Boolean deleteFile(String path, Context context) {
            File file = new File(path);
            Boolean deleted = file.delete();
            deleteFromMediaStore(file.getAbsolutePath(), context);
            return deleted;
        }

        /**
         * Finds the index row by its DATA path. Only the first match is deleted, and then the path
         * is rescanned.
         */
        private void deleteFromMediaStore(String path, Context context) {
            String[] projection = new String[]{BaseColumns._ID};
            String selection = MediaStore.Video.Media.DATA + " = ?";
            String[] selectionArgs = new String[]{path};
            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
            if (cursor.moveToFirst()) {
                contentResolver.delete(ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, cursor.getLong(cursor.getColumnIndexOrThrow(BaseColumns._ID))), null, null);
                scanFile(path, context);
            }
            cursor.close();
        }

        public void scanFile(String path, Context context) {
            // The completion callback does nothing, so the scan runs without waiting.
            MediaScannerConnection.scanFile(context, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String str, Uri uri) {
                }
            });
        }

        /**
         * Every channel starts from white, so each channel is the mean of 255 and a random 0 to
         * 255, a pastel tint. Alpha is 50.
         */
        public int randomTint() {
            int colors = Color.WHITE;
            int red = Color.red(colors);
            int green = Color.green(colors);
            int blue = Color.blue(colors);

            Random random = new Random();
            red += random.nextInt(256);
            green += random.nextInt(256);
            blue += random.nextInt(256);
            // Integer division keeps each channel between 127 and 255. A roll of 100 gives (255 +
            // 100) / 2 = 177, and a roll of 255 gives 255. Alpha 50 of 255 is about 20 percent
            // opacity.
            return Color.argb(50, red / 2, green / 2, blue / 2);
        }

        @Override
        public int getItemCount() {
            return video_List.size();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only while the flag is set. MainActivity clears it when it pauses, so the
        // Status page, which resumes later, reloads too.
        if (GeneralValues.MainActivityRestart) {
            new LoadVideo().execute("");
            // A fresh ad request goes out with the reload, and the loaded ad replaces
            // mInterstitialAd when it arrives.
            LoadInterstitialAd();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SLIDESHOW_DELETE_REQUEST_CODE) {
            // 0 is RESULT_CANCELED, so any other result, such as RESULT_OK, removes the row at
            // pos.
            if (resultCode != 0) {
                // videoslist is the list object the adapter holds, so this removal also updates
                // the grid's data. mAdapter exists here because a delete can only start from a row
                // shown by it.
                videoslist.remove(mAdapter.getPos());
                mAdapter.notifyItemRemoved(mAdapter.getPos());
                mAdapter.notifyDataSetChanged();
                if (videoslist.isEmpty()) {
                    no_data_found.setVisibility(View.VISIBLE);
                }
            }
        }
    }

}
