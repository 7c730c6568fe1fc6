/*
 * Stand-in for com.yarolegovich.discretescrollview.DSVOrientation of DiscreteScrollView (not served by
 * Maven Central): the direction a DiscreteScrollView scrolls in.
 */
package com.yarolegovich.discretescrollview;

import androidx.recyclerview.widget.RecyclerView;

public enum DSVOrientation {

    HORIZONTAL(RecyclerView.HORIZONTAL),
    VERTICAL(RecyclerView.VERTICAL);

    final int recyclerViewOrientation;

    DSVOrientation(final int recyclerViewOrientation) {
        this.recyclerViewOrientation = recyclerViewOrientation;
    }
}
