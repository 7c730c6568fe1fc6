/*
 * Loads the navigation items for a section through the holder's view model, then applies the
 * result to that holder on the main thread. An empty result shows the empty state, while a
 * non-empty list is set on the holder and then passed to the callback. The instance is itself a
 * suspend function of a CoroutineScope, so it can be passed wherever such a block is expected.
 */
package com.zenveria.android.features.workspace.itemviewholder

import com.zenveria.android.network.rest.workspaces.WorkspacePageSectionNavigationItemMetadataResponse
import com.zenveria.android.pieces.AbstractElement
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LoadNavigationItems(
    private val holder: WorkspaceItemNavigationViewHolder,
    private val navigationSectionItems: List<WorkspacePageSectionNavigationItemMetadataResponse>,
    private val callback: (List<AbstractElement>) -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Any failure, while loading or while showing the result, ends in the error state
        runCatching {
            // This runs on whatever dispatcher invokes this object, and only the view updates
            // below are moved to Main.
            val items = holder.viewModel.loadNavigationItems(navigationSectionItems)
            withContext(Dispatchers.Main) {
                if (items.isEmpty()) {
                    holder.showEmpty()
                } else {
                    holder.setItems(items)
                    // The callback runs only for a non-empty list, and only after the holder has
                    // received the items.
                    callback.invoke(items)
                }
            }
        }.onFailure {
            withContext(Dispatchers.Main) {
                holder.showError()
            }
        }
    }
}
