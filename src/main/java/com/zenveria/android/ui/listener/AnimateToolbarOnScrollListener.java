package com.zenveria.android.ui.listener;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

/**
 * A listener that shows/hides a toolbar based on the scroll state of a list view.
 */
public class AnimateToolbarOnScrollListener implements OnScrollListener {

    /**
     * Milliseconds to wait after the list goes idle before snapping the toolbar. The snap is
     * skipped if scrolling resumed in the meantime.
     */
    private static final long IDLE_DELAY = 100;

    private final View toolbar;
    private int lastState;
    private int lastFlingVisibleItem;
    private int previousFirstVisibleItem;
    private float lastTop;
    /**
     * True only while a touch scroll is in progress; onScroll moves the toolbar only while it is
     * set.
     */
    private boolean canAnimate;

    /**
     * Constructs a new listener
     *
     * @param toolbar the toolbar that should be shown/hidden
     */
    public AnimateToolbarOnScrollListener(final View toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        lastState = scrollState;
        int firstVisibleItem = view.getFirstVisiblePosition();

        // Cancels any running snap so the finger drives the translation directly.
        if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            // start tracking onScroll
            toolbar.clearAnimation();
            canAnimate = true;
        } else if (scrollState == OnScrollListener.SCROLL_STATE_FLING) {
            // stop tracking onScroll (snap to final position)
            canAnimate = false;
            // If we flung further
            if (firstVisibleItem != lastFlingVisibleItem) {
                toolbar.clearAnimation();
                // The first visible index grew, so the list moved further into its content and the
                // toolbar hides fully. Otherwise it is shown fully.
                toolbar.animate().translationY(firstVisibleItem > lastFlingVisibleItem ? -toolbar.getHeight() : 0);
            }
            lastFlingVisibleItem = firstVisibleItem;
        } else if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            // wait a short period, then check that the toolbar has reached its final state
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Another scroll started during the delay, so that scroll is left to handle
                    // the toolbar.
                    if (lastState == OnScrollListener.SCROLL_STATE_IDLE) {
                        finalizeTranslation();
                    }
                }
            }, IDLE_DELAY);
        }

        // Records the position on every state change, so the next fling compares against it.
        lastFlingVisibleItem = firstVisibleItem;
    }

    /**
     * Snaps a partly shown toolbar to its nearest end. With height 100: a translation of -60 hides
     * it (-100) and -30 shows it (0). At the first item (previousFirstVisibleItem 0) it always
     * ends shown.
     */
    private void finalizeTranslation() {
        canAnimate = false;
        //Gets last toolbar translation
        float translation = toolbar.getTranslationY();
        float height = toolbar.getHeight();
        boolean hasScrolledPastToolbar = previousFirstVisibleItem > 0;
        //if the toolbar is not entirely shown, and not entirely hidden
        //unless the list is back at its first item
        if (translation != 0 && (translation != -height || !hasScrolledPastToolbar)) {
            // True when more than half of the toolbar is hidden.
            boolean translationLessThanToolbarHeight = -translation > height / 2;
            boolean hideToolbar =  translationLessThanToolbarHeight && hasScrolledPastToolbar;
            toolbar.animate().translationY(hideToolbar ? -height : 0);
        }
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        View topChild = view.getChildAt(0);
        if (topChild == null) {
            // Empty view.
            return;
        }
        float top = topChild.getTop();
        // Offsets compare only while the same item stays on top; when the top item changes, this
        // event gives dy 0.
        float dy = previousFirstVisibleItem == firstVisibleItem ? top - lastTop : 0;
        lastTop = top;
        previousFirstVisibleItem = firstVisibleItem;
        if (dy == 0 || !canAnimate) {
            // Not moving or we're not tracking scroll.
            return;
        }

        float toolbarTranslation = toolbar.getTranslationY();
        float toolbarHeight = toolbar.getHeight();
        // A positive dy means the content moved down, which pulls the toolbar back into view.
        boolean moveUp = dy > 0;
        boolean moveDown = !moveUp;
        boolean topOfListReached = toolbarTranslation == 0;
        boolean bottomOfToolbarReached = -toolbarTranslation == toolbarHeight;

        // Already fully shown and moving to show, or already fully hidden and moving to hide.
        if (topOfListReached && moveUp || bottomOfToolbarReached && moveDown) {
            // Exceeded limits.
            return;
        }

        // Keeps the translation within [-height, 0].
        float newToolbarTranslation = toolbarTranslation + dy;
        if (newToolbarTranslation > 0) {
            // Reached the top of the toolbar;
            toolbar.setTranslationY(0);
        } else if (-newToolbarTranslation > toolbarHeight) {
            // Reached the bottom of the toolbar;
            if (toolbarTranslation != -toolbarHeight) {
                toolbar.setTranslationY(-toolbarHeight);
            }
        } else {
            if (canAnimate) {
                toolbar.setTranslationY(newToolbarTranslation);
            }
        }
    }
}
