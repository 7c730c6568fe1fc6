/*
 * Renders a workspace folder section as a row. It reads the item's folder metadata and loads
 * either the folder alone or the folder with its children on the IO dispatcher. It then switches
 * to Main to set the title, configure the list and fill it. An empty result, an access-denied
 * error or any other failure each switches the row to its own empty, denied or error state. List
 * setup, item display and the coroutine scope come from WorkspaceItemListViewHolder.
 */
package com.zenveria.android.features.workspace.itemviewholder

import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zenveria.android.R
import com.zenveria.android.features.workspace.WorkspaceItem
import com.zenveria.android.features.workspace.WorkspacePageViewModel
import com.zenveria.android.network.rest.ZenveriaAPIAccessDeniedException
import com.zenveria.android.network.rest.workspaces.WorkspacePageSectionFolderMetadataResponse
import com.zenveria.android.pieces.AbstractElement
import com.zenveria.android.pieces.Channel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WorkspaceItemFolderViewHolder(
    parent: ViewGroup,
    viewModel: WorkspacePageViewModel,
    onItemClick: (AbstractElement) -> Unit
) : WorkspaceItemListViewHolder(
    R.layout.workspace_page_row_item_folder,
    parent,
    viewModel,
    onItemClick
) {

    private val titleView: TextView = itemView.findViewById(R.id.workspace_page_row_item_title)


    override fun updateUI(data: WorkspaceItem) {
        // The item must be non-null and its metadata must be folder metadata; otherwise the !! or
        // the cast throws here, outside the try, before any loading starts.
        val item = data.item!!
        val folderInfo = item.metadata as WorkspacePageSectionFolderMetadataResponse
        val display = ItemsDisplayType.fromAPI(folderInfo.displayType)

        launch(Dispatchers.IO) {
            try {
                // A grid of folder type shows the folder as a single tile, so only the folder is
                // fetched; every other display also loads its children.
                if (display is ItemsDisplayType.Grid && display.type == ItemsDisplayType.GridType.Folder) {
                    val folder = viewModel.loadFolder(folderInfo.folderSlug)

                    // Views are touched only on the Main dispatcher, so the fetched result is
                    // handed over here.
                    withContext(Dispatchers.Main) {
                        if (folder != null) {
                            updateTitle(folderInfo, folder)
                            setupItemList(display)
                            setItems(display, listOf(folder))
                        }
                        else {
                            showEmpty()
                        }
                    }
                }
                else {
                    val info = viewModel.loadFolderAndChildren(folderInfo.folderSlug)

                    withContext(Dispatchers.Main) {
                        if (info == null) {
                            showEmpty()
                        } else {
                            val folder = info.first
                            val items = info.second

                            updateTitle(folderInfo, folder)
                            setupItemList(display)
                            // itemsLimit caps the shown children: a limit of 3 with five children
                            // shows the first three, and a null limit shows all.
                            setItems(display, if (folderInfo.itemsLimit != null) items.take(folderInfo.itemsLimit) else items)
                        }
                    }
                }
            }
            catch (ex: ZenveriaAPIAccessDeniedException) {
                // Access denial is caught before the general Throwable catch so that it gets its
                // own state instead of the generic error.
                withContext(Dispatchers.Main) {
                    showAccessDenied()
                }
            }
            catch (ex: Throwable) {
                Log.e("Workspaces", "error showing folder: $ex")
                withContext(Dispatchers.Main) {
                    showError()
                }
            }
        }
    }

    override fun clearUI() {
        super.clearUI()
        // Hiding the title on clear keeps a reused row from showing the previous folder's title
        // while new data loads.
        titleView.visibility = View.GONE
    }

    /**
     * The title is shown only when the folder's title is non-empty and the metadata does not ask
     * to hide it; in every other case it stays hidden.
     */
    internal fun updateTitle(folderInfo: WorkspacePageSectionFolderMetadataResponse, folder: Channel) {
        // title
        if (!TextUtils.isEmpty(folder.title) && !folderInfo.hideTitle) {
            titleView.text = folder.title
            titleView.visibility = View.VISIBLE
        } else {
            titleView.visibility = View.GONE
        }
    }

}
