/*
 * Shows a workspace section whose contents come from a search. On bind it runs the section's query
 * with its item limit through the view model. In the result callback it sets the optional title,
 * then either shows the empty state or builds the list in the display type named by the metadata.
 */
package com.zenveria.android.features.workspace.itemviewholder

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zenveria.android.R
import com.zenveria.android.features.workspace.WorkspaceItem
import com.zenveria.android.features.workspace.WorkspacePageViewModel
import com.zenveria.android.network.rest.workspaces.WorkspacePageSectionSearchMetadataResponse
import com.zenveria.android.pieces.AbstractElement

class WorkspaceItemSearchViewHolder(
    parent: ViewGroup,
    viewModel: WorkspacePageViewModel,
    onItemClick: (AbstractElement) -> Unit,
) : WorkspaceItemListViewHolder(
    R.layout.workspace_page_row_item_search,
    parent,
    viewModel,
    onItemClick
) {
    private val titleView: TextView = itemView.findViewById(R.id.workspace_page_row_item_title)

    override fun updateUI(data: WorkspaceItem) {
        // Assumes the bound data carries an item whose metadata is search metadata, and a null
        // item or other metadata type throws here.
        val item = data.item!!
        val searchMetadata = item.metadata as WorkspacePageSectionSearchMetadataResponse

        viewModel.search(
            searchMetadata.searchQuery,
            searchMetadata.itemsLimit
        ) { items ->
            if(TextUtils.isEmpty(searchMetadata.resultTitle)) {
                // A null or empty result title hides the title view.
                titleView.visibility = View.GONE
            } else {
                titleView.text = searchMetadata.resultTitle
                titleView.visibility = View.VISIBLE
            }

            // The title is set before this check, so an empty result still shows it alongside the
            // empty state.
            if (items.isEmpty()) {
                showEmpty()
                return@search
            }
            val type = ItemsDisplayType.fromAPI(searchMetadata.displayType)
            // The list is configured for the type before the items are handed over with that same
            // type.
            setupItemList(type)
            setItems(type,items)
        }
    }

    override fun clearUI() {
        super.clearUI()
        // Also hides the title, since updateUI sets it only once a search result arrives.
        titleView.visibility = View.GONE
    }
}
