/*
 * Treats two entries as the same item when their row order matches; the base class decides whether
 * their contents changed.
 */
package com.zenveria.android.features.workspace

import com.zenveria.android.ui.adapter.ZenveriaDiffUtil

class WorkspaceItemDiff : ZenveriaDiffUtil<WorkspaceItem>() {
    override fun areItemsTheSame(oldItem: WorkspaceItem, newItem: WorkspaceItem): Boolean {
        return oldItem.row.order == newItem.row.order
    }
}
