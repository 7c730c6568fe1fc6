/*
 * Stand-in for com.yarolegovich.discretescrollview.transform.DiscreteScrollItemTransformer of
 * DiscreteScrollView (not served by Maven Central): changes an item view by how far it is from the
 * current (centred) item.
 */
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {

    /**
     * @param item     an item view of the DiscreteScrollView
     * @param position the item's distance from the centre, in items: 0 for the centred item, negative
     *                 before it, positive after it (clamped by DiscreteScrollView.setClampTransformProgressAfter)
     */
    void transformItem(View item, float position);
}
