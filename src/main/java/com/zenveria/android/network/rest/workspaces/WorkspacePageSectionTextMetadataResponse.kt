/*
 * Holds the metadata of a text section, selected for the type "text".
 */
package com.zenveria.android.network.rest.workspaces

import com.google.gson.annotations.SerializedName

data class WorkspacePageSectionTextMetadataResponse(
    @SerializedName("text")
    val text: String
) : WorkspacePageSectionMetadataResponse()
