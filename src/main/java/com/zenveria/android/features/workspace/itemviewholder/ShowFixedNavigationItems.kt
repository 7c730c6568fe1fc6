/*
 * Makes the parent view visible, then hands each item and its zero-based position to the loader in
 * list order.
 */
package com.zenveria.android.features.workspace.itemviewholder

import android.view.View
import com.zenveria.android.pieces.AbstractElement

internal class ShowFixedNavigationItems(
    private val parent: View,
    private val itemViewLoader: (Int, AbstractElement) -> Unit
) : (List<AbstractElement>) -> Unit {
    override fun invoke(items: List<AbstractElement>) {
        parent.visibility = View.VISIBLE
        // With an empty list the parent is still made visible, but no item is loaded.
        items.forEachIndexed { index, item -> itemViewLoader.invoke(index, item) }
    }
}
