/*
 * Treats two workspaces as the same list entry when their slugs are equal.
 */
package com.zenveria.android.features.workspace

import com.zenveria.android.ui.adapter.ZenveriaDiffUtil

class WorkspacesDiff : ZenveriaDiffUtil<Workspace>() {
    override fun areItemsTheSame(oldItem: Workspace, newItem: Workspace): Boolean {
        return oldItem.slug == newItem.slug
    }
}
