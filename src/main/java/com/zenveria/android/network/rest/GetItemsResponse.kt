package com.zenveria.android.network.rest

import com.google.gson.annotations.SerializedName

/**
 * Represents this JSON response for items.
 * {"content":[...]}
 */

data class GetItemsResponse (
    @SerializedName("content") override val content: List<GetItemContent>?
) : GetItemResponse
