/*
 * Lays out a main child and a bottom panel whose visible height follows slideOffset: the panel's
 * minimum height at 0, its full measured height at 1. setPanelState and finger drags both write
 * slideOffset, request a new layout and call every PanelSlideListener; state callbacks fire only
 * when the state actually changes. onInterceptTouchEvent tracks a press on the drag view but
 * leaves it to the children, so a tap still reaches the drag view's click handler. Only a vertical
 * move past the touch slop takes the gesture over for onTouchEvent.
 */
package com.prinovik.valentinedayvideomaker.slideshow.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A layout of two children: the main content, and a panel that slides up over it from the bottom.
 * Collapsed, the panel shows only its top, as tall as its android:minHeight; expanded, all of it.
 * Tapping the drag view toggles the panel, and dragging it moves the panel with the finger.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    /**
     * DRAGGING is set only during a finger drag; ANCHORED is laid out like EXPANDED, and HIDDEN
     * places the panel fully below the bottom edge.
     */
    public enum PanelState {
        EXPANDED,
        COLLAPSED,
        ANCHORED,
        HIDDEN,
        DRAGGING
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    /**
     * Copy-on-write, so a listener can add listeners during a callback without breaking the loop
     * that is calling it.
     */
    private final List<PanelSlideListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * The platform's scaled distance a finger must move before the motion counts as a drag rather
     * than a tap.
     */
    private final int touchSlop;
    private PanelState panelState = PanelState.COLLAPSED;
    /**
     * 0 when collapsed, 1 when expanded.
     */
    private float slideOffset = 0f;
    private View dragView;
    /**
     * True from a press on the drag view until the finger lifts; only then does onTouchEvent act.
     */
    private boolean tracking = false;
    /**
     * Set once the vertical move has passed touchSlop; it decides whether a release snaps the
     * panel.
     */
    private boolean dragging = false;
    /**
     * The press's y and the offset at that moment; drag offsets are measured from them.
     */
    private float downY;
    private float downOffset;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        listeners.add(listener);
    }

    /**
     * The view that toggles the panel on a tap and moves it on a drag.
     */
    public void setDragView(View view) {
        dragView = view;
        // A tap toggles the panel: EXPANDED or ANCHORED collapse, and any other state, HIDDEN
        // included, expands.
        dragView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (panelState == PanelState.EXPANDED || panelState == PanelState.ANCHORED) {
                    setPanelState(PanelState.COLLAPSED);
                } else {
                    setPanelState(PanelState.EXPANDED);
                }
            }
        });
    }

    public PanelState getPanelState() {
        return panelState;
    }

    public void setPanelState(PanelState state) {
        // null and DRAGGING are refused; DRAGGING is set only by the touch code.
        if (state == null || state == PanelState.DRAGGING) {
            return;
        }
        // The offset is set before the listeners run so that they see the new value; onPanelSlide
        // fires even when the state is unchanged.
        slideOffset = (state == PanelState.EXPANDED || state == PanelState.ANCHORED) ? 1f : 0f;
        requestLayout();
        for (PanelSlideListener listener : listeners) {
            listener.onPanelSlide(getPanel(), slideOffset);
        }
        changeState(state);
    }

    private void changeState(PanelState state) {
        // A same-state call stops here, so a run of drag moves reports DRAGGING only once.
        if (panelState == state) {
            return;
        }
        PanelState previous = panelState;
        panelState = state;
        for (PanelSlideListener listener : listeners) {
            listener.onPanelStateChanged(getPanel(), previous, state);
        }
    }

    private View getPanel() {
        // The panel is the second child; with fewer than two children it is null and the collapsed
        // height is 0.
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    private int getCollapsedHeight() {
        return getPanel() != null ? getPanel().getMinimumHeight() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // The main child is shortened by the collapsed height so the collapsed panel does not
            // cover it, while the panel gets the full height. Example: 1920 px high with minHeight
            // 120 gives a main child 1800 px tall.
            int childHeight = i == 0 ? height - getCollapsedHeight() : height;
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY), 0, child.getLayoutParams().height));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        if (getChildCount() > 0) {
            View main = getChildAt(0);
            main.layout(0, 0, main.getMeasuredWidth(), main.getMeasuredHeight());
        }
        View panel = getPanel();
        if (panel != null) {
            int collapsed = getCollapsedHeight();
            // Example: panel measured 800, minHeight 120, slideOffset 0.5 gives 120 + 680 × 0.5 =
            // 460 px visible, so the panel's top sits 460 px above the bottom edge and the rest
            // lies below it.
            int visible = panelState == PanelState.HIDDEN ? 0 : (int) (collapsed + (panel.getMeasuredHeight() - collapsed) * slideOffset);
            panel.layout(0, height - visible, panel.getMeasuredWidth(), height - visible + panel.getMeasuredHeight());
        }
    }

    private boolean isDragViewUnder(float x, float y) {
        if (dragView == null) {
            return false;
        }
        int[] viewLocation = new int[2];
        int[] parentLocation = new int[2];
        dragView.getLocationOnScreen(viewLocation);
        getLocationOnScreen(parentLocation);
        // Touch coordinates are relative to this layout; adding its screen position lets them be
        // compared with the drag view's screen rectangle, however deeply the drag view is nested.
        float screenX = parentLocation[0] + x;
        float screenY = parentLocation[1] + y;
        return screenX >= viewLocation[0] && screenX < viewLocation[0] + dragView.getWidth()
                && screenY >= viewLocation[1] && screenY < viewLocation[1] + dragView.getHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A hidden panel never starts tracking, so it cannot be dragged.
                tracking = panelState != PanelState.HIDDEN && isDragViewUnder(ev.getX(), ev.getY());
                dragging = false;
                downY = ev.getY();
                downOffset = slideOffset;
                // Returning false at the press lets the children receive it, so a tap on the drag
                // view still reaches its click listener.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (tracking && Math.abs(ev.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                // Once this returns true, the children get a cancel and the rest of the gesture
                // comes to onTouchEvent.
                return dragging;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!tracking || getPanel() == null) {
            return false;
        }
        // The distance in pixels the panel travels between collapsed and expanded; when it is 0,
        // moves change nothing.
        int range = getPanel().getMeasuredHeight() - getCollapsedHeight();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (range > 0) {
                    // Example: range 680, downOffset 0, finger moved 340 px up gives 0 + 340 / 680
                    // = 0.5. The clamp to 0..1 stops an overshoot at either end.
                    slideOffset = Math.max(0f, Math.min(1f, downOffset + (downY - ev.getY()) / range));
                    requestLayout();
                    for (PanelSlideListener listener : listeners) {
                        listener.onPanelSlide(getPanel(), slideOffset);
                    }
                    changeState(PanelState.DRAGGING);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                if (dragging) {
                    dragging = false;
                    // Snaps to the nearer end: above 0.5 expands, otherwise collapses, which also
                    // replaces DRAGGING. A release without a drag leaves the state to the click
                    // listener.
                    setPanelState(slideOffset > 0.5f ? PanelState.EXPANDED : PanelState.COLLAPSED);
                }
                return true;
            default:
                // Returning true keeps the rest of the gesture coming here, including a press that
                // no child took.
                return true;
        }
    }
}
