/*
 * Carries a share slug and an optional password, which defaults to null.
 */
package com.zenveria.android.network.rest.shares

import com.google.gson.annotations.SerializedName

data class ShareLinkAccessRequest(
    @SerializedName("slug")
    var slug: String,

    @SerializedName("password")
    var password: String? = null,
)
