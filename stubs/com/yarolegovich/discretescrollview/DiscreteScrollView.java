/*
 * Stand-in for com.yarolegovich.discretescrollview.DiscreteScrollView of DiscreteScrollView (not served
 * by Maven Central): a RecyclerView that scrolls item by item. Scrolling always comes to rest with one item
 * centred (the current item); scrollToPosition centres the item; an optional item transformer changes each
 * item view by its distance from the centre as the list scrolls. It lays out its items itself (any
 * layout manager set from outside is replaced).
 */
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer;

public class DiscreteScrollView extends RecyclerView {

    private static final int DEFAULT_TRANSITION_TIME_MILLIS = 300;

    private final CenteringLayoutManager layoutManager;
    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private DiscreteScrollItemTransformer itemTransformer;
    private boolean slideOnFling;
    private int itemTransitionTimeMillis = DEFAULT_TRANSITION_TIME_MILLIS;
    private int clampTransformProgressAfter = 1;

    public DiscreteScrollView(final Context context) {
        this(context, null);
    }

    public DiscreteScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        layoutManager = new CenteringLayoutManager(context);
        super.setLayoutManager(layoutManager);
        snapHelper.attachToRecyclerView(this);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                applyItemTransformation();
            }
        });
    }

    /** The layout is this view's own: the layout manager set here is not used. */
    @Override
    public void setLayoutManager(final LayoutManager layout) {
        if (layoutManager == null) {
            super.setLayoutManager(layout);
        }
    }

    public void setOrientation(final DSVOrientation orientation) {
        layoutManager.setOrientation(orientation.recyclerViewOrientation);
    }

    /** Whether a fling may move over several items (true) or only to the next one (false, the default). */
    public void setSlideOnFling(final boolean slideOnFling) {
        this.slideOnFling = slideOnFling;
    }

    /** How long a smooth scroll takes to move by one item. */
    public void setItemTransitionTimeMillis(final int millis) {
        this.itemTransitionTimeMillis = millis;
    }

    /** The item transformer sees positions no further than this many items from the centre. */
    public void setClampTransformProgressAfter(final int itemCount) {
        if (itemCount < 1) {
            throw new IllegalArgumentException("itemCount must be at least 1");
        }
        this.clampTransformProgressAfter = itemCount;
        applyItemTransformation();
    }

    public void setItemTransformer(final DiscreteScrollItemTransformer transformer) {
        this.itemTransformer = transformer;
        applyItemTransformation();
    }

    /** Adapter position of the item nearest the centre, or NO_POSITION (-1) when there is none. */
    public int getCurrentItem() {
        final View centred = snapHelper.findSnapView(layoutManager);
        return centred == null ? NO_POSITION : getChildAdapterPosition(centred);
    }

    @Override
    public boolean fling(final int velocityX, final int velocityY) {
        if (slideOnFling) {
            return super.fling(velocityX, velocityY);
        }
        final int current = getCurrentItem();
        final int velocity = layoutManager.getOrientation() == HORIZONTAL ? velocityX : velocityY;
        if (current == NO_POSITION || velocity == 0 || getAdapter() == null) {
            return super.fling(velocityX, velocityY);
        }
        final int target = Math.max(0, Math.min(getAdapter().getItemCount() - 1, current + (velocity > 0 ? 1 : -1)));
        smoothScrollToPosition(target);
        return true;
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);
        applyItemTransformation();
    }

    private void applyItemTransformation() {
        if (itemTransformer == null) {
            return;
        }
        final boolean horizontal = layoutManager.getOrientation() == HORIZONTAL;
        final float centre = horizontal
                ? getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f
                : getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            final float size = horizontal ? child.getWidth() : child.getHeight();
            if (size <= 0) {
                continue;
            }
            final float childCentre = horizontal ? (child.getLeft() + child.getRight()) / 2f
                    : (child.getTop() + child.getBottom()) / 2f;
            final float position = (childCentre - centre) / size;
            final float clamped = Math.max(-clampTransformProgressAfter, Math.min(clampTransformProgressAfter, position));
            itemTransformer.transformItem(child, clamped);
        }
    }

    /** Lays the items out in a line, centres the item scrolled to, and times smooth scrolls per item. */
    private final class CenteringLayoutManager extends LinearLayoutManager {

        private int pendingCentredPosition = NO_POSITION;

        CenteringLayoutManager(final Context context) {
            super(context, HORIZONTAL, false);
        }

        @Override
        public void scrollToPosition(final int position) {
            final View laidOut = getChildCount() > 0 ? getChildAt(0) : null;
            if (laidOut != null) {
                // The items are taken to be of one size: centre the item by that size.
                scrollToPositionWithOffset(position, centringOffset(laidOut));
            } else {
                pendingCentredPosition = position;
                super.scrollToPosition(position);
            }
        }

        @Override
        public void onLayoutCompleted(final State state) {
            super.onLayoutCompleted(state);
            if (pendingCentredPosition == NO_POSITION) {
                return;
            }
            final View view = findViewByPosition(pendingCentredPosition);
            if (view == null) {
                return;
            }
            final int position = pendingCentredPosition;
            final int offset = centringOffset(view);
            pendingCentredPosition = NO_POSITION;
            // Not within this layout pass: the new scroll position needs a layout of its own.
            post(() -> scrollToPositionWithOffset(position, offset));
        }

        /** The offset from the start that centres an item of the view's size. */
        private int centringOffset(final View item) {
            final int space = getOrientation() == HORIZONTAL
                    ? getWidth() - getPaddingLeft() - getPaddingRight()
                    : getHeight() - getPaddingTop() - getPaddingBottom();
            final int size = getOrientation() == HORIZONTAL
                    ? getDecoratedMeasuredWidth(item) : getDecoratedMeasuredHeight(item);
            return (space - size) / 2;
        }

        @Override
        public void smoothScrollToPosition(final RecyclerView recyclerView, final State state, final int position) {
            final LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
                @Override
                protected float calculateSpeedPerPixel(final DisplayMetrics displayMetrics) {
                    final View child = getChildCount() > 0 ? getChildAt(0) : null;
                    final int itemSize = child == null ? 0
                            : getOrientation() == HORIZONTAL ? child.getWidth() : child.getHeight();
                    return itemSize > 0 ? (float) itemTransitionTimeMillis / itemSize
                            : super.calculateSpeedPerPixel(displayMetrics);
                }

                @Override
                public int calculateDtToFit(final int viewStart, final int viewEnd, final int boxStart,
                                            final int boxEnd, final int snapPreference) {
                    // Bring the item's centre to the centre of the list.
                    return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
                }
            };
            scroller.setTargetPosition(position);
            startSmoothScroll(scroller);
        }
    }
}
