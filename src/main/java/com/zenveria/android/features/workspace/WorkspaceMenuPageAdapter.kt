/*
 * Shows workspace pages as recycler view rows, comparing list updates with the page diff and
 * giving each new row the adapter's click callback.
 */
package com.zenveria.android.features.workspace

import android.view.ViewGroup
import com.zenveria.android.ui.adapter.ZenveriaRecyclerAdapter

class WorkspaceMenuPageAdapter(
    onClick: (WorkspacePage) -> Unit
) : ZenveriaRecyclerAdapter<WorkspacePage, WorkspaceMenuPageViewHolder>(
    WorkspaceMenuPageDiff(),
    onClick
) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WorkspaceMenuPageViewHolder {
        return WorkspaceMenuPageViewHolder(parent, onClick)
    }
}
