/*
 * Binds one workspace row by showing its metadata title. Clicks go to the adapter's callback.
 */
package com.zenveria.android.features.workspace

import android.view.ViewGroup
import android.widget.TextView
import com.zenveria.android.R
import com.zenveria.android.ui.adapter.ZenveriaRecyclerViewHolder

class WorkspacesViewHolder(parent: ViewGroup, onClick: (item: Workspace) -> Unit) :
    ZenveriaRecyclerViewHolder<Workspace>(R.layout.workspaces_item, parent, onClick) {
    private val title: TextView = itemView.findViewById(R.id.workspaces_item_title)

    override fun updateUI() {
        data?.apply {
            // A null title shows as empty text, so a recycled row does not keep the previous
            // workspace's title.
            title.text = this.metadata.title ?: ""
        }
    }
}
