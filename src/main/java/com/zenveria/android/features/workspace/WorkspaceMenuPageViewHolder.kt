/*
 * Displays one workspace page as a row showing only its title, passing the optional click callback
 * on to the shared holder base.
 */
package com.zenveria.android.features.workspace

import android.view.ViewGroup
import android.widget.TextView
import com.zenveria.android.R
import com.zenveria.android.ui.adapter.ZenveriaRecyclerViewHolder

class WorkspaceMenuPageViewHolder(
    parent: ViewGroup,
    onClick: ((WorkspacePage) -> Unit)? = null
) : ZenveriaRecyclerViewHolder<WorkspacePage>(R.layout.workspace_menu_pages_page, parent, onClick) {

    private val name: TextView = itemView.findViewById(R.id.workspace_page_name)

    /**
     * Does nothing until data is bound, and a null title is shown as it comes.
     */
    override fun updateUI() {
        data?.apply {
            name.text = metadata.title
        }
    }
}
