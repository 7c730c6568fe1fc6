/*
 * Layout of a workspace page, read from JSON as a list of rows.
 */
package com.zenveria.android.network.rest.workspaces

import com.google.gson.annotations.SerializedName

data class WorkspacePageLayoutResponse(
    @SerializedName("rows") val rows: List<WorkspacePageRowResponse>
)
