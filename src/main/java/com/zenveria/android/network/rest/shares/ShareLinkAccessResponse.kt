/*
 * Holds the access token returned for a share link; it may be null.
 */
package com.zenveria.android.network.rest.shares

import com.google.gson.annotations.SerializedName

data class ShareLinkAccessResponse(
    @SerializedName("accessToken")
    var accessToken: String?,
)
