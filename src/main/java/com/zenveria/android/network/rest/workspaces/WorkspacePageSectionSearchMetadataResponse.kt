/*
 * Holds the metadata of a search section, which the section deserializer selects for the type
 * "search".
 */
package com.zenveria.android.network.rest.workspaces

import com.google.gson.annotations.SerializedName

/**
 * resultTitle and itemsLimit are nullable, so they may be missing from the JSON.
 */
data class WorkspacePageSectionSearchMetadataResponse(
    @SerializedName("searchQuery")
    val searchQuery: String,
    @SerializedName("resultTitle")
    val resultTitle: String?,
    @SerializedName("displayType")
    val displayType: String,
    @SerializedName("itemsLimit")
    val itemsLimit: Int?
) : WorkspacePageSectionMetadataResponse()
