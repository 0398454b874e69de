package com.prinovik.valentinedayvideomaker.slideshow.adapter.interfaces;

/**
 * Receives row moves and swipe dismissals, by adapter position, from
 * SimpleItemTouchHelperCallback.
 */
public interface IItemTouchHelperAdapter {
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
