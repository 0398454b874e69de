/*
 * Shows video templates from the Realtime Database "Theme" node and opens the one the user taps in
 * the video editor. loadThemes reads the node once and turns each child into a HomeModel.
 * showThemes splits these into a sorted category list and a name-to-themes map, and may insert
 * native-ad rows. The result feeds a vertical CategoryAdapter whose rows each hold a horizontal
 * TemplateAdapter of thumbnails. A thumbnail tap fills themeVideoModel and calls openTheme.
 * openTheme uses the template folder already on disk, or downloads and unzips it first, then
 * PassIntent clears the temp video folder and starts VideoMakerActivity.
 */
package com.prinovik.valentinedayvideomaker.theme;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.Progress;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.hzy.libp7zip.P7ZipApi;
import com.prinovik.valentinedayvideomaker.AppOpenManager;
import com.prinovik.valentinedayvideomaker.GeneralValues;
import com.prinovik.valentinedayvideomaker.MyApplication;
import com.prinovik.valentinedayvideomaker.R;
import com.prinovik.valentinedayvideomaker.theme.model.CategoryModel;
import com.prinovik.valentinedayvideomaker.theme.model.HomeModel;
import com.prinovik.valentinedayvideomaker.theme.model.ThemeModel;
import com.prinovik.valentinedayvideomaker.theme.model.VideoData;
import com.prinovik.valentinedayvideomaker.theme.model.VideoDetails;
import com.prinovik.valentinedayvideomaker.theme.videomaker.VideoMakerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Random;

public class ThemeFragment extends Fragment implements View.OnClickListener
{
    /**
     * Assigned in showThemes from the "Category" node, then sorted and given "nads" placeholders
     * in place. CategoryAdapter receives this same list object, so its rows follow that order.
     */
    public ArrayList<CategoryModel> categoryArrayList=null;

    public RecyclerView rv_home_feed;
    /**
     * Id returned by PRDownloader when a template download starts. It is stored here and not read
     * again in this class.
     */
    int downloadId;
    /**
     * Built once in onCreateView and reused for every download. openTheme shows it, and the
     * download callbacks dismiss it.
     */
    public Dialog dialog;
    public TextView progress_txt, taptoretry;
    /**
     * Pixel width of the display, read in onCreateView. Each TemplateAdapter derives its card
     * width from it.
     */
    public int screenWidth;


    /**
     * Holds a loaded interstitial until it is shown. It is cleared when the ad is dismissed or
     * fails to load. ShowInterstitial treats null as "no ad" and goes straight to PassIntent.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Set on every thumbnail tap. openTheme and PassIntent read it, so it must be assigned
     * before either runs.
     */
    VideoDetails themeVideoModel;
    /**
     * Built in openTheme as template_path + "/" + category + "/" + videoID. PassIntent hands it
     * to the editor.
     */
    String Video_dir_path;
    /**
     * loadThemes keeps only one of the spinner, the offline panel and the list visible at a time.
     */
    public LinearLayout progressbar, no_internet_fragment;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view= inflater.inflate(R.layout.theme_fragment_template, container, false);
        progressbar = view.findViewById(R.id.progressbar);
        no_internet_fragment = view.findViewById(R.id.no_internet_fragment);
        view.findViewById(R.id.taptoretry).setOnClickListener(this);

        screenWidth = getResources().getDisplayMetrics().widthPixels;

        rv_home_feed = view.findViewById(R.id.rv_template_feed);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        llm.isAutoMeasureEnabled();
        rv_home_feed.setLayoutManager(llm);
        rv_home_feed.setHasFixedSize(false);
        rv_home_feed.setNestedScrollingEnabled(false);


        // The dialog and its progress text must exist before loadThemes runs, because a tap on any
        // thumbnail can reach openTheme, which uses both.
        dialog = new Dialog(getActivity());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_download_zip_file, null);
        dialog.setContentView(dialogView);
        // Non-cancelable, so the user cannot leave it mid-download. It closes when the unzip ends
        // or on a download error.
        dialog.setCancelable(false);

        progress_txt = dialogView.findViewById(R.id.progress_txt);


        // Runs on every view creation, so a recreated view reads the database again.
        loadThemes();


        return view;
    }


    /**
     * Offline, it shows the retry panel and returns without reading. Online, it shows the spinner
     * and starts one asynchronous read. The list only appears later, when onDataChange hands the
     * parsed nodes to showThemes.
     */
    public void loadThemes() {

        if (GeneralValues.isOnline(getActivity())) {
            no_internet_fragment.setVisibility(View.INVISIBLE);
            progressbar.setVisibility(View.VISIBLE);
            rv_home_feed.setVisibility(View.INVISIBLE);
        } else {
            rv_home_feed.setVisibility(View.INVISIBLE);
            progressbar.setVisibility(View.INVISIBLE);
            no_internet_fragment.setVisibility(View.VISIBLE);
            return;
        }


        // Single-value read, so later database changes do not rebuild the list. onCancelled swaps
        // the spinner for the tap-to-retry panel.
        FirebaseDatabase.getInstance().getReference().child("Theme").getRef().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The screen may have closed while the read was on its way.
                if (!isAdded()) {
                    return;
                }
                // Each top-level child becomes a HomeModel named by its key. The child keyed
                // "Category" holds category rows. Every other child holds the theme rows for the
                // category whose name equals that key.
                ArrayList<HomeModel> homeModelArrayList = new ArrayList<>();
                for (DataSnapshot ds : snapshot.getChildren()) {
                    HomeModel homeModel = new HomeModel();
                    homeModel.setName(ds.getKey());
                    if (homeModel.getName().equals("Category")) {

                        ArrayList<CategoryModel> categoryArrayList=new ArrayList<>();
                        for (DataSnapshot dscategory : ds.getChildren()) {
                            CategoryModel categoryModel = dscategory.getValue(CategoryModel.class);
                            // Only rows whose hide field is 0 are kept. Any other value leaves the
                            // row out of the list.
                            if (categoryModel.getHide()==0)
                            {
                                categoryArrayList.add(categoryModel);
                            }
                        }
                        homeModel.setCategoryModels(categoryArrayList);
                    } else {
                        ArrayList<ThemeModel> themeModels=new ArrayList<>();
                        for (DataSnapshot dscategory : ds.getChildren()) {
                            ThemeModel themeModel = dscategory.getValue(ThemeModel.class);
                            if (themeModel.getHide()==0)
                            {
                                themeModels.add(themeModel);
                            }
                        }

                        homeModel.setThemeModels(themeModels);
                    }
                    homeModelArrayList.add(homeModel);
                }
                // With an empty "Theme" node nothing is passed on, so the spinner stays up and the
                // list stays hidden.
                if (homeModelArrayList.size() >= 1)
                {
                    showThemes(homeModelArrayList);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // A cancelled read swaps the spinner for the offline panel, whose tap-to-retry
                // calls loadThemes again.
                progressbar.setVisibility(View.INVISIBLE);
                no_internet_fragment.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * CategoryAdapter finds a category's themes by looking up its name in themesByCategory. A
     * category name must therefore match a node key exactly for its row to show thumbnails.
     */
    public final void showThemes(ArrayList<HomeModel> nodes) {



        HashMap<String,ArrayList<ThemeModel>> themesByCategory=new HashMap<>();

        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.get(i).getName().equals("Category")) {
                categoryArrayList=nodes.get(i).getCategoryModels();
            }
            else
            {
                themesByCategory.put(nodes.get(i).getName(),nodes.get(i).getThemeModels());
            }

        }
        // Sorts ascending by order. Orders 3, 1, 2 become 1, 2, 3. Collections.sort is stable, so
        // categories with equal order keep their database order.
        Collections.sort(categoryArrayList, new Comparator<CategoryModel>()
        {

            @Override
            public int compare(CategoryModel o1, CategoryModel o2) {
                if (o1.getOrder() == o2.getOrder())
                    return 0;
                else if (o1.getOrder() > o2.getOrder())
                    return 1;
                else if (o1.getOrder() < o2.getOrder())
                    return -1;
                return 0;
            }
        });
        // Ad rows are inserted only when the device is online and
        // GeneralValues.NativeAdsSucessFailed is true. Otherwise the list holds only real
        // categories.
        if(GeneralValues.isOnline(getActivity()))
        {
            if(GeneralValues.NativeAdsSucessFailed)
            {
                // Inserts a "nads" placeholder each time the counter reaches CountnativeAd. The
                // counter then resets to -1, so the next step brings it back to 0. With
                // CountnativeAd = 2, placeholders go in at index 2, then 5, then 8. The loop runs
                // over nodes.size(), the number of database nodes, not over the category
                // list, so a placeholder due past the list's end (hidden categories) goes at its end.
                int sinceLastAd=0;
                for(int i=0;i<nodes.size();i++)
                {
                    if(sinceLastAd==GeneralValues.CountnativeAd)
                    {
                        CategoryModel  categoryModel=new CategoryModel();
                        categoryModel.setName("nads");
                        // Math.min keeps the index within the list's current size, so add never
                        // gets an index past the end.
                        categoryArrayList.add(Math.min(i, categoryArrayList.size()),categoryModel);
                        sinceLastAd=-1;
                    }
                    else
                    {
                        sinceLastAd++;
                    }
                }
            }

        }

       // A new adapter replaces any earlier one, so a retry that reloads the themes rebuilds the
       // whole list.
       CategoryAdapter categoryAdapter = new CategoryAdapter(categoryArrayList,themesByCategory);
        rv_home_feed.setAdapter(categoryAdapter);
        progressbar.setVisibility(View.INVISIBLE);
        rv_home_feed.setVisibility(View.VISIBLE);
    }

    /**
     * Reads themeVideoModel, so a thumbnail tap must have set it first. A python.json file in the
     * template folder is taken to mean the template is already unpacked, and the download is
     * skipped. When offline with no local copy, nothing happens and no message is shown.
     */
    public void openTheme() {

        StringBuilder dirPath = new StringBuilder();
        GeneralValues.appendPair(dirPath, MyApplication.template_path, "/" + themeVideoModel.getCategoryName() + "/");


        dirPath.append("" + themeVideoModel.getVideoID());
        Video_dir_path = dirPath.toString();

        if (GeneralValues.fileExists(Video_dir_path + "/" + "python.json")) {

            PassIntent();

        } else {

            if (GeneralValues.isOnline(getActivity())) {
                progress_txt.setText("0" + " %");
                dialog.show();

                // The zip is saved inside the template folder it unpacks into, under the name
                // videoID + ".zip".
                String zipfilepath = GeneralValues.Generate_Real_Path(Video_dir_path, "" + themeVideoModel.getVideoID() + ".zip");

                downloadId = PRDownloader.download(themeVideoModel.getZipURLs(), Video_dir_path, "" + themeVideoModel.getVideoID() + ".zip")
                        .build()
                        .setOnProgressListener(new OnProgressListener() {
                            @Override
                            public void onProgress(Progress progress) {
                                // Integer percentage that truncates toward zero: 1023 of 2048
                                // bytes gives 102300 / 2048 = 49, shown as "49 %".
                                long per = progress.currentBytes * 100 / progress.totalBytes;
                                progress_txt.setText((int) per + " %");

                            }
                        })
                        .start(new OnDownloadListener() {
                            @Override
                            public void onDownloadComplete() {


                                // GeneralValues builds a 7-Zip command line to unpack the zip into
                                // Video_dir_path. P7ZipApi runs that command and returns its exit
                                // code.
                                String unzipCommand = GeneralValues.ZiptoUnZip(zipfilepath, Video_dir_path);
                                int exitCode = P7ZipApi.executeCommand(unzipCommand);
                                // 7-Zip reports success as 0. Only then is the zip deleted, the
                                // dialog closed and the editor opened. On any other code the
                                // dialog is closed with a message.
                                if (exitCode == 0) {
                                    if (new File(zipfilepath).exists()) {
                                        new File(zipfilepath).delete();
                                    }
                                    dialog.dismiss();
                                    PassIntent();
                                } else {
                                    dialog.dismiss();
                                    Toast.makeText(getActivity(), "Unzip failed", Toast.LENGTH_LONG).show();
                                }
                            }

                            @Override
                            public void onError(com.downloader.Error error) {
                                // Shows the connection exception's text, which may be "null", and
                                // closes the dialog. The partly downloaded file is not removed
                                // here.
                                Toast.makeText(getActivity(), "" + error.getConnectionException(), Toast.LENGTH_LONG).show();
                                dialog.dismiss();
                            }

                        });
            }
        }

    }
    @Override
    public void onClick(View view) {
    // Only the tap-to-retry view is registered with this listener in the shown code.
    switch (view.getId())
    {
        case R.id.taptoretry:
            // Reloads only when online. Otherwise it shows a short toast and leaves the offline
            // panel as it is.
            if (GeneralValues.isOnline(getActivity())) {
              loadThemes();
            } else {
                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
            break;
    }

    }
    /**
     * Loads an interstitial with the unit id from the InterstitialAd string resource. Once it
     * loads, its dismiss callback clears mInterstitialAd and calls PassIntent, so the editor opens
     * only after the ad closes. A failed load leaves the field null.
     */
    public void LoadInterstitialAd() {

        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(getActivity(),getString(R.string.InterstitialAd), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {

                        mInterstitialAd = interstitialAd;


                        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                mInterstitialAd = null;
                                PassIntent();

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
     * Resets AppOpenManager's isShowingAd flag and app-open ad before showing the interstitial.
     * With no loaded ad, it opens the editor at once.
     */
    private void ShowInterstitial() {
        if (mInterstitialAd != null) {
            AppOpenManager.isShowingAd=false;
            AppOpenManager.appOpenAd=null;
            mInterstitialAd.show(getActivity());
        } else {
            PassIntent();
        }
    }
    /**
     * Deletes each entry directly inside video_temp_path, then starts VideoMakerActivity with the
     * template folder and theme duration packed in a VideoData extra. listFiles returns null when
     * that folder is missing, and the catch lets that case fall through to opening the editor.
     */
    private void PassIntent() {

        try {
            File dir = new File(MyApplication.video_temp_path + File.separator);
            File[] files = dir.listFiles();
            for (File file : files) {
                file.delete();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        VideoData videoData = new VideoData();
        videoData.setDirPath(Video_dir_path);
        videoData.setVideoSecond(themeVideoModel.getVideoSecond());
        Intent intent = new Intent(getActivity(), VideoMakerActivity.class);
        intent.putExtra("videodata", videoData);
        startActivity(intent);
    }
    /**
     * Outer vertical adapter with one row per entry in category_list. Entries named "nads" render
     * as native-ad rows, and all others render as a titled horizontal row of templates.
     */
    public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    {

        public ArrayList<CategoryModel> category_list;
        public HashMap<String,ArrayList<ThemeModel>> theme_list;
        public CategoryAdapter(ArrayList<CategoryModel> category_list,HashMap<String,ArrayList<ThemeModel>> theme_list) {
            this.category_list = category_list;
            this.theme_list = theme_list;

        }
        @Override
        public int getItemCount() {
            return category_list.size();
        }

        @Override
        public int getItemViewType(int position) {
            // The choice rests only on the name, so a real category named "nads" would also be
            // drawn as an ad row.
            if (category_list.get(position).getName().equals("nads")) {

                return 1;
            } else {
                return 0;
            }

        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            if (holder instanceof ViewHolder) {
                ViewHolder viewHolder = (ViewHolder) holder;
                viewHolder.txt_title.setText(category_list.get(position).getName());
                viewHolder.txt_title.setSelected(true);
                viewHolder.txt_title.setSingleLine(true);

                // A fresh TemplateAdapter is built on every bind. When the map has no entry for
                // this name, it gets null and shows zero items.
                TemplateAdapter   template_adapter = new TemplateAdapter(theme_list.get(category_list.get(position).getName()),category_list.get(position),category_list.get(position).getWidth(),category_list.get(position).getHeight());
                viewHolder.rv_childview.setAdapter(template_adapter);


            }
            else if (holder instanceof NativeHolder) {
                NativeHolder viewHolder = (NativeHolder) holder;
                // Reads the shared GeneralValues.nativeAd. When it is null, the ad row keeps its
                // layout's default content.
                NativeAd nativeAd= GeneralValues.nativeAd;
                if (nativeAd != null) {
                    NativeAdView nativeAdView = viewHolder.nativeAdView;
                    ((TextView) nativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
                    ((TextView) nativeAdView.getBodyView()).setText(nativeAd.getBody());
                    ((Button) nativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());
                    nativeAdView.getCallToActionView().setVisibility(View.VISIBLE);
                    NativeAd.Image icon = nativeAd.getIcon();
                    // A main image is preferred and drawn into the ImageView. Otherwise the
                    // MediaView plays the media content. Exactly one of the two is left visible.
                    if (nativeAd.getMediaContent().getMainImage() != null) {
                        ((ImageView) nativeAdView.getImageView()).setImageDrawable(nativeAd.getMediaContent().getMainImage());
                        nativeAdView.getMediaView().setVisibility(View.GONE);
                        nativeAdView.getImageView().setVisibility(View.VISIBLE);
                    } else {
                        nativeAdView.getMediaView().setMediaContent(nativeAd.getMediaContent());
                        nativeAdView.getMediaView().setVisibility(View.VISIBLE);
                        nativeAdView.getImageView().setVisibility(View.GONE);
                    }
                    if (icon == null) {
                        nativeAdView.getIconView().setVisibility(View.GONE);
                    } else {
                        ((ImageView) nativeAdView.getIconView()).setImageDrawable(icon.getDrawable());
                        nativeAdView.getIconView().setVisibility(View.VISIBLE);
                    }

                    // Runs after every asset view is filled, and links the ad object to this view.
                    nativeAdView.setNativeAd(nativeAd);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // View type 0 gets the category layout. Any other type gets the native ad layout.
            if (viewType == 0) {
                View v = inflateView(parent, R.layout.theme_item_category, parent, false);
                return new ViewHolder(v);
            }
            else {
                View v1 = inflateView(parent, R.layout.nativeviewtemplate, parent, false);
                return new NativeHolder(v1);
            }

        }
        public View inflateView(ViewGroup parent, int layout, ViewGroup viewGroup, boolean attachToRoot) {
            return LayoutInflater.from(parent.getContext()).inflate(layout, viewGroup, attachToRoot);
        }




        public class  ViewHolder extends RecyclerView.ViewHolder {
            public final TextView txt_title;
            public final RecyclerView rv_childview;
            public ViewHolder(View view) {
                super(view);
                txt_title =  view.findViewById(R.id.txt_title);

                rv_childview =  view.findViewById(R.id.rv_childview);


                // Each category holder builds its own horizontal LayoutManager and item decoration
                // once, when the holder is created, not on each bind.
                rv_childview.setLayoutManager(
                        new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));

                rv_childview.addItemDecoration(new Space((int) getResources().getDimension(R.dimen.one), (int) getResources().getDimension(R.dimen.onezero), (int) getResources().getDimension(R.dimen.onezero)));

            }
        }
        /**
         * Registers each asset view with the NativeAdView once per holder. onBindViewHolder can
         * then reach them through getHeadlineView, getBodyView and the other getters.
         */
        public class NativeHolder extends RecyclerView.ViewHolder {
            public NativeAdView nativeAdView;
            public NativeHolder(View view) {
                super(view);
                nativeAdView = view.findViewById(R.id.ad_view);
                nativeAdView.setImageView(view.findViewById(R.id.ad_media_image));
                nativeAdView.setMediaView(nativeAdView.findViewById(R.id.ad_media));
                nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
                nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
                nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
                nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_icon));
            }
        }

    }


    /**
     * Inner adapter for one category's thumbnails. All cards in its row share one width and
     * height, computed in the constructor.
     */
    public class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public final int width;
        public final int height;
        public final ArrayList<ThemeModel> theme_list;
        public final CategoryModel category_details;

        public TemplateAdapter(ArrayList<ThemeModel> theme_list,CategoryModel category_details,int baseWidth,int baseHeight) {
            this.theme_list = theme_list;
            this.category_details=category_details;

            // Width is 40 percent of the screen minus the twozero dimension. With a 1080 px screen
            // and twozero at 40 px, 1080 / 2.5 = 432 and 432 − 40 = 392.
            double cardSpan = (screenWidth / 2.5);
            width = Math.round(((int) cardSpan) - (int) (getResources().getDimension(R.dimen.twozero)));

            if(baseWidth!=0) {
                // Keeps the category's aspect ratio with int arithmetic that truncates before
                // Math.round. For 392 wide and a 9:16 base, 392 * 16 / 9 = 696. A zero base width
                // uses the onefivezero dimension instead, which avoids dividing by zero.
                height = Math.round(width * baseHeight / baseWidth);
            }
            else {
                height = (int) getResources().getDimension(R.dimen.onefivezero);
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.theme_item_template, parent, false);
            return new ViewHolder(v);
        }

        @SuppressLint({"ClickableViewAccessibility", "CheckResult"})
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position_template) {

            ViewHolder viewHolder = (ViewHolder) holder;
            // The thumbnail is loaded from the theme's thumb URL string.
            viewHolder.thumb_view.setImageURI(theme_list.get(position_template).getThumb());
            // Each bind gives the card a new random light tint behind the thumbnail.
            viewHolder.fl_video_thumb.setBackgroundColor(pickRandomBackgroundColor());
            viewHolder.fl_video_thumb.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Copies the tapped theme and its category into themeVideoModel before
                    // openTheme reads it.
                    if (theme_list != null) {
                        // Width and height come from the category, not the theme, so every
                        // template in a category shares the category's size.
                        themeVideoModel = new VideoDetails();
                        themeVideoModel.setVideoID(theme_list.get(position_template).getId());
                        themeVideoModel.setCategoryName(category_details.getName());
                        themeVideoModel.setThumbURLs(theme_list.get(position_template).getThumb());
                        themeVideoModel.setZipURLs(theme_list.get(position_template).getZip());
                        themeVideoModel.setVideoSecond(theme_list.get(position_template).getDuration());
                        themeVideoModel.setWidth(category_details.getWidth());
                        themeVideoModel.setHeight(category_details.getHeight());
                        openTheme();
                    }
                }
            });

        }

        public class ViewHolder extends RecyclerView.ViewHolder
        {
            public final SimpleDraweeView thumb_view;

            public final RelativeLayout fl_video_thumb;


            public ViewHolder(View itemView) {
                super(itemView);
                CardView cardView = itemView.findViewById(R.id.card_view);
                // Sizes the card from the adapter's width and height once, when the holder is
                // created. Reused holders keep that size.
                cardView.getLayoutParams().height = height;
                cardView.getLayoutParams().width = width;
                cardView.requestLayout();
                thumb_view = itemView.findViewById(R.id.thumb_view);
                fl_video_thumb = itemView.findViewById(R.id.fl_video_thumb);

            }
        }

        @Override
        public int getItemCount() {
            // A category with no matching theme list shows an empty row instead of failing.
            return theme_list == null ? 0 : theme_list.size();
        }

        /**
         * Returns a translucent tint with alpha 50 of 255: white mixed half and half with a random colour.
         * It is seeded with the current time, so binds in the same millisecond get the same
         * colour.
         */
        public int pickRandomBackgroundColor() {
            // White's channels are each 255. Adding 0 to 255 gives 255 to 510, and halving gives
            // 127 to 255. For example, a draw of 100 gives (255 + 100) / 2 = 177.
            int r1 = Color.red(Color.WHITE);
            int g1 = Color.green(Color.WHITE);
            int b1 = Color.blue(Color.WHITE);
            Random mRandom = new Random(System.currentTimeMillis());
            final int mAlpha = 50;
            int r = r1 + mRandom.nextInt(256);
            int g = g1 + mRandom.nextInt(256);
            int b = b1 + mRandom.nextInt(256);
            return Color.argb(mAlpha, r / 2, g / 2, b / 2);
        }
    }
}
