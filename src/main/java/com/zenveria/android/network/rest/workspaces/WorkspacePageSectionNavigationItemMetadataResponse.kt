/*
 * Gson-mapped entry of a navigation section: its slug, a type string and an optional fileSlug.
 */
package com.zenveria.android.network.rest.workspaces

import com.google.gson.annotations.SerializedName

data class WorkspacePageSectionNavigationItemMetadataResponse(
    @SerializedName("fileSlug") val fileSlug: String?,
    @SerializedName("type") val type: String,
    @SerializedName("slug") val slug: String
)
