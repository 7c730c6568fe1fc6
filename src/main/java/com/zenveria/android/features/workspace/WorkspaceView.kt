/*
 * Bundles a workspace with its pages and its chosen home page.
 */
package com.zenveria.android.features.workspace

data class WorkspaceView(val workspace: Workspace, val pages: List<WorkspacePage>, val homePage: WorkspacePage)
