/*
 * One workspace page: its slug, its display metadata and its row-based layout, all declared
 * non-null.
 */
package com.zenveria.android.network.rest.workspaces

import com.google.gson.annotations.SerializedName

data class WorkspacePageResponse(
    @SerializedName("slug") val slug: String,
    @SerializedName("metadata") val metadata: WorkspaceMetadataResponse,
    @SerializedName("layout") val layout: WorkspacePageLayoutResponse
)
