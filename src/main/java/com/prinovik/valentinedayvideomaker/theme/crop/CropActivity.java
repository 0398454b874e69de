/*
 * Loads the picked image scaled to at most 1280 px a side, reads the pixel size of the theme's
 * placeholder for the chosen slot, and cuts the largest centred region with that ratio. Done
 * writes the cut as a JPEG into the app's file folder and returns its path; back closes without a
 * result.
 */
package com.prinovik.valentinedayvideomaker.theme.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Size;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.prinovik.valentinedayvideomaker.GeneralValues;
import com.prinovik.valentinedayvideomaker.R;
import com.prinovik.valentinedayvideomaker.slideshow.BitmapOperation;
import com.prinovik.valentinedayvideomaker.theme.model.VideoData;
import com.prinovik.valentinedayvideomaker.theme.videomaker.AdapterImageSelection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the picked photo (mUrl) to the aspect ratio of the theme's placeholder in slot index,
 * centred, and returns the saved crop as cropUrl.
 */
public class CropActivity extends AppCompatActivity {
    public VideoData videodata;
    public String mUrl;
    public int index;
    public Bitmap cropBitmap;
    ImageView iv_crop;
    FrameLayout imgBack, imgDone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_activity_crop);
        iv_crop = findViewById(R.id.iv_crop);
        imgBack = findViewById(R.id.ib_icon_back);
        imgDone = findViewById(R.id.ib_icon_done);
        // The three extras come from the starting intent; index falls back to 0 when absent.
        videodata = (VideoData) getIntent().getSerializableExtra("videodata");
        mUrl = getIntent().getStringExtra("mUrl");
        index = getIntent().getIntExtra("index", 0);

        BitmapOperation bitmapOperation = new BitmapOperation(this);
        Bitmap bitmap = bitmapOperation.getBitmapFromPath(mUrl, 1280, 1280);
        // An image that cannot be decoded ends the screen before any listener is set, leaving the
        // default cancelled result.
        if (bitmap == null) {
            Toast.makeText(this, R.string.image_not_exist, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The slots are listed the same way the editor lists them, so index names the same file.
        Size frame = bitmapOperation.getImageSize(new AdapterImageSelection(this, videodata.getDirPath(), null).image_list.get(index));
        cropBitmap = centerCrop(bitmap, frame.getWidth(), frame.getHeight());
        iv_crop.setImageBitmap(cropBitmap);

        imgBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        imgDone.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                saveCrop();
            }
        });
    }

    /**
     * The largest centred part of the bitmap with the ratio frameWidth:frameHeight. A frame with no
     * size keeps the whole bitmap.
     */
    public static Bitmap centerCrop(Bitmap bitmap, int frameWidth, int frameHeight) {
        if (frameWidth <= 0 || frameHeight <= 0) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Ratios are compared by cross-multiplying in long, which avoids float error and int
        // overflow. For example, a 1200x800 bitmap with a 720x1280 frame gives 1200·1280 >
        // 800·720, so width becomes 800·720/1280 = 450, and a 450x800 cut is taken at x = 375, y =
        // 0.
        if ((long) width * frameHeight > (long) height * frameWidth) {
            width = (int) ((long) height * frameWidth / frameHeight);
        } else {
            height = (int) ((long) width * frameHeight / frameWidth);
        }
        // Math.max keeps each side at least 1 px when a very thin ratio would round one side to 0.
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, Math.max(width, 1), Math.max(height, 1));
    }

    public void saveCrop() {
        // The time-based name gives every crop its own file, so earlier crops are not overwritten.
        File file = new File(GeneralValues.GetFileDirPath(this), "Crop_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Any write failure is shown as lack of storage, and the screen stays open for another
            // try.
            cropBitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.storage_space_not_enough, Toast.LENGTH_SHORT).show();
            return;
        }
        // The caller reads the saved file's path from the "cropUrl" extra.
        setResult(RESULT_OK, new Intent().putExtra("cropUrl", file.getAbsolutePath()));
        finish();
    }
}
