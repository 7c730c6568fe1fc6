/*
 * Holds the metadata of a video section, selected for the type "video". autoStart and title are
 * nullable.
 */
package com.zenveria.android.network.rest.workspaces

import com.google.gson.annotations.SerializedName

data class WorkspacePageSectionVideoMetadataResponse(
    @SerializedName("itemSlug")
    val itemSlug: String,
    @SerializedName("autoStart")
    val autoStart: Boolean?,
    @SerializedName("title")
    val title: String?
) : WorkspacePageSectionMetadataResponse()
