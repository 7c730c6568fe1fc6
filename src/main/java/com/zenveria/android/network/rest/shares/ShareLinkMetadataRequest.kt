/*
 * Carries the single slug whose share link metadata is requested.
 */
package com.zenveria.android.network.rest.shares

import com.google.gson.annotations.SerializedName

data class ShareLinkMetadataRequest(
    @SerializedName("slug")
    var slug: String,
)
