package com.zenveria.android.network.rest.workspaces

import com.google.gson.annotations.SerializedName

internal data class WorkspacePageRowResponse(
    @SerializedName("sections") val sections: List<WorkspacePageSectionResponse>
)
