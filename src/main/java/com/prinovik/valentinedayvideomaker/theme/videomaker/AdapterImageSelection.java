/*
 * Shows the image files of one folder as thumbnails and reports taps by position to a listener.
 * The constructor scans the folder once, keeping absolute paths whose names contain "img_" and
 * sorting them. Each bind decodes its file into the thumbnail and shows an edit marker only for
 * paths containing the app's package name. The position given to the listener indexes image_list.
 */
package com.prinovik.valentinedayvideomaker.theme.videomaker;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.prinovik.valentinedayvideomaker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class AdapterImageSelection extends RecyclerView.Adapter<AdapterImageSelection.MyViewHolder> {
    public Activity activity;
    public ImageSelectionInterface listener;
    public ArrayList<String> image_list = new ArrayList<>();

    public interface ImageSelectionInterface {
        void OnImageSelectionClick(int position);
    }

    public AdapterImageSelection(Activity activity, String dirPath, ImageSelectionInterface imageSelectionInterface) {
        this.activity = activity;
        this.listener = imageSelectionInterface;
        // Concatenating with "" turns a null dirPath into the path "null" instead of a
        // NullPointerException from the File constructor.
        File dir = new File("" + dirPath);
        // A folder that does not exist leaves the list empty and the adapter shows no rows.
        if (dir.exists()) {
            // listFiles() returns null if the path is not a directory or cannot be read. The loop
            // then runs over no files.
            File[] listFiles = dir.listFiles();
            for (File file : listFiles != null ? listFiles : new File[0]) {
                // A name matches if "img_" appears anywhere in it, not only at the start.
                if (file.getName().contains("img_")) {
                    this.image_list.add(file.getAbsolutePath());
                }
            }
            // listFiles() has no defined order, so the slots are sorted by name.
            Collections.sort(this.image_list);
        }
    }

    @Override
    public int getItemCount() {
        if (this.image_list != null) {
            return this.image_list.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(MyViewHolder myViewHolder, final int i) {
        // The whole file is decoded on every bind with default options. decodeFile returns null
        // for a file it cannot decode, which clears the image.
        myViewHolder.iv_selected.setImageBitmap(BitmapFactory.decodeFile(this.image_list.get(i), new BitmapFactory.Options()));
        // INVISIBLE rather than GONE keeps the marker's space, so rows without it keep the same
        // layout.
        if (!this.image_list.get(i).contains(this.activity.getPackageName())) {
            myViewHolder.iv_selected_edit.setVisibility(View.INVISIBLE);
        } else {
            myViewHolder.iv_selected_edit.setVisibility(View.VISIBLE);
        }
        myViewHolder.iv_selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is captured at bind time and is an index into image_list.
                AdapterImageSelection.this.listener.OnImageSelectionClick(i);
            }
        });
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.theme_adapter_image_selection, viewGroup, false));
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_selected;
        public ImageView iv_selected_edit;

        public MyViewHolder(View view) {
            super(view);
            this.iv_selected_edit = view.findViewById(R.id.iv_selected_edit);
            this.iv_selected = view.findViewById(R.id.iv_selected);
        }
    }
}
