package com.prinovik.valentinedayvideomaker.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager whose smooth-scroll request hands a target position to a smooth scroller
 * whose callbacks all do nothing.
 */
public class CenterLayoutManager extends LinearLayoutManager {

    /**
     * Creates a LinearLayoutManager with the given orientation.
     *
     * @param context       Current context, not used.
     * @param orientation   Layout orientation.
     * @param reverseLayout When set to true, layouts from end to start.
     */
    public CenterLayoutManager(Context context, int orientation, boolean reverseLayout) {
        // The context is ignored; only orientation and direction are passed on.
        super(orientation, reverseLayout);
    }

    public CenterLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void X0(RecyclerView recyclerView, RecyclerView.y state, final int position) {

        // Every callback is empty, so any motion comes only from the base scroller given the
        // target position below.
        RecyclerView.x smoothScroller = new RecyclerView.x() {

            @Override
            public void e() {
            }

            @Override
            public void f(View view, RecyclerView.y state, RecyclerView.x.a_2 action) {
            }


            @Override
            public void d() {

            }

            @Override
            public void c(int dx, int dy, RecyclerView.y state, RecyclerView.x.a_2 action) {

            }

        };
        // The target position must be set before the scroller is started.
        smoothScroller.a = position;
        Y0(smoothScroller);
    }
}
