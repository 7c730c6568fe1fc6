/*
 * Wraps the holder so that calling this object with an element forwards it to selectOrClickItem.
 */
package com.zenveria.android.features.workspace.itemviewholder

import com.zenveria.android.pieces.AbstractElement

internal class SelectOrClickNavigationItem(private val holder: WorkspaceItemNavigationViewHolder) : (AbstractElement) -> Unit {
    override fun invoke(item: AbstractElement) {
        holder.selectOrClickItem(item)
    }
}
