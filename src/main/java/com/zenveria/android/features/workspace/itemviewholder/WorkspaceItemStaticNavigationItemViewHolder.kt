/*
 * Shows one item of a static grid navigation section. It picks which of the image and title views
 * are visible from the GridStaticType given at construction, before the shared binding in
 * WorkspaceItemItemsItemViewHolder runs. When there is no image, the title is shown instead.
 */
package com.zenveria.android.features.workspace.itemviewholder

import android.view.View
import android.view.ViewGroup
import com.zenveria.android.R
import com.zenveria.android.features.workspace.WorkspacePageViewModel
import com.zenveria.android.features.workspace.itemviewholder.ItemsDisplayType.GridStaticType
import com.zenveria.android.pieces.AbstractElement

class WorkspaceItemStaticNavigationItemViewHolder(
    private val type: ItemsDisplayType.GridStaticType,
    viewModel: WorkspacePageViewModel,
    parent: ViewGroup,
    onItemClick: (AbstractElement) -> Unit,
) : WorkspaceItemItemsItemViewHolder(
    viewModel,
    R.layout.workspace_page_row_item_items_nav_static_item,
    parent,
    onItemClick,
) {

    override fun updateUI() {
        // Default shows both views, ThumbnailOnly only the image, and TitleOnly and Navbar only
        // the title; any other type leaves visibility unchanged.
        when(type){
            GridStaticType.Default -> {
                imageView.visibility = View.VISIBLE
                titleView.visibility = View.VISIBLE
            }
            GridStaticType.ThumbnailOnly -> {
                imageView.visibility = View.VISIBLE
                titleView.visibility = View.GONE
            }
            GridStaticType.TitleOnly, GridStaticType.Navbar -> {
                imageView.visibility = View.GONE
                titleView.visibility = View.VISIBLE
            }
            else -> Unit
        }
        // The parent binding runs last, after visibility has been chosen for this type.
        super.updateUI()
    }

    override fun onNoImage() {
        // Without an image the title is made visible even for ThumbnailOnly, so the item is not
        // left blank.
        imageView.visibility = View.GONE
        titleView.visibility = View.VISIBLE
    }
}
