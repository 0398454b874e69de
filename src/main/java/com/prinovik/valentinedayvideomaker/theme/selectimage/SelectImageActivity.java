/*
 * Lets the user fill a fixed list of image slots from the device's images, putting one cropped
 * picture in each slot. onCreate reads the slot list, the start position and the video data from
 * the launching intent. It then queries MediaStore, groups the images into an "All Images" folder
 * plus one folder per bucket name, and feeds three adapters: an image grid, a folder grid and a
 * horizontal slot strip. cropImage sends a picked path to CropActivity, and onActivityResult
 * writes the cropped path into the slot at ImageSelectAdapter.selectedIndex. Next returns the slot
 * list to the caller.
 */
package com.prinovik.valentinedayvideomaker.theme.selectimage;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.prinovik.valentinedayvideomaker.R;
import com.prinovik.valentinedayvideomaker.theme.crop.CropActivity;
import com.prinovik.valentinedayvideomaker.theme.model.VideoData;
import com.prinovik.valentinedayvideomaker.theme.selectimage.adapter.AdapterImageSelect;
import com.prinovik.valentinedayvideomaker.theme.selectimage.adapter.ImageFolderAdapter;
import com.prinovik.valentinedayvideomaker.theme.selectimage.adapter.ImageSelectAdapter;
import com.prinovik.valentinedayvideomaker.theme.selectimage.modalclass.AlbumFile;
import com.prinovik.valentinedayvideomaker.theme.selectimage.modalclass.AlbumFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SelectImageActivity extends AppCompatActivity {
    private FrameLayout adContainerView;
    private AdView mAdView;
    public ImageFolderAdapter image_folder_adapter;
    public ImageSelectAdapter image_select_adapter;
    public ImageView icon_arrow;
    public LinearLayout albumClick;
    public FrameLayout imgBack, imgNext;
    public RecyclerView rv_image_list, all_folder_recyclerview, rv_image_selection;
    public TextView sp_album_name;
    public VideoData videodata;
    public AdapterImageSelect list_image_adapter;
    public ArrayList<AlbumFile> albumFiles;
    public ArrayList<String> img_list;
    public ArrayList<AlbumFolder> folderList;
    public ArrayList<AlbumFolder> albumFolders;
    /**
     * The loop in onCreate reads these columns by index (0 to 6), so reordering this array would
     * put wrong values into each AlbumFile.
     */
    public final String[] projection = new String[]{
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Images.ImageColumns.MIME_TYPE,
            MediaStore.Images.ImageColumns.DATE_ADDED,
            MediaStore.Images.ImageColumns.LATITUDE,
            MediaStore.Images.ImageColumns.LONGITUDE,
            MediaStore.Images.ImageColumns.SIZE
    };
    TextView txt_number_image;
    /**
     * Start slot taken from the intent's "position" extra (default 0) and handed to
     * ImageSelectAdapter.
     */
    public int position;
    /**
     * Cleared in onDestroy, so any callback still queued on it never runs after the activity is
     * gone.
     */
    public Handler mainHandler = new Handler();

    /**
     * All lists start empty, so img_list has size 0 unless the intent supplies one.
     */
    public SelectImageActivity() {
        albumFolders = new ArrayList<>();
        albumFiles = new ArrayList<>();
        img_list = new ArrayList<>();
        folderList = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_activity_select_image);
        imgBack = findViewById(R.id.ib_icon_back);
        imgNext = findViewById(R.id.ib_icon_next);
        txt_number_image = findViewById(R.id.txt_number_image);
        rv_image_list = findViewById(R.id.rv_image_list);
        rv_image_selection = findViewById(R.id.rv_image_selection);
        all_folder_recyclerview = findViewById(R.id.all_folder_recyclerview);
        sp_album_name = findViewById(R.id.sp_album_name);
        albumClick = findViewById(R.id.albumClick);
        icon_arrow = findViewById(R.id.icon_arrow);
        // Toggles the folder grid. A visible grid is hidden and the arrow flips. Otherwise the
        // grid opens, the label resets to the first folder's name, and the adapter is rebound to
        // folderList. get(0) always succeeds here, because onCreate always adds the "All Images"
        // folder.
        albumClick.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (all_folder_recyclerview.getVisibility() == View.VISIBLE) {
                    all_folder_recyclerview.setVisibility(View.GONE);
                    icon_arrow.setBackgroundResource(R.drawable.ic_arrow_drop_up);
                    return;
                }
                icon_arrow.setBackgroundResource(R.drawable.ic_arrow_drop_down);
                sp_album_name.setText(albumFolders.get(0).getName());
                all_folder_recyclerview.setVisibility(View.VISIBLE);
                image_folder_adapter.albumFolders = folderList;
                image_folder_adapter.notifyDataSetChanged();
            }
        });
        // Without extras, videodata stays null, img_list stays the empty list and position stays
        // 0.
        if (getIntent().getExtras() != null) {
            videodata = (VideoData) getIntent().getSerializableExtra("videodata");
            img_list = getIntent().getStringArrayListExtra("img_list");
            position = getIntent().getIntExtra("position", 0);
        }
        rv_image_list.setLayoutManager(new GridLayoutManager(this, 3));
        list_image_adapter = new AdapterImageSelect(this);
        rv_image_list.setAdapter(list_image_adapter);
        rv_image_selection.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        // The slot strip starts at the position passed in; selection state is kept inside
        // ImageSelectAdapter.
        image_select_adapter = new ImageSelectAdapter(this, position);
        rv_image_selection.setAdapter(image_select_adapter);
        image_select_adapter.setImageList(img_list);
        all_folder_recyclerview.setLayoutManager(new GridLayoutManager(this, 3));
        all_folder_recyclerview.setItemAnimator(new DefaultItemAnimator());
        image_folder_adapter = new ImageFolderAdapter(this);
        all_folder_recyclerview.setAdapter(image_folder_adapter);
        // Folders are keyed by bucket name. HashMap accepts a null key, so images with no bucket
        // name gather into one folder.
        HashMap<String, AlbumFolder> imageFolders = new HashMap<>();
        AlbumFolder allImageFolder = new AlbumFolder();
        allImageFolder.setChecked(true);
        allImageFolder.setName("All Images");
        // No selection and no sort order, so every image on external storage comes back. The query
        // can return null, which leaves only the empty "All Images" folder.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, this.projection, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String imageStr = cursor.getString(0);
                String folderStr = cursor.getString(1);
                String mimeTypeStr = cursor.getString(2);
                long addTimeLong = cursor.getLong(3);
                float latitudeFloat = cursor.getFloat(4);
                float longitudeFloat = cursor.getFloat(5);
                long sizeLong = cursor.getLong(6);
                AlbumFile imageFile = new AlbumFile();
                imageFile.setMediaType(1);
                imageFile.setPath(imageStr);
                imageFile.setBucketName(folderStr);
                imageFile.setMimeType(mimeTypeStr);
                imageFile.setAddDate(addTimeLong);
                imageFile.setLatitude(latitudeFloat);
                imageFile.setLongitude(longitudeFloat);
                imageFile.setSize(sizeLong);
                // Each image is added twice, to "All Images" and to its bucket's folder. For
                // example, two images in "Camera" and one in "Download" give All Images 3, Camera
                // 2 and Download 1.
                allImageFolder.addAlbumFile(imageFile);
                AlbumFolder imageFolder = imageFolders.get(folderStr);
                if (imageFolder != null) {
                    imageFolder.addAlbumFile(imageFile);
                } else {
                    AlbumFolder newImageFolder = new AlbumFolder();
                    newImageFolder.setName(folderStr);
                    newImageFolder.addAlbumFile(imageFile);
                    imageFolders.put(folderStr, newImageFolder);
                }
            }
            cursor.close();
        }
        ArrayList<AlbumFolder> albumFolders = new ArrayList<>();
        // Sorting uses AlbumFile's own ordering, while the order of the bucket folders after "All
        // Images" follows HashMap iteration and is not fixed.
        Collections.sort(allImageFolder.getAlbumFiles());
        albumFolders.add(allImageFolder);
        for (Map.Entry<String, AlbumFolder> entry : imageFolders.entrySet()) {
            AlbumFolder imageFolder = entry.getValue();
            Collections.sort(imageFolder.getAlbumFiles());
            albumFolders.add(imageFolder);
        }
        // Replaces the list made in the constructor. folderList then receives the same folder
        // objects one by one, so both lists share them.
        this.albumFolders = albumFolders;
        for (int i = 0; i < this.albumFolders.size(); i++) {
            folderList.add(this.albumFolders.get(i));
        }
        // Always true, since "All Images" is always present. The image grid therefore opens on
        // that folder, even when it is empty.
        if (folderList.size() > 0) {
            albumFiles = this.albumFolders.get(0).getAlbumFiles();
            list_image_adapter.albumFiles = albumFiles;
            list_image_adapter.notifyDataSetChanged();
            sp_album_name.setText(this.albumFolders.get(0).getName());
        }
        // Sends the current slot paths back under "arrays" with RESULT_OK, including any slots the
        // user never changed.
        imgNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent returnIntent = new Intent();
                returnIntent.putStringArrayListExtra("arrays", img_list);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
        // Finishing without setResult gives the caller RESULT_CANCELED, and no list is returned.
        imgBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        // Shows the slot count, for example "Please selected 1-5 photos" when five slots were
        // passed in.
        txt_number_image.setText("Please selected 1-" + img_list.size() + " photos");
        adContainerView = findViewById(R.id.ad_view_container);
        // Posting waits until the container is laid out, so getAdSize can read a real width
        // instead of 0.
        adContainerView.post(new Runnable() {
            public void run() {
                loadBanner();
            }
        });
    }

    /**
     * Builds a new banner each time and empties the container first, so only one AdView is ever
     * attached to it.
     */
    private void loadBanner() {
        mAdView = new AdView(this);
        mAdView.setAdUnitId(getString(R.string.BannerAd));
        adContainerView.removeAllViews();
        adContainerView.addView(mAdView);
        AdSize adSize = getAdSize();
        mAdView.setAdSize(adSize);
        AdRequest adRequest = (new AdRequest.Builder()).build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Converts the container width from pixels to dp for the adaptive banner, and uses the screen
     * width if the container still reports 0. For example, 1080 px at density 2.75 gives 392 dp
     * after truncation.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        float adWidthPixels = adContainerView.getWidth();
        if (adWidthPixels == 0.0F) {
            adWidthPixels = outMetrics.widthPixels;
        }
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    public void onPause() {
        super.onPause();
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Request code 100 ties the crop result to onActivityResult. The current static selectedIndex
     * is sent along as "index".
     */
    public void cropImage(String imagePath) {
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("videodata", videodata);
        intent.putExtra("mUrl", imagePath);
        intent.putExtra("index", ImageSelectAdapter.selectedIndex);
        startActivityForResult(intent, 100);
    }

    /**
     * Ignores every result except code 100 with RESULT_OK and a non-null "cropUrl".
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            String cropUrl = data.getStringExtra("cropUrl");
            if (cropUrl != null) {
                File imgFile = new File(cropUrl);
                // Broadcasts a media scan request so the new cropped file gets indexed.
                Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                scanIntent.setData(Uri.fromFile(imgFile));
                sendBroadcast(scanIntent);
                // Stores the crop in the selected slot, then moves to the next slot unless this is
                // the last one. With three slots, index 0 fills slot 0 and becomes 1, while index
                // 2 fills slot 2 and stays 2.
                img_list.set(ImageSelectAdapter.selectedIndex, cropUrl);
                if (ImageSelectAdapter.selectedIndex < img_list.size() - 1) {
                    ImageSelectAdapter.selectedIndex++;
                }
                // Rebinds the strip so it shows the new path and the moved selection.
                image_select_adapter.setImageList(img_list);
            }
        }
    }

    /**
     * Back simply finishes, so, like the back button, it returns no list.
     */
    public void onBackPressed() {
        finish();
    }

    public void onDestroy() {
        super.onDestroy();
        mainHandler.removeCallbacksAndMessages(null);
    }
}
