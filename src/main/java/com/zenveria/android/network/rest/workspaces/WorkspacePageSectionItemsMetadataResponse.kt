/*
 * Gson-mapped metadata for a section that lists items by slug, with a displayType string and an
 * optional title.
 */
package com.zenveria.android.network.rest.workspaces

import com.google.gson.annotations.SerializedName

data class WorkspacePageSectionItemsMetadataResponse(
    @SerializedName("itemSlugs") val itemSlugs: List<String>,
    @SerializedName("title") val title: String?,
    @SerializedName("displayType") val displayType: String
) : WorkspacePageSectionMetadataResponse()
