/*
 * Shows a text section of a workspace page in one row. updateUI passes the section's text to the
 * row's TextView through setHtml, and clearUI empties it when the row is cleared.
 */
package com.zenveria.android.features.workspace.itemviewholder

import android.view.ViewGroup
import android.widget.TextView
import com.zenveria.android.R
import com.zenveria.android.features.workspace.WorkspaceItem
import com.zenveria.android.features.workspace.WorkspacePageViewModel
import com.zenveria.android.network.rest.workspaces.WorkspacePageSectionTextMetadataResponse
import com.zenveria.android.utils.setHtml

class WorkspaceItemTextViewHolder(parent: ViewGroup, viewModel: WorkspacePageViewModel) : WorkspaceItemViewHolder(R.layout.workspace_page_row_item_text, parent, viewModel) {

  private val textView: TextView = itemView.findViewById(R.id.workspace_page_row_item_text)

  override fun updateUI(data: WorkspaceItem) {
    // Throws if the item is null or its metadata is another section type, so only text items may
    // be bound to this holder.
    val metadata = data.item!!.metadata as WorkspacePageSectionTextMetadataResponse
    textView.setHtml(metadata.text)
  }

  override fun clearUI() {
    textView.text = ""
  }
}
