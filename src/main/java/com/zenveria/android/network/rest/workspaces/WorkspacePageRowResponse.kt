/*
 * A layout row, holding its list of page sections read from JSON.
 */
package com.zenveria.android.network.rest.workspaces

import com.google.gson.annotations.SerializedName

data class WorkspacePageRowResponse(
    @SerializedName("sections") val sections: List<WorkspacePageSectionResponse>
)
