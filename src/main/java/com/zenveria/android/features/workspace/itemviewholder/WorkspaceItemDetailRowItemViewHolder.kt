/*
 * Binds a workspace item into the detail row layout, which the adapter uses for the table display
 * type. All behaviour comes from WorkspaceItemItemsItemViewHolder.
 */
package com.zenveria.android.features.workspace.itemviewholder

import android.view.ViewGroup

import com.zenveria.android.R
import com.zenveria.android.features.workspace.WorkspacePageViewModel
import com.zenveria.android.pieces.AbstractElement

class WorkspaceItemDetailRowItemViewHolder(
    viewModel: WorkspacePageViewModel,
    parent: ViewGroup,
    onItemClick: (AbstractElement) -> Unit
) : WorkspaceItemItemsItemViewHolder(
    viewModel,
    R.layout.workspace_page_row_item_items_detail_row_item,
    parent,
    onItemClick
)
