/*
 * Gson-mapped metadata for a navigation section; WorkspacePageSectionResponse.isDynamicNavigation
 * compares its type string, and navigationSectionItems holds the entries.
 */
package com.zenveria.android.network.rest.workspaces

import com.google.gson.annotations.SerializedName

data class WorkspacePageSectionNavigationMetadataResponse(
    @SerializedName("type") val type: String,
    @SerializedName("itemStyle") val itemStyle: String?,
    @SerializedName("navigationSectionItems") val navigationSectionItems: List<WorkspacePageSectionNavigationItemMetadataResponse>
) : WorkspacePageSectionMetadataResponse()
