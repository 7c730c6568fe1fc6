/*
 * Gson-mapped section metadata that carries raw HTML, an optional maxHeight and a type string.
 */
package com.zenveria.android.network.rest.workspaces

import com.google.gson.annotations.SerializedName

data class WorkspacePageSectionHTMLResponse(
    @SerializedName("html") val html: String,
    @SerializedName("maxHeight") val maxHeight: Int?,
    @SerializedName("type") val type: String
) : WorkspacePageSectionMetadataResponse()
