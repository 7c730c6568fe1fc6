/*
 * Inflates the empty workspace layout. updateUI and clearUI do nothing, so the layout looks the
 * same for every item and needs no reset when recycled.
 */
package com.zenveria.android.features.workspace.itemviewholder

import android.view.ViewGroup

import com.zenveria.android.R
import com.zenveria.android.features.workspace.WorkspaceItem
import com.zenveria.android.features.workspace.WorkspacePageViewModel

class WorkspaceItemEmptyViewHolder(
    parent: ViewGroup,
    viewModel: WorkspacePageViewModel
) : WorkspaceItemViewHolder(
    R.layout.workspace_page_row_item_empty,
    parent,
    viewModel
) {

    override fun updateUI(data: WorkspaceItem) { }

    override fun clearUI() { }

}
