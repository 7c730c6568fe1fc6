/*
 * Treats two workspace pages as the same list entry when their slugs are equal.
 */
package com.zenveria.android.features.workspace

import com.zenveria.android.ui.adapter.ZenveriaDiffUtil

class WorkspaceMenuPageDiff : ZenveriaDiffUtil<WorkspacePage>() {
    override fun areItemsTheSame(oldItem: WorkspacePage, newItem: WorkspacePage): Boolean {
        return oldItem.slug == newItem.slug
    }
}
