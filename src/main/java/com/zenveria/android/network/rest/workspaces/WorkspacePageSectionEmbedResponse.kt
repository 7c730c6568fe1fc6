/*
 * Section metadata subtype carrying a URL, an integer height and an optional title read from JSON.
 */
package com.zenveria.android.network.rest.workspaces

import com.google.gson.annotations.SerializedName

data class WorkspacePageSectionEmbedResponse(
    @SerializedName("url") val url: String,
    @SerializedName("height") val height: Int,
    @SerializedName("title") val title: String?
) : WorkspacePageSectionMetadataResponse()
