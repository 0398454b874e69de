/*
 * Shows the app-wide selection, read through MyApplication's GetSelectedImage on every bind and
 * count, as a reorderable list, and keeps no copy of it. A reorder swaps entries in that list and
 * a removal goes through RemoveImage. After either change the adapter notifies RecyclerView and
 * then the ImageChangeListener, so the host hears of a change only once the list and the views
 * agree. The adapter does not run drags itself: a touch on the handle passes the holder to
 * ArrangeImageInterface.onStartDrag, and the host's moves come back through onItemMove.
 */
package com.prinovik.valentinedayvideomaker.slideshow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.prinovik.valentinedayvideomaker.MyApplication;
import com.prinovik.valentinedayvideomaker.R;
import com.prinovik.valentinedayvideomaker.slideshow.adapter.interfaces.IItemTouchHelperAdapter;
import com.prinovik.valentinedayvideomaker.slideshow.data.ImageData;

import java.util.Collections;

/**
 * The selection in slideshow order. The handle drags an image to another place, the remove button
 * takes it out, and a tap on the image asks to edit it.
 */
public class ArrangeImageAdapter extends RecyclerView.Adapter<ArrangeImageAdapter.ViewHolder> implements IItemTouchHelperAdapter {
    private final Context context;
    private final ArrangeImageInterface arrangeImageInterface;
    private final ImageChangeListener imageChangeListener;
    private final MyApplication myApp;

    public ArrangeImageAdapter(Context context, ArrangeImageInterface arrangeImageInterface, ImageChangeListener imageChangeListener) {
        this.context = context;
        this.arrangeImageInterface = arrangeImageInterface;
        this.imageChangeListener = imageChangeListener;
        this.myApp = MyApplication.MyApp();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.slideshow_item_arrange, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The image is read by position from the shared selection at bind time, so that list must
        // already hold a change before any notify call below runs.
        final ImageData imageData = myApp.GetSelectedImage().get(position);
        Glide.with(context).load(imageData.imagePath).into(holder.iv_thumb);
        holder.iv_thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured at bind, since a swap
                // moves rows without rebinding them.
                arrangeImageInterface.OnEditImage(holder.getAdapterPosition(), String.valueOf(imageData.imageid));
            }
        });
        holder.iv_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NO_POSITION (-1) comes back while the row is being removed or its change is not
                // yet laid out; without this check a quick second tap would pass -1 on to
                // RemoveImage.
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    onItemDismiss(holder.getAdapterPosition());
                }
            }
        });
        holder.iv_drag.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the press that starts the gesture begins a drag. Returning false leaves
                // every event to the handle view and the list.
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    arrangeImageInterface.onStartDrag(holder);
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return myApp.GetSelectedImage().size();
    }

    /**
     * Swapping two entries is the same as moving one when they are neighbours, e.g. from 2 to 3;
     * notifyItemMoved then animates that row instead of rebinding the whole list. Returns true to
     * report that the move was applied.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        Collections.swap(myApp.GetSelectedImage(), fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        imageChangeListener.OnMoveImage();
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        myApp.RemoveImage(position);
        notifyItemRemoved(position);
        // getItemCount is read after RemoveImage, so with five images and position 1 removed the
        // range covers the rows now at 1 to 3, rebinding them to match the shifted list.
        notifyItemRangeChanged(position, getItemCount() - position);
        imageChangeListener.OnRemoveImage();
    }

    /**
     * Implemented by the host: it opens an image for editing by its position and its id as text,
     * and starts a drag for a given holder.
     */
    public interface ArrangeImageInterface {
        void OnEditImage(int position, String id);

        void onStartDrag(RecyclerView.ViewHolder viewHolder);
    }

    /**
     * Called only after the adapter has already been notified of the change.
     */
    public interface ImageChangeListener {
        void OnRemoveImage();

        void OnMoveImage();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_thumb;
        ImageView iv_remove;
        ImageView iv_drag;

        ViewHolder(View view) {
            super(view);
            iv_thumb = view.findViewById(R.id.iv_thumb);
            iv_remove = view.findViewById(R.id.iv_remove);
            iv_drag = view.findViewById(R.id.iv_drag);
        }
    }
}
