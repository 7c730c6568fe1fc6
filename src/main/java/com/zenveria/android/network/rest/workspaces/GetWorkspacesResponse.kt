/*
 * Wraps the workspace list read from JSON; the list itself may be null.
 */
package com.zenveria.android.network.rest.workspaces

import com.google.gson.annotations.SerializedName

data class GetWorkspacesResponse(
    @SerializedName("workspaces") val workspaces: List<WorkspaceResponse>?
)
