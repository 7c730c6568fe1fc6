/*
 * Gson maps the top-level workspace payload into this class: a slug, its metadata and the list of
 * pages in JSON order.
 */
package com.zenveria.android.network.rest.workspaces

import com.google.gson.annotations.SerializedName

data class WorkspaceResponse(
    @SerializedName("slug")
    val slug: String,
    @SerializedName("metadata")
    val metadata: WorkspaceMetadataResponse,
    @SerializedName("pages")
    val pages: List<WorkspacePageResponse>
)
