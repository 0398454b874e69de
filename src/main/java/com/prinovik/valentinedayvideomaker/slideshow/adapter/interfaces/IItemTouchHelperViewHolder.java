package com.prinovik.valentinedayvideomaker.slideshow.adapter.interfaces;

/**
 * Lets a row react when a drag or swipe starts on it and when it ends.
 */
public interface IItemTouchHelperViewHolder {
    void onItemSelected();
    void onItemClear();
}
