package com.prinovik.valentinedayvideomaker.slideshow.view;

import android.view.View;

/**
 * Holds the listener of the picker's panel of selected images (the panel itself is
 * slideshow.custom.SlidingUpPanelLayout).
 */
public class VerticalSlidingPanel {

    /**
     * Each callback gets the panel view for one of its states.
     */
    public interface PanelSlideListener {
        void onPanelAnchored(View panel);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);

        void onPanelShown(View panel);
    }
}
