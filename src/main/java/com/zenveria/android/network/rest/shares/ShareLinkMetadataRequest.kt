package com.zenveria.android.network.rest.shares

import com.google.gson.annotations.SerializedName

internal data class ShareLinkMetadataRequest(
    @SerializedName("slug")
    var slug: String,
)
