/*
 * Fills a workspace row that shows a titled list of items. It reads the row's items metadata,
 * loads the elements named by its slugs on the IO dispatcher, then switches to the main thread to
 * touch views. There it shows or hides the title and either shows the empty state or builds the
 * list with the metadata's display type. Anything thrown while loading or building the list ends
 * in the error state.
 */
package com.zenveria.android.features.workspace.itemviewholder

import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zenveria.android.R
import com.zenveria.android.features.workspace.WorkspaceItem
import com.zenveria.android.features.workspace.WorkspacePageViewModel
import com.zenveria.android.network.rest.workspaces.WorkspacePageSectionItemsMetadataResponse
import com.zenveria.android.pieces.AbstractElement
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WorkspaceItemItemsViewHolder(
    parent: ViewGroup,
    viewModel: WorkspacePageViewModel,
    onItemClick: (AbstractElement) -> Unit
) : WorkspaceItemListViewHolder(
    R.layout.workspace_page_row_item_items,
    parent,
    viewModel,
    onItemClick
) {
    private val titleView: TextView = itemView.findViewById(R.id.workspace_page_row_item_title)

    override fun updateUI(data: WorkspaceItem) {
        // This cast runs before the coroutine starts, so a wrong metadata type throws here and is
        // not caught by the catch below.
        val metadata = data.item!!.metadata as WorkspacePageSectionItemsMetadataResponse
        launch(Dispatchers.IO) {
            try {
                val items = viewModel.loadItems(metadata.itemSlugs)
                withContext(Dispatchers.Main) {
                    // TextUtils.isEmpty is true for both null and "", so either one hides the
                    // title.
                    if (TextUtils.isEmpty(metadata.title)) {
                        titleView.visibility = View.GONE
                    } else {
                        titleView.text = metadata.title
                        titleView.visibility = View.VISIBLE
                    }
                    if (items.isEmpty()) {
                        showEmpty()
                    } else {
                        // setupItemList has to run before setItems, because setItems dereferences
                        // recyclerView with !!, and setupItemList is what assigns it.
                        val displayType = ItemsDisplayType.fromAPI(metadata.displayType)
                        setupItemList(displayType)
                        setItems(displayType, items)
                    }
                }
            } catch (error: Throwable) {
                // Errors from loading on IO and from building the list on Main both end up here,
                // and the error view is updated on Main.
                withContext(Dispatchers.Main) { showError() }
            }
        }
    }

    override fun clearUI() {
        super.clearUI()
        // Hidden on clear so a recycled holder never shows a stale title before the next load
        // finishes.
        titleView.visibility = View.GONE
    }
}
