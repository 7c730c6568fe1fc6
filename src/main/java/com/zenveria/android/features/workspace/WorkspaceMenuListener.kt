/*
 * Callbacks that the workspace menu dialog makes on its host.
 */
package com.zenveria.android.features.workspace

interface WorkspaceMenuListener {
    fun showPagesMenu()
    fun closeWorkspace()
}
