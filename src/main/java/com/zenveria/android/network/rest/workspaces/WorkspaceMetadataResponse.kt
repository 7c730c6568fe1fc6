/*
 * Holds a workspace page's display settings, read from the JSON keys named in each annotation: a
 * required title plus optional home page, color and background image fields.
 */
package com.zenveria.android.network.rest.workspaces

import com.google.gson.annotations.SerializedName

data class WorkspaceMetadataResponse(
    @SerializedName("title") val title: String,
    @SerializedName("homePageSlug") val homePageSlug: String?,
    @SerializedName("backgroundColor") val backgroundColor: String?,
    @SerializedName("textColor") val textColor: String?,
    @SerializedName("backgroundImageSlug") val backgroundImageSlug: String?,
    @SerializedName("backgroundImageFileSlug") val backgroundImageFileSlug: String?,
    @SerializedName("backgroundImageXPosition") val backgroundImageXPosition: String?,
    @SerializedName("backgroundImageYPosition") val backgroundImageYPosition: String?
)
