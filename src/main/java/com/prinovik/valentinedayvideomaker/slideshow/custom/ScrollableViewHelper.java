/*
 * Estimates, for a ScrollView, ListView or RecyclerView, either how far the content has scrolled
 * from its top or how many pixels of content remain below the visible area. The isSlidingToRight
 * flag picks between the two. The list estimates assume every row is as tall as the single child
 * they sample. A null view, a view of any other type, a list with no laid-out children or a list
 * without an adapter all yield 0.
 */
package com.prinovik.valentinedayvideomaker.slideshow.custom;

import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

public class ScrollableViewHelper {

    public int getScrollableViewScrollPosition(View scrollableView, boolean isSlidingToRight) {
        int scrollPosition = 0;

        if (scrollableView == null) {
            return 0;
        }

        if (scrollableView instanceof ScrollView) {
            if (isSlidingToRight) {
                // true gives the offset from the top; false gives the pixels still hidden below
                // the viewport.
                scrollPosition = scrollableView.getScrollY();
            } else {
                ScrollView scrollViewCast = (ScrollView) scrollableView;
                View child = scrollViewCast.getChildAt(0);
                // The ScrollView must have a child here. Remaining space is the child's bottom
                // minus the viewport's scrolled bottom: child bottom 2000, height 800 and scrollY
                // 700 leave 500.
                int extraSpace = child.getBottom()
                        - (scrollViewCast.getHeight() + scrollViewCast.getScrollY());
                scrollPosition = extraSpace;
            }
        } else if (scrollableView instanceof ListView) {
            ListView listViewCast = (ListView) scrollableView;

            if (listViewCast.getChildCount() > 0) {
                if (listViewCast.getAdapter() == null) {
                    return 0;
                }

                if (isSlidingToRight) {
                    View topChild = listViewCast.getChildAt(0);

                    // Rows above are approximated as the first visible index times the top row's
                    // height, plus the part of the top row scrolled off: index 3, height 100 and
                    // top -40 give 340.
                    scrollPosition = listViewCast.getFirstVisiblePosition() * topChild.getHeight()
                            - topChild.getTop();
                } else {
                    View bottomChild = listViewCast
                            .getChildAt(listViewCast.getChildCount() - 1);

                    // Unshown rows below the last visible one are multiplied by the bottom row's
                    // height, then bottomChild's bottom minus the list's bottom is added: 20
                    // items, last visible 9, height 100 and a difference of 30 give 1030.
                    int extraSpace = (listViewCast.getAdapter().getCount()
                            - listViewCast.getLastVisiblePosition() - 1)
                            * bottomChild.getHeight()
                            + bottomChild.getBottom() - listViewCast.getBottom();

                    scrollPosition = extraSpace;
                }
            }
        } else if (scrollableView instanceof RecyclerView) {
            RecyclerView recyclerViewCast = (RecyclerView) scrollableView;
            if (recyclerViewCast.getChildCount() > 0) {
                RecyclerView.LayoutManager layoutManager = recyclerViewCast.getLayoutManager();

                if (recyclerViewCast.getAdapter() == null) {
                    return 0;
                }

                if (isSlidingToRight) {
                    View topChild = recyclerViewCast.getChildAt(0);
                    // Same top-offset estimate as the ListView case, but with decorated sizes so
                    // item decorations count toward each row's height.
                    scrollPosition = recyclerViewCast.getChildLayoutPosition(topChild)
                            * layoutManager.getDecoratedMeasuredHeight(topChild)
                            - layoutManager.getDecoratedTop(topChild);
                } else {
                    View bottomChild = recyclerViewCast
                            .getChildAt(recyclerViewCast.getChildCount() - 1);

                    // Below-viewport estimate as in the ListView case, using layout positions, the
                    // adapter's item count and decorated measurements.
                    int extraSpace = (recyclerViewCast.getAdapter().getItemCount()
                            - recyclerViewCast.getChildLayoutPosition(bottomChild) - 1)
                            * layoutManager.getDecoratedMeasuredHeight(bottomChild)
                            + layoutManager.getDecoratedBottom(bottomChild)
                            - recyclerViewCast.getBottom();

                    scrollPosition = extraSpace;
                }
            }
        }

        return scrollPosition;
    }
}
