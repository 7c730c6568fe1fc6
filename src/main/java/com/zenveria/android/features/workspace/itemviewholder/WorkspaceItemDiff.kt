package com.zenveria.android.features.workspace.itemviewholder

import com.zenveria.android.pieces.AbstractElement
import com.zenveria.android.ui.adapter.ZenveriaDiffUtil

/**
 * Diff of the elements shown inside one section (items, folder children, search results, navigation items);
 * not to be confused with [com.zenveria.android.features.workspace.WorkspaceItemDiff], the diff of the page rows.
 */
class WorkspaceItemDiff : ZenveriaDiffUtil<AbstractElement>() {
    // Elements are equal when kind, slug, content source and user match
    override fun areItemsTheSame(oldItem: AbstractElement, newItem: AbstractElement): Boolean {
        return oldItem == newItem
    }

    override fun areContentsTheSame(oldItem: AbstractElement, newItem: AbstractElement): Boolean {
        return oldItem == newItem && oldItem.title == newItem.title && oldItem.imageUrl == newItem.imageUrl
    }
}
