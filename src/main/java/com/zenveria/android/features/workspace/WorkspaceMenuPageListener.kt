/*
 * Receives the page a user picks from the workspace pages dialog.
 */
package com.zenveria.android.features.workspace

interface WorkspaceMenuPageListener {
    fun loadPage(page: WorkspacePage)
}
