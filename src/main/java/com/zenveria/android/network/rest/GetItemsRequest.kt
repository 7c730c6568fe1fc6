package com.zenveria.android.network.rest

import com.google.gson.annotations.SerializedName

/**
 * Represents this JSON request for items.
 */

data class GetItemsRequest(
    @SerializedName("slugs") var slugs: String
)
