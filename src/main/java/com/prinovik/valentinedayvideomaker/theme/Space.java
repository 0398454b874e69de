/*
 * Adds horizontal gaps between RecyclerView items. The first item gets only firstLeftOffset, the
 * last item gets spacing on its left plus lastRightOffset on its right, and every other item gets
 * spacing on its left.
 */
package com.prinovik.valentinedayvideomaker.theme;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class Space extends RecyclerView.ItemDecoration {
    public final int spacing, firstLeftOffset, lastRightOffset;

    public Space(int spacing, int firstLeftOffset, int lastRightOffset) {
        this.spacing = spacing;
        this.firstLeftOffset = firstLeftOffset;
        this.lastRightOffset = lastRightOffset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With no adapter there is no item count to find the last item, so no offsets are set.
        if (parent.getAdapter() == null) {
            return;
        }
        // This is tested before the last-item case, so a one-item list gets only firstLeftOffset
        // and never lastRightOffset.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = firstLeftOffset;
        } else if ((parent.getAdapter().getItemCount() - 1) == parent.getChildAdapterPosition(view)) {
            outRect.left = spacing;
            outRect.right = lastRightOffset;
        } else {
            outRect.left = spacing;
        }
    }
}
