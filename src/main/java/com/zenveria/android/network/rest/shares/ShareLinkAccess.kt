package com.zenveria.android.network.rest.shares

import com.google.gson.annotations.SerializedName

internal enum class ShareLinkAccess {
    @SerializedName("public") PUBLIC,
    @SerializedName("password") PASSWORD,
    @SerializedName("permission") PERMISSION,
}
