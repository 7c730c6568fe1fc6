/*
 * RecyclerView adapter for workspaces that uses WorkspacesDiff for list updates and gives the
 * click callback to each view holder.
 */
package com.zenveria.android.features.workspace

import android.view.ViewGroup
import com.zenveria.android.ui.adapter.ZenveriaRecyclerAdapter

class WorkspacesAdapter(onClick: (item: Workspace) -> Unit) : ZenveriaRecyclerAdapter<Workspace, WorkspacesViewHolder>(
    diff = WorkspacesDiff(),
    onClick = onClick
) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WorkspacesViewHolder =
        WorkspacesViewHolder(parent, onClick!!)
}
