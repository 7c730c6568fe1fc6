/*
 * Maps sections to view holders. getItemViewType returns the ordinal of the section's
 * WorkspacePageSectionType, and onCreateViewHolder maps that ordinal back to a holder class. Every
 * holder receives the page view model. Only the Items, Folder, Search and Navigation holders also
 * receive onItemClick, so only those can report a tapped element. The list is diffed with
 * WorkspaceItemDiff.
 */
package com.zenveria.android.features.workspace

import android.view.ViewGroup
import com.zenveria.android.features.workspace.itemviewholder.WorkspaceItemEmbedViewHolder
import com.zenveria.android.features.workspace.itemviewholder.WorkspaceItemEmptyViewHolder
import com.zenveria.android.features.workspace.itemviewholder.WorkspaceItemFolderViewHolder
import com.zenveria.android.features.workspace.itemviewholder.WorkspaceItemHTMLViewHolder
import com.zenveria.android.features.workspace.itemviewholder.WorkspaceItemImageViewHolder
import com.zenveria.android.features.workspace.itemviewholder.WorkspaceItemItemsViewHolder
import com.zenveria.android.features.workspace.itemviewholder.WorkspaceItemNavigationViewHolder
import com.zenveria.android.features.workspace.itemviewholder.WorkspaceItemSearchViewHolder
import com.zenveria.android.features.workspace.itemviewholder.WorkspaceItemTextViewHolder
import com.zenveria.android.features.workspace.itemviewholder.WorkspaceItemVideoViewHolder
import com.zenveria.android.features.workspace.itemviewholder.WorkspaceItemViewHolder
import com.zenveria.android.network.rest.workspaces.WorkspacePageSectionType
import com.zenveria.android.pieces.AbstractElement
import com.zenveria.android.ui.adapter.ZenveriaRecyclerAdapter

class WorkspaceItemAdapter(private val viewModel: WorkspacePageViewModel, private val onItemClick: (AbstractElement) -> Unit) :
    ZenveriaRecyclerAdapter<WorkspaceItem, WorkspaceItemViewHolder>(WorkspaceItemDiff()) {

    override fun getItemViewType(position: Int): Int {
        // An item with no section, or a section with no type, gets -1. View types follow the
        // enum's declaration order, and both methods read the same ordinals, so they always agree.
        return getItem(position).item?.type?.ordinal ?: -1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WorkspaceItemViewHolder {
        return when (viewType) {
            WorkspacePageSectionType.Text.ordinal -> WorkspaceItemTextViewHolder(parent, viewModel)
            WorkspacePageSectionType.Image.ordinal -> WorkspaceItemImageViewHolder(parent, viewModel)
            WorkspacePageSectionType.Video.ordinal -> WorkspaceItemVideoViewHolder(parent, viewModel)
            WorkspacePageSectionType.Embed.ordinal -> WorkspaceItemEmbedViewHolder(parent, viewModel)
            WorkspacePageSectionType.HTML.ordinal -> WorkspaceItemHTMLViewHolder(parent, viewModel)
            WorkspacePageSectionType.Items.ordinal -> WorkspaceItemItemsViewHolder(parent, viewModel, onItemClick)
            WorkspacePageSectionType.Folder.ordinal -> WorkspaceItemFolderViewHolder(parent, viewModel, onItemClick)
            WorkspacePageSectionType.Search.ordinal -> WorkspaceItemSearchViewHolder(parent, viewModel, onItemClick)
            WorkspacePageSectionType.Navigation.ordinal -> WorkspaceItemNavigationViewHolder(parent, viewModel, onItemClick)
            else -> WorkspaceItemEmptyViewHolder(parent, viewModel)
        }
    }
}
