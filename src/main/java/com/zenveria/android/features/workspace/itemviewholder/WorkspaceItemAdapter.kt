/*
 * Creates view holders for workspace items based on one display type fixed at construction, so
 * every item in a given adapter uses the same holder class. Item diffing comes from
 * WorkspaceItemDiff through ZenveriaRecyclerAdapter. Each holder gets the shared view model and
 * the click callback.
 */
package com.zenveria.android.features.workspace.itemviewholder

import android.view.ViewGroup

import com.zenveria.android.features.workspace.WorkspacePageViewModel
import com.zenveria.android.pieces.AbstractElement
import com.zenveria.android.ui.adapter.ZenveriaRecyclerAdapter

class WorkspaceItemAdapter(
    private val viewModel: WorkspacePageViewModel,
    private val displayType: ItemsDisplayType,
    private val onItemClick: (AbstractElement) -> Unit
): ZenveriaRecyclerAdapter<AbstractElement, WorkspaceItemItemsItemViewHolder>(WorkspaceItemDiff()) {

    /**
     * viewType is ignored, and the holder class depends only on displayType.
     */
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): WorkspaceItemItemsItemViewHolder = when (displayType) {
        ItemsDisplayType.Table -> {
            WorkspaceItemDetailRowItemViewHolder(viewModel, parent, onItemClick)
        }
        is ItemsDisplayType.Grid -> {
            when (val t = displayType.type) {
                // Standard and folder grids share the same detail layout.
                ItemsDisplayType.GridType.Standard, ItemsDisplayType.GridType.Folder -> {
                    WorkspaceItemDetailItemViewHolder(viewModel, parent, onItemClick)
                }
                is ItemsDisplayType.GridType.Centered -> {
                    // A centered grid passes its static style through to the holder.
                    WorkspaceItemStaticNavigationItemViewHolder(t.type, viewModel, parent, onItemClick)
                }
            }
        }
        is ItemsDisplayType.Dynamic -> {
            WorkspaceItemDynamicNavigationItemViewHolder(viewModel, parent, onItemClick)
        }
    }
}
