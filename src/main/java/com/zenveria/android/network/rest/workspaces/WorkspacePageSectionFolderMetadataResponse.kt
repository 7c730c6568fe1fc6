/*
 * Section metadata subtype that names a folder by slug, with a display type string and flags for
 * hiding the title, breadcrumbs and description.
 */
package com.zenveria.android.network.rest.workspaces

import com.google.gson.annotations.SerializedName

data class WorkspacePageSectionFolderMetadataResponse(
    @SerializedName("itemsLimit") val itemsLimit: Int?,
    @SerializedName("folderSlug") val folderSlug: String,
    @SerializedName("hideTitle") val hideTitle: Boolean,
    @SerializedName("displayType") val displayType: String,
    @SerializedName("hideBreadcrumbs") val hideBreadcrumbs: Boolean,
    @SerializedName("hideDescription") val hideDescription: Boolean
) : WorkspacePageSectionMetadataResponse()
