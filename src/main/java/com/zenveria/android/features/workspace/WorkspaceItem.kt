/*
 * Pairs a page row with its section, which may be absent.
 */
package com.zenveria.android.features.workspace

import com.zenveria.android.network.rest.workspaces.WorkspacePageSectionResponse

data class WorkspaceItem(val row: WorkspacePageRow, val item: WorkspacePageSectionResponse?)
