/*
 * Gson-mapped metadata for an image section: an align string plus nullable imageSlug, fileSlug and
 * title values read from JSON.
 */
package com.zenveria.android.network.rest.workspaces

import com.google.gson.annotations.SerializedName

data class WorkspacePageSectionImageMetadataResponse(
    @SerializedName("align") val align: String,
    @SerializedName("imageSlug") val imageSlug: String?,
    @SerializedName("fileSlug") val fileSlug: String?,
    @SerializedName("title") val title: String?
) : WorkspacePageSectionMetadataResponse()
