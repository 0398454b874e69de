package com.prinovik.valentinedayvideomaker.slideshow.adapter;

import android.view.View;

/**
 * Told about a click on an item of the picker's lists, with the item.
 */
public interface OnItemClickListner {
    /**
     * The item is an Object so one listener type serves lists of any item type.
     */
    void onItemClick(View view, Object item);
}
